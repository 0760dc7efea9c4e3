package com.melsatra.android.common;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.awox.camlight.R;
import com.netview.business.NVBusinessUtil;

public class NVUtils {

    /**
     * True when the firmware supports Wi-Fi setup by sound or QR code (any known version);
     * otherwise tells the user and returns false.
     */
    public static boolean supportMusicConfig(String firmware, Activity activity) {
        if (NVBusinessUtil.getCameraRomVerNum(firmware) > 0) {
            return true;
        }
        NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.nvutils_firmware_no_wifi_config, activity).show();
        return false;
    }

    /** Scales about the view centre. */
    public static Animation getScaleAnim(float from, float to, int duration, boolean fillAfter) {
        Animation anim = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(fillAfter);
        anim.setDuration(duration);
        return anim;
    }
}

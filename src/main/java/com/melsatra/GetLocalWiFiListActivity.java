package com.melsatra;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.manager.NVAppManager;

import org.json.JSONException;

/**
 * Picks the Wi-Fi network and password to hand to a camera, by QR code or by sound
 * ("configtype" in NVAppManager's sKVDB).
 */
public class GetLocalWiFiListActivity extends PlainActivity {

    public static void qrcodeConfigWifi(Activity activity) {
        open(activity, "qrcode");
    }

    public static void musicConfigWifi(Activity activity) {
        open(activity, "musicplay");
    }

    private static void open(Activity activity, String configType) {
        try {
            NVAppManager.getInstance().getsKVDB().put("configtype", configType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(new Intent(activity, GetLocalWiFiListActivity.class));
    }
}

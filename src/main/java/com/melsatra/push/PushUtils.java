package com.melsatra.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushManager;

public class PushUtils {

    /** The manifest's application meta-data under key, or null. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the app is bound to the Baidu push service. */
    public static boolean hasBind(Context context) {
        return PushManager.isPushEnabled(context);
    }
}

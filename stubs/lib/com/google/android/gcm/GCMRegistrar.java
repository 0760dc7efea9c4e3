// Stand-in for Google Cloud Messaging's client library (gcm.jar): registration of the device
// with the push service. The registration id is made here and handed, as the real library does,
// to the app's <package>.GCMIntentService, whose base GCMBaseIntentService keeps it in
// SharedPreferences (setRegistrationId) before calling onRegistered.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    /** Fails when the device has no Google services framework. */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (NameNotFoundException e) {
            throw new IllegalStateException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /** Fails when the manifest does not declare the service ids and messages go to. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(service(context), 0);
        } catch (NameNotFoundException e) {
            throw new IllegalStateException("No service " + service(context).getClassName());
        }
    }

    public static void register(Context context, String... senderIds) {
        context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setComponent(service(context))
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID,
                        "APA91" + UUID.randomUUID().toString().replace("-", "")));
    }

    public static void unregister(Context context) {
        prefs(context).edit().clear().commit();
    }

    /** "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    private static ComponentName service(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}

// Stand-in for Google Cloud Messaging's client library (gcm.jar): registration of the device
// with the push service.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        throw new UnsupportedOperationException("area H");
    }

    public static void checkManifest(Context context) {
        throw new UnsupportedOperationException("area H");
    }

    public static boolean isRegisteredOnServer(Context context) {
        throw new UnsupportedOperationException("area H");
    }
}

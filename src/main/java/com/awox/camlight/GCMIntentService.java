package com.awox.camlight;

import android.app.Activity;
import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;
import com.melsatra.application.NVAppConfig;

/**
 * Receives the GCM registration id (uploaded to the cloud) and push messages (shown as
 * notifications).
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super(NVAppConfig.GCM_SENDER_ID);
    }

    /** Registers with GCM unless registered; uploads the id when it is. */
    public static void startGCM(Activity activity) {
        throw new UnsupportedOperationException("area H");
    }

    public static void cleanGCM(Context context) {
        throw new UnsupportedOperationException("area H");
    }
}

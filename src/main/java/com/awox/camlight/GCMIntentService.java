/*
 * Connects the app to GCM push messaging. startGCM either asks GCM for a registration id or, when
 * one is already stored, uploads it to the cloud in the background. GCM later calls onRegistered
 * with the new id, which is uploaded at once and its outcome recorded, and onMessage, whose
 * "message" extra becomes a notification.
 */
package com.awox.camlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.melsatra.application.NVAppConfig;
import com.melsatra.common.webapi.pojo.NVPushPlatform;
import com.melsatra.push.NVPushManager;

/**
 * Receives the GCM registration id (uploaded to the cloud) and push messages (shown as
 * notifications).
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The base service gets the same sender id that startGCM registers with.
        super(NVAppConfig.GCM_SENDER_ID);
    }

    /** Registers with GCM unless registered; uploads the id when it is. */
    public static void startGCM(Activity activity) {
        String regId = GCMRegistrar.getRegistrationId(activity);
        // GCMRegistrar gives an empty string when no id is stored, so in that case the id arrives
        // later through onRegistered.
        if (regId.equals("")) {
            GCMRegistrar.register(activity, NVAppConfig.GCM_SENDER_ID);
        } else {
            NVPushManager.asyncUploadUserPNSInfo(regId, activity, NVPushPlatform.GCM);
        }
    }

    public static void cleanGCM(Context context) {
        GCMRegistrar.unregister(context);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The upload's boolean result becomes the registered-on-server flag, so a failed upload
        // leaves it false.
        GCMRegistrar.setRegisteredOnServer(context,
                NVPushManager.uploadUserPNSInfo(registrationId, context, NVPushPlatform.GCM));
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        NVPushManager.showPushNotification(intent.getStringExtra("message"), context);
    }
}

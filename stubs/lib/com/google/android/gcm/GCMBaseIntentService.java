// Stand-in for Google Cloud Messaging's client library (gcm.jar): base of the app's service that
// receives registration ids and messages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException("area H");
    }
}

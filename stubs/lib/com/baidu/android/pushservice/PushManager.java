// Stand-in for Baidu Cloud Push's client library (pushservice jar): binding the app to the push
// service.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        throw new UnsupportedOperationException("area H");
    }

    public static void stopWork(Context context) {
        throw new UnsupportedOperationException("area H");
    }
}

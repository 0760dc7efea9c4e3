// Stand-in for Baidu Cloud Push's client library (pushservice jar): binding the app to the push
// service. Starting and stopping are recorded in SharedPreferences.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        prefs(context).edit().putBoolean("enabled", true).commit();
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("enabled", false).commit();
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.baidu.android.pushservice", Context.MODE_PRIVATE);
    }
}

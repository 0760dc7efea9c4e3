/*
 * Chooses between two push channels, records the choice in a static mode flag, and lets later
 * calls re-bind or stop that channel. startPush tries GCM first and falls back to the Baidu
 * PushManager when any GCM step throws. repeatPushBind reads the flag that startPush set, and
 * before startPush runs it sees the Baidu default. uploadUserPNSInfo sends device details and a
 * registration id to the server, asyncUploadUserPNSInfo runs that upload on a new thread, and
 * showPushNotification posts a message as a system notification.
 */
package com.melsatra.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.awox.camlight.GCMIntentService;
import com.awox.camlight.R;
import com.baidu.android.pushservice.PushManager;
import com.google.android.gcm.GCMRegistrar;
import com.melsatra.NetViewActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoRequest;
import com.melsatra.common.webapi.pojo.NVPushPlatform;
import com.melsatra.common.webapi.pojo.user.NVUserPNSInfo;

public class NVPushManager {

    /**
     * These values are only compared with each other and have no other meaning here.
     */
    private static final int MODE_BAIDU = 12;
    private static final int MODE_GCM = 13;

    /**
     * Shared by startPush and repeatPushBind without synchronization; because it starts as Baidu,
     * calling repeatPushBind before startPush takes the Baidu branch.
     */
    private static int pushMode = MODE_BAIDU;

    public static void startPush(Activity activity) {
        try {
            // Throws on a device that cannot use GCM, which sends control to the catch block.
            GCMRegistrar.checkDevice(activity);
            // 安装清单文件。这个方法会检查AndroidManifest.xml中是否启用了正确的permissions和services...
            GCMRegistrar.checkManifest(activity);
            GCMIntentService.startGCM(activity);
            pushMode = MODE_GCM;

        } catch (Exception e) {
            // Any exception from the GCM steps, including one from startGCM, lands here, so the
            // mode is Baidu whenever GCM setup did not finish.
            PushManager.startWork(activity.getApplicationContext(),
                    0,
                    PushUtils.getMetaValue(activity, "api_key"));
            pushMode = MODE_BAIDU;
        }
    }

    /**
     * Starts the current channel again only when that channel reports that it is not bound or
     * registered; if the mode is neither value, nothing happens.
     */
    public static void repeatPushBind(Activity activity) {
        if (pushMode == MODE_BAIDU) {
            if (!PushUtils.hasBind(activity.getApplicationContext())) {
                PushManager.startWork(activity.getApplicationContext(),
                        0,
                        PushUtils.getMetaValue(activity, "api_key"));
            }
        } else if (pushMode == MODE_GCM) {
            // Unlike in startPush, these checks are not caught, so a failure here reaches the
            // caller.
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            if (!GCMRegistrar.isRegisteredOnServer(activity)) {
                GCMIntentService.startGCM(activity);
            }
        }
    }

    /**
     * Stops both channels whatever pushMode holds, since either one may have been started.
     */
    public static void stopPush(Context context) {
        GCMIntentService.cleanGCM(context);
        PushManager.stopWork(context);
    }

    public static void stopBaiduPush(Context context) {
        PushManager.stopWork(context);
    }

    public static void stopGCMPush(Context context) {
        GCMIntentService.cleanGCM(context);
    }


    /**
     * Makes a blocking network call, so it belongs off the main thread, as in
     * asyncUploadUserPNSInfo. Returns true once the server call returns and false on
     * NVAPIException; other runtime exceptions reach the caller.
     */
    public static boolean uploadUserPNSInfo(final String regid, final Context context, NVPushPlatform platform) {

        NVRestAPICreateUserPNSInfoRequest createPNSInfoRequest = new NVRestAPICreateUserPNSInfoRequest();
        createPNSInfoRequest.userPNSInfo = new NVUserPNSInfo();
        createPNSInfoRequest.userPNSInfo.hostname = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        createPNSInfoRequest.userPNSInfo.udid = NVBusinessUtilA.getUDID(context);
        createPNSInfoRequest.userPNSInfo.locale = NVBusinessUtilA.getLocale(context);
        createPNSInfoRequest.userPNSInfo.timezone = NVBusinessUtilA.getTimeZone();
        createPNSInfoRequest.userPNSInfo.regid = regid;
        createPNSInfoRequest.userPNSInfo.systemVersion = Build.VERSION.RELEASE;
        createPNSInfoRequest.userPNSInfo.hardwareModule = Build.MODEL;
        createPNSInfoRequest.userPNSInfo.platform = platform;
        // Joins the version name and the version code, with the code in parentheses: name "2.1"
        // and code 35 give "2.1(35)".
        createPNSInfoRequest.clientVersion = NVBusinessUtilA.getAppVersionName(context) + "(" + NVBusinessUtilA.getAppVersionCode(context) + ")";
        try {
            NVRestFactory.getRestClient().createUserPNSInfo(createPNSInfoRequest);
            // The device id, UDID and registration id stay out of the system log.
            String log = "hardwareModule:" + createPNSInfoRequest.userPNSInfo.hardwareModule +
                    " locale:" + NVBusinessUtilA.getLocale(context) +
                    " timezone:" + NVBusinessUtilA.getTimeZone() +
                    " systemVersion:" + Build.VERSION.RELEASE +
                    " hardwareModule" + Build.MODEL;
            Log.w("push_info", log);
            return true;
        } catch (NVAPIException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always uses notification id 0, so each new message replaces the previous one instead of
     * stacking, and tapping it opens NetViewActivity.
     */
    public static void showPushNotification(String message, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.mipmap.ic_launcher,
                message, System.currentTimeMillis());

        //add sound
        notification.defaults |= Notification.DEFAULT_SOUND;
        //add vibrate
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Intent i = new Intent(context, NetViewActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, i, 0);
        notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), message,
                contentIntent);
        notificationManager.notify(0, notification);
    }


    /**
     * The upload result is dropped, and nothing here retries a failed upload.
     */
    public static void asyncUploadUserPNSInfo(final String regid, final Context context, final NVPushPlatform platform) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NVPushManager.uploadUserPNSInfo(regid, context, platform);
            }
        }).start();
    }
}

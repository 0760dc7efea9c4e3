/*
 * Exercises NVPushManager's push setup through Robolectric. With the Google services framework
 * installed, login registers with GCM and uploads the device's push details to the test server.
 * Without it, push binds through Baidu instead. An incoming GCM message becomes a notification.
 * Robolectric records the GCM service the app starts but does not run it, so the tests run it by
 * hand from the recorded intent. They then poll with waitFor for results written on the service's
 * worker thread.
 */
package com.melsatra.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.awox.camlight.GCMIntentService;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gcm.GCMRegistrar;
import com.melsatra.NetViewActivity;
import com.melsatra.StandInTestBase;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class NVPushManagerTest extends StandInTestBase {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, and its shadow records
        // every service started with it as context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        loginAs("alice", "alice123");
    }

    /** Plays the system: runs the service intent the GCM library started. */
    private void runStartedGcmService() {
        // The recorded intent from GCMRegistrar.register carries a fresh registration id. The
        // service stores that id in preferences before calling onRegistered.
        Robolectric.buildService(GCMIntentService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
    }

    private JsonNode pnsInfo() {
        // Locks standIn.data while reading its pnsInfo map, which is keyed by this device's UDID.
        synchronized (standIn.data) {
            return (JsonNode) standIn.data.pnsInfo.get(NVBusinessUtilA.getUDID(activity));
        }
    }

    /**
     * Reads the onServer flag from GCMRegistrar's preferences, which is false until something
     * calls setRegisteredOnServer(true).
     */
    private final Callable<Boolean> registeredOnServer = new Callable<Boolean>() {
        public Boolean call() {
            return GCMRegistrar.isRegisteredOnServer(activity);
        }
    };

    @Test
    public void loginRegistersWithGcmAndUploadsTheId() throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        // With this package installed, GCMRegistrar.checkDevice finds it and does not throw, so
        // the GCM path is taken.
        shadowOf(activity.getPackageManager()).installPackage(gsf);
        // The uploaded details are expected to carry this device id as the hostname, and the log
        // check below looks for it.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");

        NetViewApp.startAppActivity(true, activity);
        runStartedGcmService();
        waitFor(registeredOnServer);
        String regid = GCMRegistrar.getRegistrationId(activity);
        JsonNode info = pnsInfo().path("userPNSInfo");
        assertEquals(regid, info.path("regid").asText());
        assertEquals("GCM", info.path("platform").asText());
        assertEquals(NVBusinessUtilA.getLocale(activity), info.path("locale").asText());
        assertEquals(TimeZone.getDefault().getID(), info.path("timezone").asText());
        assertEquals(Build.VERSION.RELEASE, info.path("systemVersion").asText());
        assertEquals(Build.MODEL, info.path("hardwareModule").asText());
        assertEquals("356938035643809", info.path("hostname").asText());
        assertEquals("1.0(1)", pnsInfo().path("clientVersion").asText());
        // On the GCM path the Baidu bind is expected to stay unset. Compare the test without
        // Google services, where it becomes true.
        assertFalse(PushUtils.hasBind(activity));
        // The upload's log line leaves out the device id and the registration id.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("push_info");
        // Without this check the loop below would pass even if nothing had been logged under the
        // tag.
        assertFalse(logs.isEmpty());
        for (ShadowLog.LogItem item : logs) {
            assertFalse(item.msg, item.msg.contains(regid) || item.msg.contains("356938035643809"));
        }

        // Stopping GCM drops the id; binding again registers anew.
        NVPushManager.stopGCMPush(activity);
        // unregister clears all of GCMRegistrar's preferences, so getRegistrationId falls back to
        // its default "".
        assertEquals("", GCMRegistrar.getRegistrationId(activity));
        NVPushManager.repeatPushBind(activity);
        runStartedGcmService();
        waitFor(registeredOnServer);
        // register builds each id from a new random UUID, so the second registration is expected
        // to give a different id.
        assertNotEquals(regid, GCMRegistrar.getRegistrationId(activity));
    }

    @Test
    public void withoutGoogleServicesPushFallsBackToBaidu() throws Exception {
        // No Google services framework is installed in this test, so GCMRegistrar.checkDevice
        // would throw.
        NVPushManager.startPush(activity);
        // No GCM registration service is expected to be started.
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(PushUtils.hasBind(activity));

        // PushManager stores only an enabled flag in its own preferences, so stopping and binding
        // again just flip it, as the hasBind checks after each call expect.
        NVPushManager.stopBaiduPush(activity);
        assertFalse(PushUtils.hasBind(activity));
        NVPushManager.repeatPushBind(activity);
        assertTrue(PushUtils.hasBind(activity));

        NVPushManager.stopPush(activity);
        assertFalse(PushUtils.hasBind(activity));
    }

    @Test
    public void pushMessageShowsNotificationOpeningMainScreen() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Motion at the door");
        // The RECEIVE action makes onHandleIntent pass the intent to onMessage, and the message
        // text travels as the "message" extra.
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
        final NotificationManager nm =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from the service's worker thread, so the test polls for it.
        // The test expects it under id 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getNotification(0) != null;
            }
        });
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("Motion at the door", notification.tickerText.toString());
        // The notification's content intent is expected to open NetViewActivity.
        assertEquals(NetViewActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}

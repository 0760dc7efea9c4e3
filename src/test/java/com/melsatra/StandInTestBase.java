package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

import standin.Data;
import standin.StandIn;

/**
 * Starts the stand-in program in-process on free loopback ports and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandIn.start(0, 0);
        NVRestFactory.setRestEndpoint(standIn.restEndpoint());
        NVDeviceNodeManager.lanScan = new InetSocketAddress(StandIn.HOST, standIn.lanScanPort());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Signs in through the REST client as the login screen does, and selects user mode. */
    protected void loginAs(String name, String password) throws Exception {
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest(name,
                NVBusinessUtilA.getMD5(password), NVBusinessUtilA.getUDID(NetViewApp.app),
                NVRestFactory.getKeyManager().getClientLocale()));
        NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_USER, NetViewApp.app);
    }

    /** A stand-in device, read under the data lock (the stand-in's threads write it). */
    protected Data.Device device(long id) throws Exception {
        synchronized (standIn.data) {
            return standIn.data.device(id);
        }
    }

    /**
     * The node of a camera as the app's own lists give it after a refresh: the own and LAN list,
     * else the shared list.
     */
    protected NVDeviceNode node(long id) throws Exception {
        String serial = device(id).serial;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (boolean own : new boolean[] { true, false }) {
            final boolean[] done = { false };
            NVDeviceNodeManager list = new NVDeviceNodeManager(activity) {
                public void onSuccessUIRefresh(boolean isLocal) {
                    // in trial mode the LAN scan is all there is
                    done[0] = !isLocal || !NVAppManager.getInstance().isLoginMode(activity);
                }

                public void onRequestStartUIRefrsh() {
                }

                public void onErrorUIRefresh(NVAPIException e) {
                    throw new AssertionError(e);
                }
            };
            if (own) {
                list.refreshOwnedAndLocalList();
            } else {
                list.refreshSharedList();
            }
            waitFor(() -> done[0]);
            for (int i = 0; i < list.size(); i++) {
                if (serial.equals(list.get(i).serialNumber)) {
                    return list.get(i);
                }
            }
        }
        throw new AssertionError("camera " + id + " is in no list");
    }

    /** The message of the dialog shown last. */
    protected static String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    protected static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until the condition holds, running the main looper's tasks meanwhile. */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

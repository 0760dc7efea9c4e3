package com.melsatra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** The node of a stand-in camera as the device lists give it; a LAN camera is reachable both ways. */
    protected NVDeviceNode node(long id) throws Exception {
        synchronized (standIn.data) {
            Data.Device device = standIn.data.device(id);
            NVDeviceNode node = new NVDeviceNode();
            node.deviceID = device.id;
            node.deviceName = device.name;
            node.serialNumber = device.serial;
            node.key = device.key;
            node.currentFirmware = device.firmware;
            node.sdcard = device.sdcard;
            node.online = device.online;
            node.wifiSSID = device.ssid;
            node.serverAddr = device.serverAddr;
            node.audio = device.audio;
            node.flip = device.flip;
            node.light = device.light;
            if (device.lanPort != null) {
                node.address = StandIn.HOST + ":" + device.lanPort;
                node.reachable = NodeReachable.BOTH_CLOUD_LOCAL;
            }
            return node;
        }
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

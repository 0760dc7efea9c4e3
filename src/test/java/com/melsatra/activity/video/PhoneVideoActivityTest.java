package com.melsatra.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.StandInTestBase;
import com.melsatra.android.media.player.fragment.CamPlayerModel;
import com.melsatra.android.service.BackService;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.manager.NVAppManager;
import com.melsatra.widget.VideoPlayView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import standin.Data;
import standin.StandIn;

public class PhoneVideoActivityTest extends StandInTestBase {

    @Before
    public void bindBackService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class),
                Robolectric.setupService(BackService.class).onBind(null));
        loginAs("alice", "alice123");
    }

    @Test
    public void playsLiveOverLanAndBackReleases() throws Exception {
        NVDeviceNode node = node(11);
        node.serverAddr = null;
        PhoneVideoActivity a = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        playing(a);
        Bitmap frame = frame(a);
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels * frame.getHeight() / frame.getWidth(), view(a).getViewHeight());
        assertTrue(a.findViewById(R.id.capture_cb).isEnabled());
        assertEquals("Living room", ((TextView) a.findViewById(R.id.device_name)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sd).getVisibility());
        waitFor(() -> icon(a, R.id.is_wireless) == R.drawable.signal_good);
        waitFor(() -> rate(a).matches("\\d+ KB/s"));

        a.findViewById(R.id.ocam_back_id).performClick();
        assertTrue(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap last = frame(a);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, frame(a));
    }

    @Test
    public void playsThroughRelayWhenLanFails() throws Exception {
        NVDeviceNode node = node(11);
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        node.address = StandIn.HOST + ":" + closed.getLocalPort();
        PhoneVideoActivity a = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        playing(a);
        assertTrue(connectedBy("TCP_TRAN"));
    }

    @Test
    public void sharedCameraPlaysWithoutOwnerControls() throws Exception {
        PhoneVideoActivity a = open(node(21), BaseVedioActivity.MODE_SHARE_DEVICE);
        playing(a);
        for (int id : new int[] { R.id.ocam_setting_id, R.id.play_rg, R.id.pageTwo, R.id.talk_cb, R.id.flip_cb,
                R.id.light_cb, R.id.baby_cb, R.id.aduio_cb }) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        assertTrue(a.findViewById(R.id.capture_cb).isEnabled());
    }

    @Test
    public void serialPrefixAndUnknownFirmwareShieldControls() throws Exception {
        synchronized (standIn.data) {
            standIn.data.device(11).serial = "050900000011";
        }
        NVDeviceNode node = node(11);
        node.currentFirmware = null;
        PhoneVideoActivity a = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        playing(a);
        assertEquals(View.GONE, a.findViewById(R.id.baby_cb).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.arrow_left).getVisibility());
        assertFalse(a.findViewById(R.id.flip_cb).isEnabled());
        assertFalse(a.findViewById(R.id.talk_cb).isEnabled());
        assertFalse(a.findViewById(R.id.talk_cb1).isEnabled());
        assertTrue(a.findViewById(R.id.capture_cb).isEnabled());
    }

    @Test
    public void cameraGoingAwayStopsThePlayer() throws Exception {
        PhoneVideoActivity a = open(node(11), BaseVedioActivity.MODE_MY_DEVICE);
        waitFor(() -> !rate(a).isEmpty());
        standIn.cameras.stop(standIn.data.device(11));
        waitFor(() -> rate(a).isEmpty());
        assertEquals(0, model(a).getCamState());
    }

    @Test
    public void lostLanFallsBackToRelay() throws Exception {
        PhoneVideoActivity a = open(node(11), BaseVedioActivity.MODE_MY_DEVICE);
        playing(a);
        assertTrue(connectedBy("TCP_LAN"));
        standIn.cameras.leaveLan(standIn.data.device(11));
        waitFor(() -> connectedBy("TCP_TRAN"));
        nextFrame(a);
        assertEquals(503, model(a).getCamState());
    }

    private NVDeviceNode node(long id) throws Exception {
        Data.Device device = standIn.data.device(id);
        NVDeviceNode node = new NVDeviceNode();
        node.deviceID = device.id;
        node.deviceName = device.name;
        node.serialNumber = device.serial;
        node.key = device.key;
        node.currentFirmware = device.firmware;
        node.sdcard = device.sdcard;
        node.online = device.online;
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

    private static PhoneVideoActivity open(NVDeviceNode node, int mode) {
        NVAppManager.getInstance().setCurrentDeviceNode(node, mode == BaseVedioActivity.MODE_MY_DEVICE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVideoActivity.class)
                .putExtra(BaseVedioActivity.MODE_KEY, mode);
        return Robolectric.buildActivity(PhoneVideoActivity.class, intent).setup().get();
    }

    /** Waits until the screen is told the camera plays (onPlaying enables record). */
    private static void playing(PhoneVideoActivity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.record_cb).isEnabled());
        assertNotNull(frame(a));
    }

    private static boolean connectedBy(String type) {
        return ShadowLog.getLogsForTag("CamPlayerModel").stream().anyMatch(l -> l.msg.equals("connected: " + type));
    }

    private static CamPlayerModel model(PhoneVideoActivity a) {
        return ReflectionHelpers.getField(a.video, "model");
    }

    private static String rate(PhoneVideoActivity a) {
        return ((TextView) a.findViewById(R.id.wif_rate)).getText().toString();
    }

    private static VideoPlayView view(PhoneVideoActivity a) {
        return (VideoPlayView) ((ViewGroup) a.video.getView()).getChildAt(0);
    }

    private static Bitmap frame(PhoneVideoActivity a) {
        return ReflectionHelpers.getField(view(a), "VideoBit");
    }

    /** Waits for a frame decoded after this call. */
    private static Bitmap nextFrame(PhoneVideoActivity a) throws Exception {
        Bitmap last = frame(a);
        waitFor(() -> frame(a) != null && frame(a) != last);
        return frame(a);
    }

    private static int icon(PhoneVideoActivity a, int id) {
        ImageView view = (ImageView) a.findViewById(id);
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}

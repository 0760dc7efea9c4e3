/*
 * Drives the app's Wi-Fi setup screens under Robolectric against the StandIn server from
 * StandInTestBase: QR-code and sound-tone setup, the status screen's cloud and LAN outcomes, the
 * config manager's time limit, adding a camera by serial, and trial mode. Screens are chained
 * through the intent each one starts. open() builds the next activity from that intent and keeps
 * its controller in opened, and choose() picks a network row, types the password and presses next.
 * advanceUntil moves the main looper's clock in steps, with real sleeps between so background
 * replies can land. qrText and tones turn the QR image and the played audio back into text.
 */
package com.melsatra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.*;

import com.awox.camlight.R;
import com.google.zxing.*;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.camera.cmdunit.ack.ClientBroadcastWiFiConfigAck;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import standin.WifiRoutes;

public class WifiSetupTest extends StandInTestBase {
    /**
     * OFFICE is one of the two scanned networks below, so choose() can find its row; OFFICE_PASS
     * is the password the successful tests use, while "wrong-pass" leaves the camera on HomeNet.
     */
    private static final String OFFICE = "OfficeNet", OFFICE_PASS = "office2024";

    /**
     * Runs before every test, so each Wi-Fi list screen offers exactly these two WPA2 networks on
     * 2.4 GHz channels.
     */
    @Before
    public void scanResults() {
        shadowOf((WifiManager) NetViewApp.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "b1", "[WPA2-PSK]", -50, 2412),
                ShadowScanResult.newInstance(OFFICE, "b2", "[WPA2-PSK]", -60, 2437)));
    }

    @Test
    public void qrSetupShowsPickedNetworkDoneAndHelp() throws Exception {
        // Any set-up activity works as the starting point; qrcodeConfigWifi starts the network
        // list from it, and open(from) then builds that list.
        Activity from = plain();
        GetLocalWiFiListActivity.qrcodeConfigWifi(from);
        QRCodeConfigWifiGuideActivity guide = open(choose(open(from), OFFICE, OFFICE_PASS));
        // The QR code must carry exactly the text that getWiFiConfigMessage builds for the picked
        // network and password.
        assertEquals(NVBusinessUtilA.getWiFiConfigMessage(OFFICE, OFFICE_PASS), qrText(guide));
        guide.findViewById(R.id.help_tv).performClick();
        // started() consumes the help intent, and CamHelpActivity.mode is read through the class
        // right after the click.
        assertEquals(CamHelpActivity.class.getName(), started(guide).getComponent().getClassName());
        assertEquals(CamHelpActivity.MODE_WIFI_CONFIG_HELP, CamHelpActivity.mode);
        // Cleared before next, so that next's outcome here is a plain finish of the guide, checked
        // below.
        QRCodeConfigWifiGuideActivity.needGetDeviceInfo = false;
        next(guide);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void qrCodesOfTwoNetworksDecodeToTheirSsidAndPassword() throws Exception {
        // The second network's SSID and password hold semicolons, colons, commas, a quote and a
        // backslash, which the WIFI: QR payload has to escape, so this checks the round trip
        // through zxing's parser.
        for (String[] network : new String[][] { { "HomeNet", "homenet01" }, { "Cafe;Bar: \"2\"", "p@ss,w\\rd:" } }) {
            // The guide takes SSID and password from the qrcodeconfig preferences, so writing them
            // there lets a freshly built guide show the code without the list screen; commit()
            // writes synchronously before the activity is built.
            NetViewApp.app.getSharedPreferences("qrcodeconfig", Context.MODE_PRIVATE).edit()
                    .putString("ssid", network[0]).putString("password", network[1]).commit();
            // parseResult needs only the text and the QR_CODE format; raw bytes and result points
            // are not used, hence the nulls.
            WifiParsedResult wifi = (WifiParsedResult) ResultParser.parseResult(new Result(
                    qrText(Robolectric.buildActivity(QRCodeConfigWifiGuideActivity.class).setup().get()),
                    null, null, BarcodeFormat.QR_CODE));
            assertEquals(network[0], wifi.getSsid());
            assertEquals(network[1], wifi.getPassword());
        }
    }

    @Test
    public void soundSetupPlaysTonesThenGuideSeesCameraOnline() throws Exception {
        loginAs("alice", "alice123");
        // Makes camera 12 the current device, marked as reachable through the cloud.
        node(12, NodeReachable.CLOUD);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // While registered, the listener appends every PCM buffer that any AudioTrack writes to
        // pcm.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> pcm.write(bytes, 0, bytes.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        Activity from = plain();
        GetLocalWiFiListActivity.musicConfigWifi(from);
        GetLocalWiFiListActivity list = choose(open(from), OFFICE, OFFICE_PASS);
        // Waiting in real time until the list screen has started its next screen gives the tone
        // playback time to be written into pcm; the listener is removed straight after, so later
        // audio is not appended.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ShadowAudioTrack.removeAudioDataListener(listener);
        String heard = tones(pcm.toByteArray());
        assertEquals(NVBusinessUtilA.getWiFiConfigMessage(OFFICE, OFFICE_PASS), heard);

        // Hands the decoded text to the StandIn data as the message heard by the camera with
        // serial 100000000012, which is what lets that camera report OfficeNet at the end.
        WifiRoutes.takeWifiConfigMessage(standIn.data, "100000000012", heard);
        Intent helpIntent = started(list);
        // The help screen is built from the exact intent the list started, so its result can be
        // routed back through receiveResult below.
        ConfigWifiHelpActivity help = Robolectric.buildActivity(ConfigWifiHelpActivity.class, helpIntent).setup().get();
        // Advances in one-second steps until the help screen finishes on its own; its result must
        // carry type 1 and a true status.
        advanceUntil(help::isFinishing, 1);
        Intent result = shadowOf(help).getResultIntent();
        assertEquals(1, result.getIntExtra("type", 0));
        assertTrue(result.getBooleanExtra("status", false));
        // Delivering that result back to the list screen is what makes the list finish too.
        shadowOf(list).receiveResult(helpIntent, Activity.RESULT_OK, result);
        assertTrue(list.isFinishing());
        assertEquals(OFFICE, device(12).ssid);
    }

    @Test
    public void guideStepThreeIsNotRestartedByALateOfflineReply() throws Exception {
        loginAs("alice", "alice123");
        // Leaving the guide right after step 2's offline notice: its delayed step 3 does not start.
        node(12, NodeReachable.CLOUD);
        // Built with no intent, so it works on the current device set just above.
        ConfigWifiHelpActivity help = Robolectric.buildActivity(ConfigWifiHelpActivity.class).setup().get();
        String notice = help.getString(R.string.wifihelp_step2_toast), step3 = help.getString(R.string.wifihelp_step3_title);
        // Advances in one-second steps until step 2's offline toast has appeared.
        advanceUntil(() -> notice.equals(ShadowToast.getTextOfLatestToast()), 1);
        help.findViewById(R.id.navbar_back_button_tv).performClick();
        // Real time passes and pending main-looper tasks are run, so a step 3 that was still
        // scheduled would have shown its title by now.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(step3, ((TextView) help.findViewById(R.id.wifihelp_msg)).getText().toString());

        // Online through step 2, offline once step 3 has begun: step 3 still ends at its time.
        node(11, NodeReachable.CLOUD);
        ConfigWifiHelpActivity guide = Robolectric.buildActivity(ConfigWifiHelpActivity.class).setup().get();
        TextView msg = (TextView) guide.findViewById(R.id.wifihelp_msg);
        // Five-second steps until step 3's title shows, which needs camera 11 to stay online up to
        // that point.
        advanceUntil(() -> step3.equals(msg.getText().toString()), 5);
        // The device is written under the data lock because the StandIn threads read it while
        // answering the app.
        synchronized (standIn.data) {
            device(11).online = false;
        }
        advanceUntil(guide::isFinishing, 1);
        // The default passed here is true, so the assertion only holds if the result really
        // carries status false.
        assertFalse(shadowOf(guide).getResultIntent().getBooleanExtra("status", true));
    }

    @Test
    public void statusScreenWithoutCameraJustCloses() {
        // With no current device, the status screen finishes during setup.
        NVAppManager.getInstance().setCurrentDeviceNode(null, true);
        assertTrue(Robolectric.buildActivity(ConfigWifiStatusActivity.class).setup().get().isFinishing());
    }

    @Test
    public void cloudCameraOnNewSsidClosesBothScreens() throws Exception {
        loginAs("alice", "alice123");
        // The node object is kept so that its SSID can be checked after the status screen is
        // destroyed.
        NVDeviceNode node = node(11, NodeReachable.CLOUD);
        ConfigWifiStatusActivity status = changeWifi(OFFICE_PASS);
        // Five-second steps, up to 1500 seconds of looper time; the Wi-Fi list, reached through
        // ConfigWifiWifiListActivity.mainActivity, must finish along with the status screen.
        advanceUntil(status::isFinishing, 5);
        assertTrue(ConfigWifiWifiListActivity.mainActivity.isFinishing());
        assertEquals(OFFICE, device(11).ssid);
        // opened is the status screen's controller, the last screen open() built; after it is
        // destroyed the same node must carry OfficeNet, so the app updates the node object itself.
        opened.destroy();
        assertEquals(OFFICE, node.wifiSSID);
    }

    @Test
    public void cameraStillOnOldSsidAfterWaitShowsFailure() throws Exception {
        loginAs("alice", "alice123");
        node(11, NodeReachable.CLOUD);
        // A wrong password leaves camera 11 on HomeNet, so the failure alert only comes once the
        // config manager has run for at least 120000 ms, two minutes.
        ConfigWifiStatusActivity status = changeWifi("wrong-pass");
        advanceUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5);
        assertTrue(status.manager.getTotalTime() >= 120000);
        assertEquals(status.getString(R.string.alert_connection_failed),
                alertMessage());
        // The failure is shown as an alert while the status screen stays open, and the StandIn
        // data still has the camera on HomeNet.
        assertFalse(status.isFinishing());
        assertEquals("HomeNet", device(11).ssid);
    }

    @Test
    public void cameraBackOnDefaultSsidAfterWaitShowsFailure() throws Exception {
        loginAs("alice", "alice123");
        node(11, NodeReachable.CLOUD);
        // the camera was reset meanwhile: it comes back on the default SSID
        synchronized (standIn.data) {
            // Written under the data lock, as StandIn threads read it, before the status screen
            // starts.
            device(11).ssid = "\n\n\n";
        }
        ConfigWifiStatusActivity status = changeWifi("wrong-pass");
        advanceUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5);
        // This SSID differs from both the old and the picked network, and the outcome is still the
        // failure alert.
        assertEquals(status.getString(R.string.alert_connection_failed), alertMessage());
    }

    @Test
    public void lanCameraAckEndsSetup() throws Exception {
        // No login here; the camera is marked reachable on the LAN, where StandInTestBase pointed
        // the app's LAN scan at the StandIn server.
        node(11, NodeReachable.LOCAL);
        ConfigWifiStatusActivity status = changeWifi(OFFICE_PASS);
        // waitFor runs in real time instead of advancing the looper clock; the success alert and
        // the list screen's finish must follow.
        waitFor(status::isFinishing);
        assertEquals(status.getString(R.string.alert_successfully_connected),
                alertMessage());
        assertTrue(ConfigWifiWifiListActivity.mainActivity.isFinishing());
        // The StandIn data may record the new SSID after the app has already finished, so it is
        // polled instead of being read once.
        waitFor(() -> OFFICE.equals(device(11).ssid));
    }

    @Test
    public void configManagerStopsAtTimeLimit() throws Exception {
        loginAs("alice", "alice123");
        // answers collects, in order, the SSID of each success callback and "stop" when onUIStop
        // is called, so the test can check what came first and last.
        List<String> answers = new ArrayList<String>();
        NVDeviceConfigManager manager = new NVDeviceConfigManager(plain()) {
            public void onUIConfigScuess(NVRestAPIGetDeviceLiveinfoResponse res, String deviceId, String wifiSSID,
                    NVDeviceNode node, ClientBroadcastWiFiConfigAck req) {
                answers.add(wifiSSID);
            }
            public void onUIStartLocalConfig() {}
            public void onUIError(NVAPIException e) {}
            public void onUIStop() {
                answers.add("stop");
            }
        };
        // Starts the manager on camera 11 as a cloud node; the stop is then awaited in five-second
        // steps.
        manager.detectDeviceIsOnline(node(11, NodeReachable.CLOUD), plain());
        advanceUntil(() -> answers.contains("stop"), 5);
        // By the stop, getTotalTime has reached TIME_LIMIT, and the first success reported the
        // camera's existing SSID, HomeNet.
        assertTrue(manager.getTotalTime() >= NVDeviceConfigManager.TIME_LIMIT);
        assertEquals("HomeNet", answers.get(0));
        // An always-true condition makes advanceUntil do exactly one round, moving the clock 60
        // seconds; after that "stop" must still be the last entry, so no success callback arrives
        // after the stop.
        advanceUntil(() -> true, 60);
        assertEquals("stop", answers.get(answers.size() - 1));
    }

    @Test
    public void addCameraBySerialRegistersIt() throws Exception {
        loginAs("alice", "alice123");
        // Cleared first so the later assertion proves that the add itself set it.
        MyCamFragment.needRefresh = false;
        AddCameraStep0Activity step0 = Robolectric.buildActivity(AddCameraStep0Activity.class).setup().get();
        next(step0);
        AddCameraStep1Activity step1 = open(step0);
        // The expected error text comes from the same validator and message lookup the screen
        // uses; the dialog returned by enterSerial must show it, and the screen stays open.
        String error = NVBusinessUtilA.getMessageByUtilCode(NVBusinessUtilA.validateCameraID("1000#31"), step1);
        assertEquals(error, shadowOf(enterSerial(step1, "1000#31")).getMessage());
        assertFalse(step1.isFinishing());
        enterSerial(step1, "100000000031");
        // The guide comes from the network list that step 1 opens, here with HomeNet picked.
        QRCodeConfigWifiGuideActivity guide = open(choose(open(step1), "HomeNet", "homenet01"));
        next(guide);
        // The guide's next screen may start later, so the test waits in real time before building
        // it.
        waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        AddCameraStep2Activity step2 = open(guide);
        ((EditText) step2.findViewById(R.id.addcam_input_et)).setText("Porch");
        next(step2);
        waitFor(step2::isFinishing);
        // The StandIn data now lists camera 31 with owner id 1 and the name typed at step 2.
        assertEquals(Long.valueOf(1), device(31).owner);
        assertEquals("Porch", device(31).name);
        assertTrue(MyCamFragment.needRefresh);
        // A fresh main screen's camera list; rows are searched from position 1, so position 0 is
        // never matched.
        ListView list = (ListView) Robolectric.buildActivity(NetViewActivity.class).setup().get()
                .findViewById(R.id.mycam_listview_id);
        int[] row = { 0 };
        waitFor(() -> {
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                if ("Porch".equals(((NVDeviceNode) list.getAdapter().getItem(i)).deviceName)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // registered, it has the cloud's device server: a long press removes it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row[0], null, list),
                row[0], row[0]);
        // The long press on the Porch row opens a confirm dialog; its positive button deletes the
        // camera, and the test waits until camera 31 is gone from the StandIn data, read under its
        // lock.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            synchronized (standIn.data) {
                return standIn.data.devices.stream().noneMatch(device -> device.id == 31);
            }
        });
    }

    @Test
    public void trialModeDoneJustCloses() throws Exception {
        // Opened directly with the add-mode extra set to 13 and no login.
        AddCameraStep1Activity step1 = Robolectric.buildActivity(AddCameraStep1Activity.class,
                new Intent().putExtra("key add mode", 13)).setup().get();
        enterSerial(step1, "100000000031");
        QRCodeConfigWifiGuideActivity guide = open(choose(open(step1), "HomeNet", "homenet01"));
        next(guide);
        // In this mode, next finishes the guide without starting any screen, and camera 31 gets no
        // owner.
        assertTrue(guide.isFinishing());
        assertNull(started(guide));
        assertNull(device(31).owner);
    }

    /**
     * Controller of the last activity open() built, kept so a test can drive that activity's
     * lifecycle, as cloudCameraOnNewSsidClosesBothScreens does with destroy().
     */
    private ActivityController<? extends Activity> opened;

    /**
     * Any set-up activity, used as a starting point or context; AboutActivity serves for that
     * here.
     */
    private static Activity plain() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started intent can be read
     * once; the result is null when nothing was started.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Builds the activity named by the last started intent's component and sets it up with that
     * intent; the cast is unchecked, so T must match the class the screen really started.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = started(from);
        opened = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        return (T) opened.setup().get();
    }

    /**
     * Clicks each row whose item equals ssid, so nothing is picked when no row matches; it then
     * types the password and presses next.
     */
    private static <T extends GetLocalWiFiListActivity> T choose(T activity, String ssid, String password) {
        ListView list = (ListView) activity.findViewById(R.id.wifi_list_lv);
        for (int i = 0; i < list.getCount(); i++) {
            if (ssid.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        ((EditText) activity.findViewById(R.id.wifi_password_et)).setText(password);
        next(activity);
        return activity;
    }

    /** Sends the current camera to OfficeNet from its Wi-Fi list. */
    private ConfigWifiStatusActivity changeWifi(String password) throws Exception {
        // The status screen may start after the list's own background work, so the test waits in
        // real time before open().
        ConfigWifiWifiListActivity list = choose(
                Robolectric.buildActivity(ConfigWifiWifiListActivity.class).setup().get(), OFFICE, password);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return open(list);
    }

    /**
     * Returns the latest dialog shown by any screen, which after an invalid serial is the error
     * dialog.
     */
    private static android.app.AlertDialog enterSerial(AddCameraStep1Activity step1, String serial) {
        ((EditText) step1.findViewById(R.id.addcam_input_et)).setText(serial);
        return next(step1);
    }

    /**
     * Presses the navigation bar's next button and returns ShadowAlertDialog's latest dialog.
     */
    private static android.app.AlertDialog next(Activity activity) {
        activity.findViewById(R.id.navbar_next_button_tv).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Finds the camera's node through the app's lists, sets reachable so the app takes the cloud
     * or LAN path, and makes the node the current device.
     */
    private NVDeviceNode node(long id, NodeReachable reachable) throws Exception {
        NVDeviceNode node = node(id);
        node.reachable = reachable;
        NVAppManager.getInstance().setCurrentDeviceNode(node, true);
        return node;
    }

    /** Moves the clock on step seconds at a time, letting background answers in. */
    private static void advanceUntil(Callable<Boolean> done, int step) throws Exception {
        // Each round moves the main looper's clock by step seconds, sleeps 100 ms of real time so
        // StandIn and background threads can answer, and then runs whatever they posted. The loop
        // gives up after 300 rounds, 1500 seconds of looper time at step 5, and the final assert
        // fails if the condition still does not hold.
        int i = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.call() && ++i < 300);
        assertTrue(done.call());
    }

    /** The guide's QR code, read over the white page behind its transparent pixels. */
    private static String qrText(QRCodeConfigWifiGuideActivity guide) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.generate_qrimage_iv)).getDrawable())
                .getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Pixels equal to 0, fully transparent black, are made opaque white so the reader sees
        // dark modules on a light ground; the pixels then pass through zxing's luminance source,
        // hybrid binarizer and QR reader.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == 0) {
                pixels[i] = 0xffffffff;
            }
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    /** 50 ms tones at 16 kHz, 1000 Hz + 200 Hz per half-byte value, told by zero crossings. */
    private static String tones(byte[] pcm) {
        // The PCM is 16-bit little-endian mono at 16 kHz, so a 50 ms tone is 800 samples or 1600
        // bytes; each text byte takes two tones, so there are pcm.length / 3200 bytes.
        byte[] text = new byte[pcm.length / 3200];
        for (int t = 0; t < text.length * 2; t++) {
            int crossings = 0;
            // Counts sign changes over one tone's 800 samples; a tone of f Hz changes sign about f
            // / 10 times in 50 ms.
            for (int n = t * 800 + 1; n < (t + 1) * 800; n++) {
                crossings += (sample(pcm, n - 1) < 0) != (sample(pcm, n) < 0) ? 1 : 0;
            }
            // crossings * 10 gives the frequency, and (f - 1000) / 200, rounded, gives the
            // half-byte: 2000 Hz makes 200 crossings and (2000 - 1000) / 200 = 5, while 4000 Hz
            // makes 400 crossings and 15.
            int half = Math.round((crossings * 10 - 1000) / 200f);
            // Even tones fill the byte's high four bits and odd tones its low four, so tones 5
            // then 15 give 0x5F.
            text[t / 2] |= (byte) (t % 2 == 0 ? half << 4 : half);
        }
        return new String(text, StandardCharsets.UTF_8);
    }

    /**
     * The low byte is masked to 0..255 and the high byte keeps its sign through the shift, so
     * bytes 0x00, 0x80 give -32768.
     */
    private static short sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }
}

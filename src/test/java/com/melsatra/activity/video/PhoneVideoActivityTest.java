/*
 * Robolectric tests that run PhoneVideoActivity against the cameras held by standIn. They cover
 * live play over the LAN and through the relay, shared-camera limits, talk, snapshot, record,
 * camera controls, swipe-to-pan, replay, the settings menu and BackService's message handler.
 * bindBackService registers one BackService binder for the whole app before each test. A test then
 * opens the screen with open() for a device node and a mode, and waits with playing() until record
 * is enabled and a frame is decoded. Results are read from views, from fields reached by
 * reflection (model, VideoBit), from CamPlayerModel log lines and from device(n) state on the
 * camera side. Anything that depends on the player is awaited with waitFor instead of being
 * asserted at once.
 */
package com.melsatra.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.awox.camlight.R;
import com.melsatra.CaptureShareActivity;
import com.melsatra.RecordShareActivity;
import com.melsatra.MoveListActivity;
import com.melsatra.RevokeActivity;
import com.melsatra.SettingActivity;
import com.melsatra.StandInTestBase;
import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.android.media.player.fragment.CamPlayerModel;
import com.melsatra.android.service.BackService;
import com.melsatra.android.service.BackServiceControlInterf;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraShortMessageWritterV3;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.manager.NVAppManager;
import com.melsatra.widget.VideoPlayView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.StandIn;

public class PhoneVideoActivityTest extends StandInTestBase {
    /**
     * BackService's binder as the control interface; backServiceMessagesDriveTheCurrentPlayer
     * drives it directly through its handler.
     */
    private BackServiceControlInterf service;

    @Before
    public void bindBackService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) gives the service's binder. Registering it on the next line makes any
        // bindService to BackService from the app receive this same instance, so the activity and
        // the test share one service.
        service = (BackServiceControlInterf) Robolectric.setupService(BackService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class),
                (android.os.IBinder) service);
        loginAs("alice", "alice123");
        // a microphone giving 20 ms of silence per read
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeping 20 ms per read paces the microphone like a real one. Returning
                    // sizeInBytes reports the whole buffer as filled, without the buffer being
                    // written.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read, as when recording stops, ends with 0 bytes.
                    return 0;
                }
                return sizeInBytes;
            }
        });
    }

    @Test
    public void playsLiveOverLanAndBackReleases() throws Exception {
        NVDeviceNode node = node(11);
        // With serverAddr cleared the node has no cloud server address, so the play checked here
        // comes over the LAN.
        node.serverAddr = null;
        PhoneVideoActivity activity = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        playing(activity);
        Bitmap frame = frame(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The view's height follows the frame's aspect at full screen width, multiplied before the
        // integer division. For example, a 1080-pixel-wide screen and a 320 by 240 frame give 1080
        // * 240 / 320 = 810.
        assertEquals(dm.widthPixels * frame.getHeight() / frame.getWidth(), view(activity).getViewHeight());
        assertTrue(activity.findViewById(R.id.capture_cb).isEnabled());
        assertEquals("Living room", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sd).getVisibility());
        // The signal icon and the rate appear after play starts, so both are awaited; the rate
        // must read as a whole number followed by " KB/s".
        waitFor(() -> icon(activity, R.id.is_wireless) == R.drawable.signal_good);
        waitFor(() -> rate(activity).matches("\\d+ KB/s"));

        // Back finishes the screen. Camera 11 then stops serving, which shows that the player let
        // go of its connection.
        activity.findViewById(R.id.ocam_back_id).performClick();
        assertTrue(activity.isFinishing());
        waitFor(() -> !standIn.cameras.serving(device(11)));
    }

    @Test
    public void playsThroughRelayWhenLanFails() throws Exception {
        NVDeviceNode node = node(11);
        // Binding and then closing a socket yields a port nothing listens on. The LAN address then
        // refuses the connection, and the player has to take the relay, which logs "connected:
        // TCP_TRAN".
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        node.address = StandIn.HOST + ":" + closed.getLocalPort();
        PhoneVideoActivity activity = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        playing(activity);
        assertTrue(connectedBy("TCP_TRAN"));
    }

    @Test
    public void ownCameraAwayFromLanPlaysThroughRelay() throws Exception {
        // The camera leaves the LAN before the screen opens, so the first connection already has
        // to go through the relay.
        standIn.cameras.leaveLan(device(11));
        livingRoom();
        assertTrue(connectedBy("TCP_TRAN"));
    }

    @Test
    public void sharedCameraPlaysWithoutOwnerControls() throws Exception {
        PhoneVideoActivity activity = open(node(21), BaseVedioActivity.MODE_SHARE_DEVICE);
        playing(activity);
        // Shared mode hides each owner-only control; capture stays usable.
        for (int id : new int[] { R.id.ocam_setting_id, R.id.play_rg, R.id.pageTwo, R.id.talk_cb, R.id.flip_cb,
                R.id.light_cb, R.id.baby_cb, R.id.aduio_cb }) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.findViewById(R.id.capture_cb).isEnabled());
    }

    @Test
    public void serialPrefixAndUnknownFirmwareShieldControls() throws Exception {
        // The serial is changed under the lock on standIn.data, the same lock giveCameraToBob
        // takes.
        synchronized (standIn.data) {
            // A serial with this prefix, the one ptzCamera uses, brings up the pan arrows and
            // hides the lullaby button. The null firmware below leaves flip and both talk buttons
            // disabled.
            device(11).serial = "050900000011";
        }
        NVDeviceNode node = node(11);
        node.currentFirmware = null;
        PhoneVideoActivity activity = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        playing(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.baby_cb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arrow_left).getVisibility());
        assertFalse(activity.findViewById(R.id.flip_cb).isEnabled());
        assertFalse(activity.findViewById(R.id.talk_cb).isEnabled());
        assertFalse(activity.findViewById(R.id.talk_cb1).isEnabled());
        assertTrue(activity.findViewById(R.id.capture_cb).isEnabled());
    }

    @Test
    public void cameraGoingAwayStopsThePlayer() throws Exception {
        PhoneVideoActivity activity = open(node(11), BaseVedioActivity.MODE_MY_DEVICE);
        // The test waits for a rate first, so it is known that the player was receiving before the
        // camera stops.
        waitFor(() -> !rate(activity).isEmpty());
        standIn.cameras.stop(device(11));
        waitFor(() -> rate(activity).isEmpty());
        // Once the camera is gone, the rate text is empty and the model's camera state is 0.
        assertEquals(0, model(activity).getCamState());
    }

    @Test
    public void lostLanFallsBackToRelay() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        assertTrue(connectedBy("TCP_LAN"));
        standIn.cameras.leaveLan(device(11));
        waitFor(() -> connectedBy("TCP_TRAN"));
        // A new frame after the switch shows that video arrives over the relay. The model's state
        // is then 503.
        nextFrame(activity);
        assertEquals(503, model(activity).getCamState());
        // the relay's frames are counted too
        ((TextView) activity.findViewById(R.id.wif_rate)).setText("");
        waitFor(() -> !rate(activity).isEmpty() && !rate(activity).startsWith("0 "));
    }

    @Test
    public void talkSendsTheMicrophoneAndStopEndsIt() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        View talk = activity.findViewById(R.id.talk_cb);
        // Starting talk animates the button and sets the camera state to 504. Stopping it clears
        // the animation and returns the state to 503.
        talk.performClick();
        assertNotNull(talk.getAnimation());
        assertEquals(504, model(activity).getCamState());
        waitFor(() -> device(11).audioIn > 0);
        talk.performClick();
        assertNull(talk.getAnimation());
        assertEquals(503, model(activity).getCamState());
        // Talk has ended when the camera's audioIn count stays the same over 300 ms, far longer
        // than the 20 ms one microphone read takes.
        waitFor(() -> {
            long heard = device(11).audioIn;
            Thread.sleep(300);
            return device(11).audioIn == heard;
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
    public void snapshotIsPngOnItsShareScreen() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        activity.findViewById(R.id.capture_cb).performClick();
        Intent shown = started(activity, CaptureShareActivity.class);
        File png = new File(shown.getStringExtra("imagepath"));
        assertEquals(new File(NVAppConfig.MEDIALIB_SCREENSHOT_PATH, shown.getStringExtra("imagename")), png);
        // Bytes 1 to 3 of a PNG file spell "PNG" in ASCII. The name and path extras must also
        // match a file in the screenshot folder.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        Activity share = Robolectric.buildActivity(CaptureShareActivity.class, shown).setup().get();
        // The share screen's image is the third child of the parent of plain_text. Its bitmap is
        // expected to be 320 pixels wide.
        ImageView image = (ImageView) ((ViewGroup) share.findViewById(R.id.plain_text).getParent()).getChildAt(2);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void recordKeepsTheFramesAndItsShareScreenPlaysAndSavesThem() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        View record = activity.findViewById(R.id.record_cb);
        record.performClick();
        // Talk is disabled while recording.
        assertFalse(activity.findViewById(R.id.talk_cb).isEnabled());
        // Two fresh frames are awaited so that the recording holds frames before it stops.
        nextFrame(activity);
        nextFrame(activity);
        record.performClick();
        Intent shown = started(activity, RecordShareActivity.class);
        File video = new File(shown.getStringExtra("videoPath"));
        assertEquals(new File(NVAppConfig.MEDIALIB_VIDEO_PATH), video.getParentFile());
        byte[] bytes = Files.readAllBytes(video.toPath());
        // The first two bytes, read as one big-endian 16-bit value, must be 0xFFD8.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
        Activity share = Robolectric.buildActivity(RecordShareActivity.class, shown).setup().get();
        assertEquals(video.getPath(), shadowOf((VideoView) share.findViewById(R.id.record_video_id)).getVideoPath());
        share.findViewById(R.id.record_opt_save_id).performClick();
        // Saving from the share screen puts exactly one .mp4 file in NVAppConfig.ROOT.
        waitFor(() -> new File(NVAppConfig.ROOT).list((dir, name) -> name.endsWith(".mp4")).length == 1);
    }

    @Test
    public void leavingWhileRecordingOpensNoShareScreen() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        activity.findViewById(R.id.record_cb).performClick();
        nextFrame(activity);
        activity.findViewById(R.id.ocam_back_id).performClick();
        // The main looper is idled so that work posted by back runs before the test checks that no
        // share screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void flipLightAndAudioFollowTheCamera() throws Exception {
        // The list can take adds from the audio track's writer while the test reads its size.
        List<byte[]> heard = new CopyOnWriteArrayList<byte[]>();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> heard.add(audio));
        NVDeviceNode node = node(11);
        // Flip is set on the camera before the screen opens, so the flip checkbox has to take its
        // state from the camera.
        device(11).flip = true;
        PhoneVideoActivity activity = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        playing(activity);
        CheckBox flip = (CheckBox) activity.findViewById(R.id.flip_cb);
        waitFor(flip::isChecked);
        activity.findViewById(R.id.light_cb).performClick();
        waitFor(() -> device(11).light);
        flip.performClick();
        waitFor(() -> !device(11).flip);
        // Audio reaching an AudioTrack is awaited before the audio button turns the camera's audio
        // off.
        waitFor(() -> heard.size() > 0);
        activity.findViewById(R.id.aduio_cb).performClick();
        waitFor(() -> !device(11).audio);
    }

    @Test
    public void lullabyPickPlaysTheSongOnTheCamera() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        activity.findViewById(R.id.baby_cb).performClick();
        ShadowAlertDialog songs = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 of the song list is this title. Picking it sets the camera's song to 1.
        assertEquals("Twinkle Twinkle Little Star", songs.getItems()[1].toString());
        songs.clickOnItem(1);
        waitFor(() -> device(11).song == 1);
    }

    @Test
    public void qualityChangesTheChannel() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        ((Spinner) activity.findViewById(R.id.ratio_spinner)).setSelection(1);
        waitFor(() -> frame(activity).getWidth() == 640);
    }

    @Test
    public void swipeLeftPansTheCamera() throws Exception {
        PhoneVideoActivity activity = ptzCamera();
        // A 200-pixel left swipe with 20 pixels of drop is about 5.7 degrees off horizontal,
        // within the 20-degree rule. It therefore only pans, by +20, since left gives a positive
        // pan, and tilt stays 0.
        swipe(activity, -200, 20);
        waitFor(() -> device(11).pan == 20);
        assertEquals(0, device(11).tilt);
    }

    @Test
    public void swipeAfterZoomResetPansTheCamera() throws Exception {
        PhoneVideoActivity activity = ptzCamera();
        View video = activity.video.getView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two taps at the same spot 200 ms apart make a double tap, which zooms the view to a
            // scale of 3. The looper is idled for a second so the gesture is handled.
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_DOWN, 100, 200, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3.0f, view(activity).getScaleX(), 0);
        // resetDragView returns the scale to 1, and after that a swipe pans again.
        view(activity).resetDragView();
        assertEquals(1.0f, view(activity).getScaleX(), 0);
        swipe(activity, -200, 20);
        waitFor(() -> device(11).pan == 20);
    }

    /** At most 20 degrees off an axis moves only along it; a swipe under a fifth of the screen moves nothing. */
    @Test
    public void swipeAngleAndLengthRules() throws Exception {
        PhoneVideoActivity activity = ptzCamera();
        // Trace: (-40, 0) is under a fifth of the screen and moves nothing. (10, -200) is about 3
        // degrees off vertical and only tilts, by -20. (150, -150) is 45 degrees off both axes, so
        // it pans -20 and tilts -20. The totals are tilt -40 and pan -20.
        swipe(activity, -40, 0);
        swipe(activity, 10, -200);
        swipe(activity, 150, -150);
        waitFor(() -> device(11).tilt == -40);
        assertEquals(-20, device(11).pan);
    }

    @Test
    public void replayPlaysFromThePickedSecondAndLiveReturns() throws Exception {
        PhoneVideoActivity activity = livingRoom();
        activity.findViewById(R.id.ocam_replay_button_id).performClick();
        // Replay opens a time picker for a result, and the test answers it as the picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The start lies 30 hours back with its milliseconds set to 999, and the end lies 30 days
        // after the start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -30);
        start.set(Calendar.MILLISECOND, 999);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_YEAR, 30);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("stime", start).putExtra("etime", end));
        waitFor(() -> starts(2).size() == 1);
        // Play starts from the picked time cut to the whole second, so the logged start is 999 ms
        // earlier than the picked time.
        assertEquals(start.getTimeInMillis() - 999, (long) starts(2).get(0));
        // Replay runs as task type 2 with flip disabled. Pausing and resuming the screen starts
        // task 2 a second time.
        assertEquals(2, activity.video.getCurrTaskType());
        assertFalse(activity.findViewById(R.id.flip_cb).isEnabled());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        waitFor(() -> starts(2).size() == 2);
        activity.findViewById(R.id.ocam_live_button_id).performClick();
        waitFor(() -> starts(1).size() == 2);
        // Going back to live starts task 1 again, from a time within the last minute.
        assertTrue(starts(1).get(1) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void settingsMenuAndLandscapeBar() throws Exception {
        NVDeviceNode node = node(11);
        PhoneVideoActivity activity = open(node, BaseVedioActivity.MODE_MY_DEVICE);
        // Menu item 0 opens the settings screen and leaves the settings button unchecked. Item 1
        // opens RevokeActivity.
        menu(activity, 0);
        assertFalse(((CheckBox) activity.findViewById(R.id.ocam_setting_id)).isChecked());
        started(activity, SettingActivity.class);
        menu(activity, 1);
        started(activity, RevokeActivity.class);
        // Without a server address, item 1 shows a dialog and starts no screen.
        node.serverAddr = null;
        menu(activity, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // In landscape the control bar is shown, then hidden after 3 seconds without input.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(land);
        View bar = activity.videoControlFragment.getView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, bar.getVisibility());

        activity.findViewById(R.id.alarm_cb).performClick();
        started(activity, MoveListActivity.class);
        activity.findViewById(R.id.share_cb).performClick();
        started(activity, RevokeActivity.class);
    }

    @Test
    public void backServiceMessagesDriveTheCurrentPlayer() throws Exception {
        CameraPlayer player = service.newCameraPlayer();
        // The player is set up for camera 11 with video on channel 1. The handler's messages then
        // start play, record and talk, and end them in reverse order.
        player.init(node(11), 1, Collections.singletonMap(NVMediaChannelMediaType.VIDEO, 1), null, null,
                new NVCameraShortMessageWritterV3());
        Handler handler = service.getServiceHandler();
        handler.sendEmptyMessage(BackService.MSG_START_PLAYER);
        handler.sendEmptyMessage(BackService.MSG_START_RECORD);
        // Recording counts as started once the record file has bytes.
        waitFor(() -> player.getRecordFile().length() > 0);
        handler.sendEmptyMessage(BackService.MSG_START_TALK);
        waitFor(() -> device(11).audioIn > 0);
        handler.sendEmptyMessage(BackService.MSG_END_TALK);
        handler.sendEmptyMessage(BackService.MSG_END_RECORD);
        handler.sendEmptyMessage(BackService.MSG_END_PLAYER);
        // Idling lets the handler run the end messages; after MSG_END_PLAYER the player has no
        // camera controller.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player.getCameraController());
    }

    @Test
    public void pluginMessageReachesLanAndCloudCameras() throws Exception {
        NVCameraPluginInfo flip = new NVCameraPluginInfo();
        flip.type = NVCameraPluginType.FLIP;
        flip.param = new NVCameraPluginParamFlip();
        ((NVCameraPluginParamFlip) flip.param).flipOn = true;
        NVDeviceNode lan = node(11);
        lan.reachable = NodeReachable.LOCAL;
        // A LOCAL node's flip reaches the camera later, so it is awaited. A CLOUD node's flip is
        // already set when the send returns.
        assertTrue(new NVCameraShortMessageWritterV3().sendSetPluginInfo(lan, flip));
        waitFor(() -> device(11).flip);
        NVDeviceNode cloud = node(21);
        cloud.reachable = NodeReachable.CLOUD;
        assertTrue(new NVCameraShortMessageWritterV3().sendSetPluginInfo(cloud, flip));
        assertTrue(device(21).flip);
    }

    /**
     * Waits for a started screen, checks its class and takes it off the queue, so a later call
     * sees the next start.
     */
    private static Intent started(PhoneVideoActivity activity, Class<?> screen) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void menu(PhoneVideoActivity activity, int item) {
        // Clicking the settings button shows the popup menu; the item's index is its place among
        // the popup content's children.
        activity.findViewById(R.id.ocam_setting_id).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }

    /** A playing camera of a serial prefix that pans and tilts (20 degrees a swipe, the other way round). */
    private PhoneVideoActivity ptzCamera() throws Exception {
        device(11).serial = "050900000011";
        return livingRoom();
    }

    /** Camera 11 playing. */
    private PhoneVideoActivity livingRoom() throws Exception {
        PhoneVideoActivity activity = open(node(11), BaseVedioActivity.MODE_MY_DEVICE);
        playing(activity);
        return activity;
    }

    /** A one-finger swipe on the video, apart from the last one (no double tap). */
    private static void swipe(PhoneVideoActivity activity, int dx, int dy) {
        View video = activity.video.getView();
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 200 + dy, 0));
        // Idling the looper a second after each swipe lets the gesture be handled, and keeps the
        // next swipe's touch out of the double-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The first frame's time of each play of the task, as the player logs it. */
    private static List<Long> starts(int task) {
        // Each matching log line ends in a start time in milliseconds, which is parsed after the
        // prefix.
        String prefix = "playing task " + task + " from ";
        return ShadowLog.getLogsForTag("CamPlayerModel").stream().filter(l -> l.msg.startsWith(prefix))
                .map(l -> Long.parseLong(l.msg.substring(prefix.length()))).collect(Collectors.toList());
    }

    private static PhoneVideoActivity open(NVDeviceNode node, int mode) {
        // The node is marked as the user's own only in MODE_MY_DEVICE. The mode also goes to the
        // screen as an intent extra, and setup() takes the activity through create, start and
        // resume.
        NVAppManager.getInstance().setCurrentDeviceNode(node, mode == BaseVedioActivity.MODE_MY_DEVICE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVideoActivity.class)
                .putExtra(BaseVedioActivity.MODE_KEY, mode);
        return Robolectric.buildActivity(PhoneVideoActivity.class, intent).setup().get();
    }

    /** Waits until the screen is told the camera plays (onPlaying enables record). */
    private static void playing(PhoneVideoActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.record_cb).isEnabled());
        assertNotNull(frame(activity));
    }

    private static boolean connectedBy(String type) {
        // True when any CamPlayerModel log line is exactly "connected: " followed by the given
        // type.
        return ShadowLog.getLogsForTag("CamPlayerModel").stream().anyMatch(l -> l.msg.equals("connected: " + type));
    }

    private static CamPlayerModel model(PhoneVideoActivity activity) {
        return ReflectionHelpers.getField(activity.video, "model");
    }

    private static String rate(PhoneVideoActivity activity) {
        return ((TextView) activity.findViewById(R.id.wif_rate)).getText().toString();
    }

    private static VideoPlayView view(BaseVedioActivity activity) {
        // The video fragment's first child is the view that draws the frames.
        return (VideoPlayView) ((ViewGroup) activity.video.getView()).getChildAt(0);
    }

    static Bitmap frame(BaseVedioActivity activity) {
        // VideoBit holds the latest decoded frame; playing() asserts it is set once play starts.
        return ReflectionHelpers.getField(view(activity), "VideoBit");
    }

    /** Waits for a frame decoded after this call. */
    static void nextFrame(BaseVedioActivity activity) throws Exception {
        Bitmap last = frame(activity);
        // Bitmaps are compared by identity, so any newly decoded frame counts, even one with the
        // same pixels.
        waitFor(() -> frame(activity) != null && frame(activity) != last);
    }

    private static int icon(PhoneVideoActivity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        // Gives the resource id the drawable was created from, or 0 when the view has no drawable.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}

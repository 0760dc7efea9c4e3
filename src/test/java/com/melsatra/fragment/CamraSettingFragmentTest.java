/*
 * Robolectric tests of the camera settings screen, SettingActivity with its CamraSettingFragment,
 * against camera data in standIn. They cover the info rows, rename, the live status row, switching
 * cameras, alarm switches, the Wi-Fi setup rows and refusals from the server. open() makes a node
 * current and builds a new activity; waitRequest then waits until no progress dialog is showing,
 * which is how the tests tell that a request has ended. Changes on the camera side are made
 * through device(n), some of them under the lock on standIn.data.
 */
package com.melsatra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.awox.camlight.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.melsatra.ConfigWifiWifiListActivity;
import com.melsatra.GetLocalWiFiListActivity;
import com.melsatra.PushSettingActivity;
import com.melsatra.SettingActivity;
import com.melsatra.StandInTestBase;
import com.melsatra.TemperatureAndWetSettingActivity;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.manager.NVAppManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CamraSettingFragmentTest extends StandInTestBase {
    /**
     * Replaced by each open(), so later checks read the latest screen.
     */
    private SettingActivity activity;

    @Before
    public void login() throws Exception {
        loginAs("alice", "alice123");
    }

    /** The camera as the device list gives it, reached as given. */
    private NVDeviceNode node(long id, NodeReachable reachable) throws Exception {
        // Starts from the device list's node for the camera and overrides only how it is reached.
        NVDeviceNode node = node(id);
        node.reachable = reachable;
        return node;
    }

    private void open(NVDeviceNode node) throws Exception {
        NVAppManager.getInstance().setCurrentDeviceNode(node, true);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitRequest();
    }

    private void waitRequest() throws Exception {
        // Returns at once if no progress dialog has been shown yet, so it relies on the request
        // showing its dialog before it is called.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            }
            return true;
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int dot() {
        // Index 1 of a TextView's compound drawables is the top one; its resource id tells the
        // dot's colour.
        return shadowOf(((TextView) activity.findViewById(R.id.camera_status_im)).getCompoundDrawables()[1])
                .getCreatedFromResId();
    }

    private boolean checked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private Class<?> click(int id) throws Exception {
        activity.findViewById(id).performClick();
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Gives the class of the screen the click started, or null when nothing started.
        return i == null ? null : Class.forName(i.getComponent().getClassName());
    }

    /** The camera changes owner on the cloud while the screen is open. */
    private void giveCameraToBob() throws Exception {
        synchronized (standIn.data) {
            // Owner 2 replaces the test user as owner while the screen is open, so the server
            // refuses the next change.
            device(11).owner = 2L;
        }
    }

    private void rename(String name) throws Exception {
        // Tapping the info row opens the name dialog. The name is typed into its EditText and
        // confirmed.
        activity.findViewById(R.id.setting_caminfo_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitRequest();
    }

    @Test
    public void infoShowsEachCamerasOwnData() throws Exception {
        // Off the LAN, camera 11 still shows its ID, name, firmware, SD card and SSID, with a
        // green dot and the alarm row.
        standIn.cameras.leaveLan(device(11));
        open(node(11));
        assertEquals("Camera ID: 100000000011", text(R.id.setting_caminfo_textView2));
        assertEquals("Name: Living room", text(R.id.setting_caminfo_textView3));
        assertEquals("Firmware version: 2.1.0", text(R.id.setting_caminfo_version));
        assertEquals(R.drawable.green_dot, dot());
        assertEquals("SD card: available", text(R.id.setting_storage_tv));
        assertEquals("HomeNet", text(R.id.connect_ssid_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarm_ll).getVisibility());

        synchronized (standIn.data) {
            // Without a name, the serial is shown in its place. Camera 12 over the cloud shows a
            // red dot and no SD card.
            device(12).name = null;
        }
        open(node(12, NodeReachable.CLOUD));
        assertEquals("Name: 100000000012", text(R.id.setting_caminfo_textView3));
        assertEquals(R.drawable.red_dot, dot());
        assertEquals("SD card: not available", text(R.id.setting_storage_tv));

        NVDeviceNode unknown = node(12, NodeReachable.CLOUD);
        // An unknown online state gives a gray dot, and a missing SSID hides the Wi-Fi row.
        unknown.online = null;
        unknown.wifiSSID = null;
        open(unknown);
        assertEquals(R.drawable.gray_dot, dot());
        assertEquals(View.GONE, activity.findViewById(R.id.wifi_status_rl).getVisibility());

        // A camera reached over the LAN hides the alarm and push rows.
        open(node(11, NodeReachable.LOCAL));
        assertEquals(View.GONE, activity.findViewById(R.id.alarm_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_push_rl).getVisibility());
    }

    @Test
    public void renameChecksTheNameAndSavesIt() throws Exception {
        open(node(11, NodeReachable.CLOUD));
        // An empty name is refused with this message before anything is saved.
        rename("");
        assertEquals("Camera name must not be empty.", alertMessage());
        rename("Porch");
        assertEquals("Name: Porch", text(R.id.setting_caminfo_textView3));
        assertEquals("Porch", device(11).name);
    }

    @Test
    public void statusRowAsksLiveInfo() throws Exception {
        open(node(11, NodeReachable.CLOUD));
        // The camera's state changes after the screen opens, so only a fresh request on tapping
        // the row can show it.
        synchronized (standIn.data) {
            device(11).online = false;
            device(11).sdcard = false;
        }
        activity.findViewById(R.id.camera_status_rl).performClick();
        waitRequest();
        assertEquals(R.drawable.red_dot, dot());
        assertEquals("Offline", text(R.id.camera_status_tv));
        assertEquals("SD card: not available", text(R.id.setting_storage_tv));

        // reachable neither way the list knows: the row still asks the cloud
        open(node(11, NodeReachable.UNKNOWN));
        activity.findViewById(R.id.camera_status_rl).performClick();
        waitRequest();
        assertEquals("Offline", text(R.id.camera_status_tv));
    }

    @Test
    public void changedCameraGetsNoSettingOfThePreviousOne() throws Exception {
        open(node(11, NodeReachable.CLOUD));
        CamraSettingFragment fragment = (CamraSettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.setting_fragment);
        // Right after the switch, before camera 12's setting has arrived, the temperature row
        // starts nothing.
        fragment.change(node(12, NodeReachable.CLOUD));
        // before the new camera's setting has come
        assertNull(click(R.id.setting_temp_wet_tv));
        waitRequest();
        assertEquals(TemperatureAndWetSettingActivity.class, click(R.id.setting_temp_wet_tv));
        // The screen receives camera 12's setting, where motion is off, and not camera 11's.
        assertFalse(TemperatureAndWetSettingActivity.currSetting.motionSetting.on);
    }

    @Test
    public void alarmSwitchesSaveAllFlags() throws Exception {
        open(node(12, NodeReachable.CLOUD));
        // Camera 12 starts with motion off and with the sound alert and temperature switches on.
        assertFalse(checked(R.id.setting_localfunc_motion_box1));
        assertTrue(checked(R.id.setting_audio_alert_box));
        assertTrue(checked(R.id.setting_thstate_sb));

        activity.findViewById(R.id.setting_localfunc_motion_box1).performClick();
        waitRequest();
        // Turning motion on saves every flag, including the unchanged sound and temperature
        // settings and tempMax 30.
        JsonNode saved = device(12).functionSetting;
        assertTrue(saved.at("/motionSetting/on").asBoolean());
        assertTrue(saved.at("/spSetting/on").asBoolean());
        assertTrue(saved.at("/thSetting/on").asBoolean());
        assertEquals(30, saved.at("/thSetting/tempMax").asInt());

        assertEquals(TemperatureAndWetSettingActivity.class, click(R.id.setting_temp_wet_tv));
        assertTrue(TemperatureAndWetSettingActivity.currSetting.motionSetting.on);
        assertEquals(PushSettingActivity.class, click(R.id.setting_push_tv));
    }

    @Test
    public void wifiRowsOpenSetupScreens() throws Exception {
        open(node(11, NodeReachable.CLOUD));
        // The QR-code and music rows both open the Wi-Fi list but store different configtype
        // values.
        assertEquals(GetLocalWiFiListActivity.class, click(R.id.setting_qrcode_rl));
        assertEquals("qrcode", NVAppManager.getInstance().getsKVDB().getString("configtype"));
        assertEquals(GetLocalWiFiListActivity.class, click(R.id.setting_musicplayback_rl));
        assertEquals("musicplay", NVAppManager.getInstance().getsKVDB().getString("configtype"));
        assertEquals(ConfigWifiWifiListActivity.class, click(R.id.setting_camera_wifi_rl));

        NVDeviceNode old = node(12, NodeReachable.CLOUD);
        // With no firmware known, the QR-code row shows the firmware message. The camera Wi-Fi row
        // reports the camera as offline, and does so again when its online state is unknown.
        old.currentFirmware = null;
        open(old);
        assertNull(click(R.id.setting_qrcode_rl));
        assertEquals(activity.getString(R.string.nvutils_firmware_no_wifi_config), alertMessage());
        assertNull(click(R.id.setting_camera_wifi_rl));
        assertEquals("The camera is offline.", alertMessage());
        old.online = null;
        open(old);
        assertNull(click(R.id.setting_camera_wifi_rl));
        assertEquals("The camera is offline.", alertMessage());
    }

    @Test
    public void renameRejectedByServerKeepsName() throws Exception {
        open(node(11, NodeReachable.CLOUD));
        giveCameraToBob();
        rename("Porch");
        // After the refusal, the old name stays both on screen and on the camera.
        assertEquals("You are not allowed to do this.", alertMessage());
        assertEquals("Name: Living room", text(R.id.setting_caminfo_textView3));
        assertEquals("Living room", device(11).name);
    }

    @Test
    public void failedMotionSaveTurnsSwitchBack() throws Exception {
        open(node(11, NodeReachable.CLOUD));
        giveCameraToBob();
        activity.findViewById(R.id.setting_localfunc_motion_box1).performClick();
        waitRequest();
        // Motion starts on. The click turns it off, the refusal turns it back on, and the camera's
        // setting stays on.
        assertTrue(checked(R.id.setting_localfunc_motion_box1));
        assertTrue(device(11).functionSetting.at("/motionSetting/on").asBoolean());
        assertEquals("You are not allowed to do this.", alertMessage());
    }
}

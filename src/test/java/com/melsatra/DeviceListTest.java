/*
 * Checks the rows, merged device nodes and the effects of taps, long presses and pulls in the My
 * cameras and Shared tabs of NetViewActivity, against the devices in standIn.data. open stores the
 * activity and list in fields that every helper reads, so it must run first in each test. A
 * finished refresh is detected by the list's last-update label reaching its stamped form. pull
 * clears that label first, so the wait cannot be met by the previous refresh. Adapter position 0
 * holds no device: device rows start at 1, so the count is one more than the number of devices.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.app.NetViewApp;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.manager.NVAppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The camera lists of the main screen: MyCamFragment and FriendCamFragment against the stand-in. */
public class DeviceListTest extends StandInTestBase {
    private NetViewActivity activity;
    private ListView list;

    /** Opens the main screen on the given tab and waits until its list's refresh has ended. */
    void open(int tab, int listId) throws Exception {
        activity = Robolectric.buildActivity(NetViewActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        // The tab switch is processed on the main looper, so the looper is idled before the list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(listId);
        waitForLabel();
    }

    void open() throws Exception {
        open(R.id.tab_mycam, R.id.mycam_listview_id);
    }

    TextView label() {
        // The label is found through the list, not the activity.
        return (TextView) list.findViewById(R.id.ptr_last_updated_tv);
    }

    void waitForLabel() throws Exception {
        // The pattern needs four two-digit groups after "Last update:", so the empty text that
        // pull leaves never matches.
        waitFor(() -> label().getText().toString().matches("Last update: \\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    NVDeviceNode node(int position) {
        return (NVDeviceNode) list.getAdapter().getItem(position);
    }

    /** "name|mark" per device row. */
    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // Starts at 1 because position 0 is not a device row.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = row(i);
            // Each row becomes name and sub-text joined by "|", e.g. "Garden|" for the cloud-only
            // camera, whose sub-text is empty.
            rows.add(((TextView) row.findViewById(R.id.device_item_name_tv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.device_item_sub_tv)).getText());
        }
        return rows;
    }

    View row(int position) {
        // No convertView is passed, so each call builds a fresh view from the adapter's current
        // item.
        return list.getAdapter().getView(position, null, list);
    }

    void pull() throws Exception {
        // Clearing the label makes waitForLabel wait for this pull's refresh, not the old stamp.
        label().setText("");
        long t = SystemClock.uptimeMillis();
        // A down near the top, a move 590 pixels lower and an up there, 100 ms apart, make the
        // pull gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 600, 0));
        waitForLabel();
    }

    @Test
    public void loggedInListsCloudAndLanCamerasAndPullReloads() throws Exception {
        loginAs("alice", "alice123");
        open();
        // Alice's list holds device 11 reachable both ways, cloud-only device 12, and a LAN-only
        // camera shown as 100000000031.
        assertEquals(List.of("Living room|On the local network", "Garden|", "100000000031|On the local network"), rows());
        assertEquals(NodeReachable.BOTH_CLOUD_LOCAL, node(1).reachable);
        assertEquals(NodeReachable.CLOUD, node(2).reachable);
        assertEquals(NodeReachable.LOCAL, node(3).reachable);

        // A name changed in standIn.data is only seen after a pull reloads the list.
        device(12).name = "Backyard";
        pull();
        assertEquals("Backyard|", rows().get(1));
    }

    @Test
    public void cameraOnLanAndCloudIsOneRowUntilItLeavesTheLan() throws Exception {
        loginAs("alice", "alice123");
        open();
        NVDeviceNode merged = node(1);
        // Node 1 merges device 11's cloud record with its LAN sighting: id and server address from
        // the cloud, a loopback address with its lanPort, plus Wi-Fi name and audio flag.
        assertEquals(Long.valueOf(11), merged.deviceID);
        assertEquals(device(11).serverAddr, merged.serverAddr);
        assertEquals("127.0.0.1:" + device(11).lanPort, merged.address);
        assertEquals("HomeNet", merged.wifiSSID);
        assertEquals(Boolean.TRUE, merged.audio);

        // Clearing lanPort takes the device off the LAN; after a pull it stays one row, now
        // cloud-only with no address, and the count stays 4.
        device(11).lanPort = null;
        pull();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(NodeReachable.CLOUD, node(1).reachable);
        assertEquals(null, node(1).address);
    }

    @Test
    public void trialModeListsOnlyLanCamerasAndOffersLoginAndAdd() throws Exception {
        // Without loginAs and in KEY_MODE_LOOK, only LAN cameras are listed, each with its local
        // key.
        NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_LOOK, NetViewApp.app);
        open();
        assertEquals(List.of("100000000011|On the local network", "100000000031|On the local network"), rows());
        assertEquals("key-0031", node(2).localKey);
        // In this mode the nav bar's back and next buttons read Log in and Add.
        TextView left = (TextView) activity.findViewById(R.id.navbar_back_button_tv);
        TextView right = (TextView) activity.findViewById(R.id.navbar_next_button_tv);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("Log in", left.getText().toString());
        assertEquals("Add", right.getText().toString());
    }

    @Test
    public void tapOpensTheScreenOfTheSerialPrefix() throws Exception {
        // The serial decides the screen: device 12 with this serial opens PIRActivity, while
        // device 11 opens the video screen in my-device mode.
        device(12).serial = "200300000012";
        loginAs("alice", "alice123");
        open();
        list.performItemClick(row(2), 2, 2);
        assertStarted(activity, PIRActivity.class);

        list.performItemClick(row(1), 1, 1);
        // getNextStartedActivity takes the intent off the queue, so later checks see only newer
        // starts.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(PhoneVideoActivity.MODE_MY_DEVICE, video.getIntExtra(PhoneVideoActivity.MODE_KEY, 0));
        // The tap also stores the node as the current device and marks it as the user's own.
        assertEquals(Long.valueOf(11), NVAppManager.getInstance().getCurrentDeviceNode().deviceID);
        assertTrue(NVAppManager.getInstance().isMyDeviceNode());
    }

    @Test
    public void longPressDeletesOwnCloudCameraButNotLocalOne() throws Exception {
        loginAs("alice", "alice123");
        open();
        // consumed, so the row's click does not open the camera behind the message
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(3), 3, 3));
        // Position 3 is the LAN-only camera, whose delete is refused with a message.
        assertEquals(activity.getString(R.string.err_local_camera_delete), alertMessage());

        list.getOnItemLongClickListener().onItemLongClick(list, row(2), 2, 2);
        // Confirming deletes device 12 on the server and drops its row: count 3 is position 0 plus
        // two devices.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        synchronized (standIn.data) {
            assertTrue(standIn.data.devices.stream().noneMatch(device -> device.id == 12));
        }
        pull();
        assertEquals(List.of("Living room|On the local network", "100000000031|On the local network"), rows());
    }

    @Test
    public void apiErrorEndsRefreshWithWarning() throws Exception {
        loginAs("alice", "alice123");
        // With all tokens cleared, the stored token is unknown to the server, so the first refresh
        // ends with the invalid-token message; open still sees the label stamped.
        standIn.data.tokens.clear();
        open();
        assertEquals(activity.getString(R.string.api_err_invalid_token), alertMessage());
    }

    @Test
    public void wifiButtonOnOfflineOwnCameraStartsWifiSetup() throws Exception {
        loginAs("alice", "alice123");
        open();
        pull();  // a pull reads the Wi-Fi state
        // Only row 2, device 12, shows the Wi-Fi button; clicking it makes 12 the current device
        // and opens the wifi_config dialog.
        assertEquals(View.GONE, row(1).findViewById(R.id.device_item_wifi_btn).getVisibility());
        View wifi = row(2).findViewById(R.id.device_item_wifi_btn);
        assertEquals(View.VISIBLE, wifi.getVisibility());
        wifi.performClick();
        assertEquals(Long.valueOf(12), NVAppManager.getInstance().getCurrentDeviceNode().deviceID);
        assertEquals(activity.getString(R.string.wifi_config),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sharedTabKeepsItsRowsAcrossTabs() throws Exception {
        loginAs("alice", "alice123");
        // The static flag is set before the activity exists, so it is already set when the Shared
        // tab first shows.
        FriendCamFragment.needRefresh = true;
        open(R.id.tab_share, R.id.myview_listview_id);
        activity.findViewById(R.id.tab_mycam).performClick();
        activity.findViewById(R.id.tab_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up again after switching back, and its rows must still be there
        // without waiting for another refresh.
        list = (ListView) activity.findViewById(R.id.myview_listview_id);
        assertTrue(list.isShown());
        assertEquals(List.of("Hall|Shared by bob"), rows());
    }

    @Test
    public void addDeviceIconAndButtonStartAddingByMode() throws Exception {
        loginAs("alice", "alice123");
        open();
        // In login mode the add button starts AddCameraStep0Activity; in KEY_MODE_LOOK the add
        // icon starts AddCameraStep1Activity with 13 in the "key add mode" extra.
        activity.findViewById(R.id.add_device_btn).performClick();
        assertStarted(activity, AddCameraStep0Activity.class);
        NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_LOOK, activity);
        activity.findViewById(R.id.add_device_icon).performClick();
        Intent step1 = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCameraStep1Activity.class.getName(), step1.getComponent().getClassName());
        assertEquals(13, step1.getIntExtra("key add mode", 0));
    }

    @Test
    public void sharedListOpensByPrefixAndLongPressDropsTheShare() throws Exception {
        loginAs("alice", "alice123");
        open(R.id.tab_share, R.id.myview_listview_id);
        assertEquals(List.of("Hall|Shared by bob"), rows());
        list.performItemClick(row(1), 1, 1);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneVideoActivity.class.getName(), video.getComponent().getClassName());
        // A shared camera opens the video screen in share mode and is not marked as the user's
        // own.
        assertEquals(PhoneVideoActivity.MODE_SHARE_DEVICE, video.getIntExtra(PhoneVideoActivity.MODE_KEY, 0));
        assertFalse(NVAppManager.getInstance().isMyDeviceNode());

        // After a pull, the new serial sends the same row to WeatherStationActivity.
        device(21).serial = "200001000021";
        pull();
        list.performItemClick(row(1), 1, 1);
        assertStarted(activity, WeatherStationActivity.class);

        // A long press on a shared row drops the share rather than the device: only position 0
        // remains and device 21's sharedWith becomes empty.
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of(), device(21).sharedWith);
    }
}

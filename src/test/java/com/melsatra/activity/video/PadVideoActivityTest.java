/*
 * Opens the tablet screen PadVideoActivity through NetViewActivity under a large landscape
 * configuration, in which NetViewActivity starts the pad screen and finishes, and checks it
 * against the StandIn server. The tests cover the pager of own and shared camera lists with its
 * radio tabs, tapping a camera to play it, the sliding menu and settings panels, switching between
 * replay and live, and the login page shown when logged out. Frames are told apart by colour
 * through from(), and rows are found by building each list row's view and reading its name.
 */
package com.melsatra.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.NetViewActivity;
import com.melsatra.ReplayTimeActivity;
import com.melsatra.StandInTestBase;
import com.melsatra.activity.account.AccountActivity;
import com.melsatra.activity.account.LoginNewActivity;
import com.melsatra.activity.account.RegisterNewActivity;
import com.melsatra.android.service.BackService;
import com.melsatra.animation.CubeTransformer;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.fragment.LoginOrRegFragment;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

/** The pad screen, opened as the launcher opens it on a tablet. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadVideoActivityTest extends StandInTestBase {
    /**
     * Set by open() and used by every helper below.
     */
    private PadVideoActivity pad;

    /**
     * Robolectric answers bindService for BackService with the binder from a real instance's
     * onBind, so the pad screen gets a working connection; the current device is cleared so no
     * camera from an earlier test is preselected.
     */
    @Before
    public void bindBackService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class),
                Robolectric.setupService(BackService.class).onBind(null));
        NVAppManager.getInstance().setCurrentDeviceNode(null, false);
        FriendCamFragment.needRefresh = true; // as in a fresh start of the app
    }

    /**
     * NetViewActivity must finish at once in this configuration; the pad screen is built from the
     * intent it started.
     */
    private void open() {
        NetViewActivity main = Robolectric.buildActivity(NetViewActivity.class).setup().get();
        assertTrue(main.isFinishing());
        pad = Robolectric.buildActivity(PadVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pagerShowsMyAndSharedCamerasAndFollowsTabs() throws Exception {
        loginAs("alice", "alice123");
        open();
        ViewPager pager = (ViewPager) pad.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Logged in, the pager holds two pages, own cameras then shared cameras, and swaps them
        // with a CubeTransformer, read through the pager's private field.
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof MyCamFragment);
        assertTrue(adapter.getItem(1) instanceof FriendCamFragment);
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof CubeTransformer);
        // Both lists load in the background, so the test waits until Garden is in the own list and
        // Hall in the shared one.
        waitFor(() -> row(R.id.mycam_listview_id, "Garden") > 0 && row(R.id.myview_listview_id, "Hall") > 0);

        // A tab click moves the pager and a pager move checks the tab, so the two stay in step in
        // both directions.
        pad.findViewById(R.id.friendcam_list).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) pad.findViewById(R.id.mycam_list)).isChecked());
    }

    @Test
    public void tappedCameraPlaysWithItsSettings() throws Exception {
        loginAs("alice", "alice123");
        open();
        tap(R.id.mycam_listview_id, "Living room");
        waitFor(() -> from(11));
        // The live/replay choice is visible for an own camera and INVISIBLE for the shared one
        // below.
        assertEquals(View.VISIBLE, pad.findViewById(R.id.radio_group_live_replay).getVisibility());
        // tapped just after a frame, the offline camera opens with its name and an empty player, not the
        // last camera's frame
        PhoneVideoActivityTest.nextFrame(pad);
        tap(R.id.mycam_listview_id, "Garden");
        waitFor(() -> "Garden".equals(text(R.id.device_name)));
        Thread.sleep(500);
        settle();
        assertNull(PhoneVideoActivityTest.frame(pad));

        pad.findViewById(R.id.friendcam_list).performClick();
        tap(R.id.myview_listview_id, "Hall");
        waitFor(() -> from(21));
        assertEquals("Hall", text(R.id.device_name));
        // The camera info line ends with the shared camera's name.
        assertTrue(text(R.id.setting_caminfo_textView3).endsWith("Hall"));
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.radio_group_live_replay).getVisibility());
    }

    @Test
    public void boxesSlideTheMenusAndSettingsBackClosesIt() {
        open();
        View body = pad.findViewById(R.id.view_body);
        View more = pad.findViewById(R.id.more_fragment);
        View settings = pad.findViewById(R.id.camra_seting);
        // more_cb shows the menu and shifts the body right by the menu's width; setting_tv_cb
        // hides the menu and shifts the body left by the settings panel's width; the panel's back
        // button returns the body to 0 and hides the panel.
        pad.findViewById(R.id.more_cb).performClick();
        // settle advances one second of looper time so the slide has run before widths and offsets
        // are read.
        settle();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(more.getWidth() > 0);
        assertEquals(more.getWidth(), body.getTranslationX(), 0);

        pad.findViewById(R.id.setting_tv_cb).performClick();
        settle();
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.INVISIBLE, more.getVisibility());
        assertEquals(-settings.getWidth(), body.getTranslationX(), 0);

        settings.findViewById(R.id.navbar_back_button_tv).performClick();
        settle();
        assertEquals(0, body.getTranslationX(), 0);
        assertEquals(View.INVISIBLE, settings.getVisibility());
    }

    @Test
    public void replayRadioPlaysThePickedWindowAndLiveReturns() throws Exception {
        loginAs("alice", "alice123");
        open();
        tap(R.id.mycam_listview_id, "Living room");
        View record = pad.findViewById(R.id.record_cb);
        // Waits until camera 11's frames show and the record control is enabled before asking for
        // replay.
        waitFor(() -> from(11) && record.isEnabled());
        pad.findViewById(R.id.replay).performClick();
        // The replay radio asks ReplayTimeActivity for a time window, with request code 2.
        ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
        assertEquals(ReplayTimeActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.requestCode);
        // The window runs from three hours ago to 30 days after that start, and is handed back as
        // RESULT_OK with stime and etime extras.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -3);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_YEAR, 30);
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("stime", start).putExtra("etime", end));
        // After the window is given, the player's task type becomes 2 while camera 11's frames
        // still show; Live turns it back to 1, with recording enabled again.
        waitFor(() -> pad.video.getCurrTaskType() == 2 && from(11));
        pad.findViewById(R.id.live).performClick();
        waitFor(() -> pad.video.getCurrTaskType() == 1 && record.isEnabled() && from(11));
    }

    @Test
    public void loginPageOpensAccountScreens() {
        open();
        ViewPager pager = (ViewPager) pad.findViewById(R.id.view_pager);
        // Without login, page 1 is the login-or-register page and the shared tab is GONE.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof LoginOrRegFragment);
        assertEquals(View.GONE, pad.findViewById(R.id.friendcam_list).getVisibility());
        pager.setCurrentItem(1);
        // Runs the main looper so the page switch has taken place before its buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        int[] buttons = { R.id.to_login, R.id.to_reqister };
        Class<?>[] screens = { LoginNewActivity.class, RegisterNewActivity.class };
        // Each button starts AccountActivity, which in turn starts the login or register screen
        // and finishes itself.
        for (int i = 0; i < 2; i++) {
            pad.findViewById(buttons[i]).performClick();
            Intent account = shadowOf(pad).getNextStartedActivity();
            assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
            AccountActivity opened = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
            assertStarted(opened, screens[i]);
            assertTrue(opened.isFinishing());
        }
    }

    /** The list position of the row showing the name, or -1. */
    private int row(int listId, String name) {
        // The search starts at position 1, so position 0 is skipped; each row's view is built
        // fresh through the adapter to read its name.
        ListView list = (ListView) pad.findViewById(listId);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.device_item_name_tv)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private void tap(int listId, String name) throws Exception {
        // Waits for the row because the lists load in the background, then clicks it with a
        // freshly built row view at that position.
        waitFor(() -> row(listId, name) > 0);
        ListView list = (ListView) pad.findViewById(listId);
        int i = row(listId, name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Whether the player shows a frame in the colour the stand-in paints that camera's frames. */
    private boolean from(long deviceId) {
        // No frame yet counts as no match.
        Bitmap frame = PhoneVideoActivityTest.frame(pad);
        if (frame == null) {
            return false;
        }
        // The hue is deviceId * 0.37 modulo 1, times 360, at saturation 0.6 and value 0.5: camera
        // 11 gives 4.07, so about 25 degrees, and camera 21 gives 7.77, so about 277 degrees.
        int want = Color.HSVToColor(new float[] { deviceId * 0.37f % 1 * 360, 0.6f, 0.5f });
        // The pixel is read two columns in and three rows up from the bottom; a summed channel
        // difference under 30 allows small colour changes between the painted frame and the one
        // shown.
        int got = frame.getPixel(2, frame.getHeight() - 3);
        return Math.abs(Color.red(want) - Color.red(got)) + Math.abs(Color.green(want) - Color.green(got))
                + Math.abs(Color.blue(want) - Color.blue(got)) < 30;
    }

    private String text(int id) {
        return ((TextView) pad.findViewById(id)).getText().toString();
    }

    private static void settle() {
        // Advances the main looper's clock by one second, running every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

package com.melsatra.android.media.player.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.Calendar;

/**
 * Base of the video screens: knows their player fragment, starts replay with the window that
 * ReplayTimeActivity returns (request code 2, extras "stime"/"etime" Calendars), releases the
 * player while the screen is paused and plays again what played (live or replay) when it comes back.
 */
public class BaseCamFragmentActivity extends FragmentActivity {
    protected CamPlayFragment currCamPlayFragment;
    private boolean paused;

    public void setCurrCamPlayFragment(CamPlayFragment fragment) {
        currCamPlayFragment = fragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currCamPlayFragment != null) {
            currCamPlayFragment.releaseVideo();
            paused = true;
        }
    }

    /** A replay started by onActivityResult keeps playing. */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            currCamPlayFragment.resumePlay();
        }
        paused = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Calendar start = (Calendar) data.getSerializableExtra("stime");
            Calendar end = (Calendar) data.getSerializableExtra("etime");
            currCamPlayFragment.replayPlay(start.getTimeInMillis(), end.getTimeInMillis());
            paused = false;
        }
    }
}

package com.melsatra.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

/**
 * The landscape control bar over the video (fragment camra_player_control): the *_cb1 buttons,
 * hidden a while after the last touch.
 */
public class VideoControlFragment extends Fragment {
    private CheckBox flipCB, lightCB, babyCB, aduioCB, captureCB, recordCB, talkCB;

    public CheckBox getFlipCB() {
        return flipCB;
    }

    public CheckBox getLightCB() {
        return lightCB;
    }

    public CheckBox getBabyCB() {
        return babyCB;
    }

    public CheckBox getAduioCB() {
        return aduioCB;
    }

    public CheckBox getCaptureCB() {
        return captureCB;
    }

    public CheckBox getRecordCB() {
        return recordCB;
    }

    public CheckBox getTalkCB() {
        return talkCB;
    }

    /** Shows or hides the bar (View.VISIBLE, INVISIBLE or GONE). */
    public void setVisibility(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    /** Shows the bar and hides it again after delayMillis. */
    public void startHiddenTask(Activity activity, long delayMillis) {
        throw new UnsupportedOperationException("area E");
    }

    public void stopHiddenTask() {
        throw new UnsupportedOperationException("area E");
    }

    /** Copies the checked and enabled state of the screen's buttons onto the bar's buttons. */
    public void updateFragmentButtonView(Activity activity, int romVer, CheckBox captureCB, CheckBox talkCB,
            CheckBox recordCB, CheckBox flipCB, CheckBox lightCB, CheckBox babyCB, CheckBox aduioCB) {
        throw new UnsupportedOperationException("area E");
    }
}

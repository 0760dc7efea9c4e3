package com.melsatra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.awox.camlight.R;

/**
 * The landscape control bar over the video (fragment camra_player_control): the *_cb1 buttons,
 * hidden a while after the last touch.
 */
public class VideoControlFragment extends Fragment {
    private CheckBox flipCB, lightCB, babyCB, aduioCB, captureCB, recordCB, talkCB;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_control_fragment, container, false);
        flipCB = (CheckBox) view.findViewById(R.id.flip_cb1);
        lightCB = (CheckBox) view.findViewById(R.id.light_cb1);
        babyCB = (CheckBox) view.findViewById(R.id.baby_cb1);
        aduioCB = (CheckBox) view.findViewById(R.id.aduio_cb1);
        captureCB = (CheckBox) view.findViewById(R.id.capture_cb1);
        recordCB = (CheckBox) view.findViewById(R.id.record_cb1);
        talkCB = (CheckBox) view.findViewById(R.id.talk_cb1);
        return view;
    }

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
        setVisibility(View.VISIBLE);
        getView().removeCallbacks(hide);
        getView().postDelayed(hide, delayMillis);
    }

    /** Hides the bar now. */
    public void stopHiddenTask() {
        getView().removeCallbacks(hide);
        setVisibility(View.GONE);
    }

    /**
     * Copies the checked and enabled state of the screen's buttons onto the bar's buttons; talk,
     * flip, light and audio stay disabled while the firmware is unknown (romVer 0).
     */
    public void updateFragmentButtonView(Activity activity, int romVer, CheckBox captureCB, CheckBox talkCB,
            CheckBox recordCB, CheckBox flipCB, CheckBox lightCB, CheckBox babyCB, CheckBox aduioCB) {
        copy(captureCB, this.captureCB, true);
        copy(talkCB, this.talkCB, romVer > 0);
        copy(recordCB, this.recordCB, true);
        copy(flipCB, this.flipCB, romVer > 0);
        copy(lightCB, this.lightCB, romVer > 0);
        copy(babyCB, this.babyCB, true);
        copy(aduioCB, this.aduioCB, romVer > 0);
    }

    private static void copy(CheckBox from, CheckBox to, boolean allowed) {
        to.setChecked(from.isChecked());
        to.setEnabled(allowed && from.isEnabled());
    }
}

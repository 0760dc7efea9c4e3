package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.awox.camlight.R;

/**
 * First step of adding a camera: get it ready, then enter its serial number.
 */
public class AddCameraStep0Activity extends AddCameraStepActivity {

    /** Opens the serial number entry in the given mode; finishCaller closes activity. */
    public static void addNetViewCamera(int mode, Activity activity, boolean finishCaller) {
        Intent intent = new Intent(activity, AddCameraStep1Activity.class);
        intent.putExtra("key add mode", mode);
        activity.startActivity(intent);
        if (finishCaller) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageText.setText(R.string.addcam_step0_msg);
        inputText.setVisibility(View.GONE);
    }

    @Override
    protected void onNext() {
        addNetViewCamera(12, this, true);
    }
}

/*
 * Shared screen of the add-camera steps. It sets the common layout with the navigation bar titled
 * for adding a camera and looks up the message and input views; subclasses fill these in after
 * calling super.onCreate.
 */
package com.melsatra;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.awox.camlight.R;

/**
 * The add-camera steps' screen: a message and an input.
 */
abstract class AddCameraStepActivity extends NavBarActivity {

    protected TextView messageText;
    protected EditText inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcam_step_layout, R.string.label_add_camera);
        messageText = (TextView) findViewById(R.id.addcam_msg_tv);
        inputText = (EditText) findViewById(R.id.addcam_input_et);
    }
}

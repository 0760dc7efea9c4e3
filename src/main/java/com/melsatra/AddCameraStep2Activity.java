/*
 * Last step of adding a camera. It shows the serial number and firmware passed as extras, prefills
 * the name field and relabels the next button as done. Pressing it sends the device id and the
 * trimmed name to the cloud through registManager. The manager's callbacks show a spinner while
 * the request runs, then either flag the camera list for refresh and close, or show the error.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.misc.WarningDialog;

/**
 * Registers a looked-up camera to the user under the name typed here; the camera list then
 * refreshes.
 */
public class AddCameraStep2Activity extends AddCameraStepActivity {

    /**
     * Made in onCreate, then shown and dismissed only by registManager's callbacks.
     */
    private ProgressDialog pd;

    /** Opens this step in place of activity. */
    public static void goToAddCameraStep2Activity(Activity activity, String deviceID,
            String serialNumber, String deviceName, String firmware) {
        Intent intent = new Intent(activity, AddCameraStep2Activity.class);
        intent.putExtra("deviceID", deviceID);
        intent.putExtra("serialNumber", serialNumber);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("firmware", firmware);
        activity.startActivity(intent);
        // The caller is closed, so back from this step does not return to the previous screen.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pd = NVBusinessUtilA.getProgressDialogWithMessage(null, this);
        Intent intent = getIntent();
        // The message has two lines: the id prefix with the serial number, then the firmware
        // prefix, a space and the version.
        messageText.setText(getString(R.string.setting_caminfo_id_pre) + intent.getStringExtra("serialNumber")
                + "\n" + getString(R.string.addCamstep4_firmware_version_pre) + " " + intent.getStringExtra("firmware"));
        inputText.setText(intent.getStringExtra("deviceName"));
        ((TextView) findViewById(R.id.navbar_next_button_tv)).setText(R.string.navbar_button_done_str);
    }

    @Override
    protected void onNext() {
        // The device id travels as a string extra and is parsed here; text that is not a decimal
        // number makes Long.valueOf throw NumberFormatException.
        registManager.asyncRegistDeviceToUser(Long.valueOf(getIntent().getStringExtra("deviceID")),
                inputText.getText().toString().trim());
    }

    /**
     * Built when the activity is constructed, before onCreate; its callbacks use pd, which is set
     * by the time onNext can start a request.
     */
    private final NVDeviceRegistManager registManager = new NVDeviceRegistManager() {
        @Override
        public void onUIStartRquets() {
            pd.show();
        }

        @Override
        public void onUIRegistDeviceToUserScuess() {
            // The spinner cannot be cancelled by the user, so each outcome has to dismiss it.
            pd.dismiss();
            // Set before finish so the camera list finds the flag when it is shown again.
            MyCamFragment.needRefresh = true;
            finish();
        }

        @Override
        public void onUIGetDeviceInfoScuess(NVRestAPIGetDeviceOpenInfoResponse resInfo, String deviceID) {
        }

        @Override
        public void onUIRqeustError(NVAPIException e) {
            pd.dismiss();
            new WarningDialog(AddCameraStep2Activity.this, e).show();
        }
    };
}

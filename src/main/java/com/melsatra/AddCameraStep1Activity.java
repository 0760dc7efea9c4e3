package com.melsatra;

import android.os.Bundle;

import com.awox.camlight.R;
import com.melsatra.android.common.NVBusinessUtilA;

/**
 * Entry of the camera's serial number, then its Wi-Fi setup by QR code.
 */
public class AddCameraStep1Activity extends AddCameraStepActivity {

    /** From the extra "key add mode": 13 is trial mode, nothing is registered. */
    public static int mode;
    public static String serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("key add mode", 12);
        messageText.setText(R.string.addcam_step1_msg);
        inputText.setHint(R.string.addcam_serial_hint);
    }

    @Override
    protected void onNext() {
        String code = inputText.getText().toString().trim();
        int errorCode = NVBusinessUtilA.validateCameraID(code);
        if (errorCode != 0) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(
                    NVBusinessUtilA.getMessageByUtilCode(errorCode, this), this).show();
            return;
        }
        serialNumber = code;
        QRCodeConfigWifiGuideActivity.needGetDeviceInfo = true;
        GetLocalWiFiListActivity.qrcodeConfigWifi(this);
        finish();
    }
}

package com.melsatra;

import android.app.Activity;

/**
 * Registers a looked-up camera to the user.
 */
public class AddCameraStep2Activity extends PlainActivity {

    public static void goToAddCameraStep2Activity(Activity activity, String deviceID,
            String serialNumber, String deviceName, String firmware) {
        throw new UnsupportedOperationException("area G");
    }
}

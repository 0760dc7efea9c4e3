package com.melsatra;

import android.app.Activity;

/**
 * First step of adding a camera.
 */
public class AddCameraStep0Activity extends PlainActivity {

    public static void addNetViewCamera(int mode, Activity activity, boolean flag) {
        throw new UnsupportedOperationException("area G");
    }
}

package com.melsatra;

/**
 * Entry of the camera's serial number.
 */
public class AddCameraStep1Activity extends PlainActivity {

    /** From the extra "key add mode". */
    public static int mode;
    public static String serialNumber;
}

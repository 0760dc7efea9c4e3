package com.melsatra;

public class MySmartDeviceSettingActivity extends PlainActivity {
    /** True when opened from the own camera list, false from the shared list. */
    public static boolean invokeFromMycameraList;
}

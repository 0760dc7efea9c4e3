package com.melsatra;

import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

public class TemperatureAndWetSettingActivity extends PlainActivity {
    /** The camera's function setting, handed in by the settings screen before it opens this one. */
    public static NVDeviceFunctionSetting currSetting;
}

package com.melsatra.common.webapi.pojo.device.function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The device's alarm functions: motion, sound (SP) and temperature/humidity (TH).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceFunctionSetting {
    public NVDeviceFunctionSettingMotion motionSetting;
    public NVDeviceFunctionSettingSP spSetting;
    public NVDeviceFunctionSettingTH thSetting;
}

package com.melsatra.common.webapi.pojo.device.function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Alarm when temperature (degrees C) or humidity (%) leaves [min, max].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceFunctionSettingTH {
    public Boolean on;
    public Integer tempMin;
    public Integer tempMax;
    public Integer humiMin;
    public Integer humiMax;
}

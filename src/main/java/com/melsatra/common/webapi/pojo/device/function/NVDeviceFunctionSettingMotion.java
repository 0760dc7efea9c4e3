/*
 * Motion alarm switch. on is boxed, so an absent key leaves it null.
 */
package com.melsatra.common.webapi.pojo.device.function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceFunctionSettingMotion {
    public Boolean on;
}

/*
 * Reply carrying a device's alarm functions, in the shape the update request sends.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceFunctionSettingResponse {
    public NVDeviceFunctionSetting functionSetting;
}

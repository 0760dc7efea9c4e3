/*
 * Writes a device's alarm functions, using the same NVDeviceFunctionSetting shape that
 * NVRestAPIGetDeviceFunctionSettingResponse returns.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateDeviceFunctionSettingRequest {
    public Long deviceID;
    public NVDeviceFunctionSetting functionSetting;

    /**
     * The package-private empty form is for Jackson when it reads this body.
     */
    NVRestAPIUpdateDeviceFunctionSettingRequest() {
    }

    public NVRestAPIUpdateDeviceFunctionSettingRequest(Long deviceID, NVDeviceFunctionSetting functionSetting) {
        this.deviceID = deviceID;
        this.functionSetting = functionSetting;
    }
}

/*
 * Names the device whose live info is wanted. NVDeviceConfigManager sends one on each poll.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceLiveinfoRequest {
    public Long deviceID;

    public NVRestAPIGetDeviceLiveinfoRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}

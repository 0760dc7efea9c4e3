package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Names the device to unbind from its owner, or whose share with the caller ends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIDeleteDeviceRequest {
    public Long deviceID;

    NVRestAPIDeleteDeviceRequest() {
    }

    public NVRestAPIDeleteDeviceRequest(Long deviceID) {
        this.deviceID = deviceID;
    }
}

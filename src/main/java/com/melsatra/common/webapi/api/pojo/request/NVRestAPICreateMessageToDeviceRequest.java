package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message the cloud hands on to the device; message is the text the device reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateMessageToDeviceRequest {
    public Long deviceID;
    public String message;

    NVRestAPICreateMessageToDeviceRequest() {
    }

    public NVRestAPICreateMessageToDeviceRequest(Long deviceID, String message) {
        this.deviceID = deviceID;
        this.message = message;
    }
}

/*
 * Renames a device: deviceName becomes the name shown for deviceID.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIUpdateDeviceNameRequest {
    public Long deviceID;
    public String deviceName;

    /**
     * The empty form lets Jackson build the request from JSON.
     */
    NVRestAPIUpdateDeviceNameRequest() {
    }

    public NVRestAPIUpdateDeviceNameRequest(Long deviceID, String deviceName) {
        this.deviceID = deviceID;
        this.deviceName = deviceName;
    }
}

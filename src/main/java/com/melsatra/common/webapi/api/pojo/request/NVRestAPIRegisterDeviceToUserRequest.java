/*
 * Asks to add the device with deviceID under the display name deviceName.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIRegisterDeviceToUserRequest {
    public Long deviceID;
    public String deviceName;

    /**
     * The package-private empty form lets Jackson build it from JSON when reading.
     */
    NVRestAPIRegisterDeviceToUserRequest() {
    }

    public NVRestAPIRegisterDeviceToUserRequest(Long deviceID, String deviceName) {
        this.deviceID = deviceID;
        this.deviceName = deviceName;
    }
}

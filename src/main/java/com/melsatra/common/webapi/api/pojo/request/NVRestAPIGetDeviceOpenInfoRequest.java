/*
 * Looks a device up by serial number alone. The reply gives its deviceID and current firmware.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceOpenInfoRequest {
    public String serialNumber;

    /**
     * The empty form lets Jackson build this from JSON.
     */
    NVRestAPIGetDeviceOpenInfoRequest() {
    }

    public NVRestAPIGetDeviceOpenInfoRequest(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}

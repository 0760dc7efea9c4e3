package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What anyone may learn about a device from its serial number (before adding it).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceOpenInfoResponse {
    public Long deviceID;
    public String currentFirmware;
}

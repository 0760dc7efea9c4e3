package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Whether the signed-in user gets pushes from the device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDevicePNSSettingResponse {
    public Boolean on;
}

package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Stops pushes to this install (udid) for the signed-in user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIDeleteUserPNSInfoRequest {
    public String udid;
}

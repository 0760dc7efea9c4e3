package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melsatra.common.webapi.pojo.user.NVUserPNSInfo;

/**
 * Registers this install for pushes to the signed-in user; clientVersion reads "name(code)".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserPNSInfoRequest {
    public NVUserPNSInfo userPNSInfo;
    public String clientVersion;
}

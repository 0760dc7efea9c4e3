package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The newest published version of this client.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetClientUpdateResponse {
    public NVClientVersion clientVersion;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NVClientVersion {
        /** Compared with the installed versionCode. */
        public int vcode;
    }
}

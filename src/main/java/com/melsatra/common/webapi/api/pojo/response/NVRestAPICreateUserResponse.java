package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user and a fresh token; expires is epoch milliseconds. Also the answer to sign-in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserResponse {
    public Long userid;
    public String token;
    public Long expires;
}

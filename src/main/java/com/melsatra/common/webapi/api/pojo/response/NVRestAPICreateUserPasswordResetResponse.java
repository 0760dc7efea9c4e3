package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * emailMask shows where the mail went (e.g. "j***@example.com"); next is the epoch millisecond
 * from which another reset may be asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserPasswordResetResponse {
    public String emailMask;
    public long next;
}

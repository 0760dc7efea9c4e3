/*
 * Request body that carries the single account name used to ask for a password reset.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserPasswordResetRequest {
    public String name;

    public NVRestAPICreateUserPasswordResetRequest(String name) {
        this.name = name;
    }
}

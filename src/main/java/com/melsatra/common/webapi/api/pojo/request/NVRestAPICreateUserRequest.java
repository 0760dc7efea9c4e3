/*
 * Request body for creating an account. Jackson writes its five public fields as JSON under the
 * same names.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Registration; passhash is the MD5 of the password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserRequest {
    public String username;
    public String passhash;
    public String email;
    public String udid;
    public String locale;

    /**
     * This is the only constructor, so every field is set at once. passhash must already be
     * hashed; nothing here hashes it.
     */
    public NVRestAPICreateUserRequest(String username, String passhash, String email, String udid, String locale) {
        this.username = username;
        this.passhash = passhash;
        this.email = email;
        this.udid = udid;
        this.locale = locale;
    }
}

/*
 * Sign-in request body. Its answer is an NVRestAPICreateUserResponse carrying a fresh token.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Sign in: name and MD5 password hash.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPICreateUserTokenRequest {
    public String name;
    public String passhash;
    public String udid;
    public String locale;

    /**
     * passhash must be hashed before it is passed in, because the constructor stores it as given.
     */
    public NVRestAPICreateUserTokenRequest(String name, String passhash, String udid, String locale) {
        this.name = name;
        this.passhash = passhash;
        this.udid = udid;
        this.locale = locale;
    }
}

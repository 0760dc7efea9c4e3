/*
 * Session token that NVClientKeyManager keeps as JSON and reads back through the empty
 * constructor.
 */
package com.melsatra.common.webapi.pojo.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * expires is epoch milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVUserToken {
    public String token;
    public Long userid;
    public Long expires;

    NVUserToken() {
    }

    /**
     * The app builds a token with this constructor. All three values are boxed and may be null.
     */
    public NVUserToken(String token, Long userid, Long expires) {
        this.token = token;
        this.userid = userid;
        this.expires = expires;
    }
}

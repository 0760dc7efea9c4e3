/*
 * Credential that NVClientKeyManager stores as JSON. Field names become the JSON keys, so userID
 * here is not the same key as userid in NVUserToken.
 */
package com.melsatra.common.webapi.pojo.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user; passhash is the MD5 of the password.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVUserCredential {
    public Long userID;
    public String username;
    public String passhash;
    public String email;

    /**
     * The public empty form lets Jackson rebuild the credential in
     * NVClientKeyManager.loadUserCredential.
     */
    public NVUserCredential() {
    }

    public NVUserCredential(Long userID, String username, String passhash, String email) {
        this.userID = userID;
        this.username = username;
        this.passhash = passhash;
        this.email = email;
    }
}

/*
 * A Jackson bean that holds a password string plus salt and IV byte arrays; unknown JSON
 * properties are skipped when reading.
 */
package com.melsatra.common.production.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The AES parameters of a device info file's records.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfoFileCryptoParams {
    private String password;
    private byte[] salt;
    private byte[] iv;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The getters and setters hand over the stored arrays themselves, so a caller that changes one
     * also changes this object.
     */
    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public byte[] getIV() {
        return iv;
    }

    public void setIV(byte[] iv) {
        this.iv = iv;
    }
}

package com.melsatra.common.production.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;
import com.netview.util.crypto.RSADecrypt;
import com.netview.util.crypto.RSAEncrypt;

import java.io.IOException;

/**
 * Header line of a device info file. The AES parameters travel as their JSON, RSA-encrypted with
 * the key named by keyName.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfoFileHeaderV1 {
    public String  version;
    public String  createTime;
    public String  keyName;
    public boolean isPrivateKey;
    /** RSA-encrypted JSON of the crypto params (Base64 in the file). */
    public byte[]  encryptedCryptoParams;

    public void setCryptoParams(DeviceInfoFileCryptoParams params, RSAEncrypt rsaEncrypt)
            throws JsonProcessingException {
        encryptedCryptoParams = rsaEncrypt.encrypt(NVObjectMapperFactory.getObjectMapper().writeValueAsBytes(params));
    }

    /** Null when there are no params or they do not decrypt. */
    public DeviceInfoFileCryptoParams getCryptoParams(RSADecrypt rsaDecrypt) throws IOException {
        if (encryptedCryptoParams == null) {
            return null;
        }
        byte[] json = rsaDecrypt.decrypt(encryptedCryptoParams);
        if (json == null) {
            return null;
        }
        return NVObjectMapperFactory.getObjectMapper().readValue(json, DeviceInfoFileCryptoParams.class);
    }
}

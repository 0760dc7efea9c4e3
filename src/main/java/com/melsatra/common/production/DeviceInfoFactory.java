/*
 * Turns an object into one text line and back. The object is written to JSON bytes by the shared
 * object mapper, AES-encrypted, then Base64-encoded, and getInstance undoes those steps in reverse
 * order. Both methods return null rather than throwing when given a null input or on a JSON
 * failure, so callers cannot tell missing input from bad data.
 */
package com.melsatra.common.production;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.netview.util.crypto.AESDecrypt;
import com.netview.util.crypto.AESEncrypt;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class DeviceInfoFactory {

    public static <T> T getInstance (String encryptedStr, AESDecrypt decrypt, Class<T> valueType) {
        T result = null;
        
        // A null string or decryptor returns null before any decoding is done.
        if (encryptedStr == null || decrypt == null) {
            return result;
        }
        
        byte[] buf = Base64.decodeBase64(encryptedStr);
        buf = decrypt.decrypt(buf);
        try {
            // A parse failure is printed and null is returned, the same result as null input.
            result = NVObjectMapperFactory .getObjectMapper().readValue(buf, valueType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        return result;
    }
    
    public static String getEncryptedString (Object obj, AESEncrypt encrypt) {
        String result = null;
        
        // A null object or encryptor gives null, which write in DeviceInfoFileHandler treats as a
        // failed line.
        if (obj == null || encrypt == null) {
            return result;
        }
        
        try {
            byte[] buf = NVObjectMapperFactory.getObjectMapper().writeValueAsBytes(obj);
            buf = encrypt.encrypt(buf);
            // Base64 output contains no line breaks, so each record fits on one line of the file.
            result = Base64.encodeBase64String(buf);
            
            
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        
        
        return result;
    }
    
    
}

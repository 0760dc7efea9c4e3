// Stand-in for netview's crypto utility library: RSA decryption with a public or private key.
package com.netview.util.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

public class RSADecrypt {

    private final Key key;

    private RSADecrypt(Key key) {
        this.key = key;
    }

    /** isPrivate tells which half key is; the cipher takes either. */
    public static RSADecrypt getInstance(Key key, boolean isPrivate) {
        return new RSADecrypt(key);
    }

    /** Null when the data does not decrypt with this key. */
    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    static byte[] run(int mode, Key key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}

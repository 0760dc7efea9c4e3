// Stand-in for netview's crypto utility library: RSA encryption with a public or private key.
package com.netview.util.crypto;

import java.security.Key;

import javax.crypto.Cipher;

public class RSAEncrypt {

    private final Key key;

    private RSAEncrypt(Key key) {
        this.key = key;
    }

    /** isPrivate tells which half key is; the cipher takes either. */
    public static RSAEncrypt getInstance(Key key, boolean isPrivate) {
        return new RSAEncrypt(key);
    }

    /** Null when the key cannot encrypt the data (no key, or data longer than the key allows). */
    public byte[] encrypt(byte[] data) {
        return RSADecrypt.run(Cipher.ENCRYPT_MODE, key, data);
    }
}

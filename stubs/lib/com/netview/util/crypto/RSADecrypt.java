// Stand-in for netview's crypto utility library: RSA decryption with a public or private key.
package com.netview.util.crypto;

import java.security.Key;

public class RSADecrypt {

    private final Key key;
    private final boolean isPrivate;

    private RSADecrypt(Key key, boolean isPrivate) {
        this.key = key;
        this.isPrivate = isPrivate;
    }

    public static RSADecrypt getInstance(Key key, boolean isPrivate) {
        return new RSADecrypt(key, isPrivate);
    }

    public byte[] decrypt(byte[] data) {
        throw new UnsupportedOperationException("area H");
    }
}

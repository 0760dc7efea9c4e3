// Stand-in for netview's crypto utility library: RSA encryption with a public or private key.
package com.netview.util.crypto;

import java.security.Key;

public class RSAEncrypt {

    private final Key key;
    private final boolean isPrivate;

    private RSAEncrypt(Key key, boolean isPrivate) {
        this.key = key;
        this.isPrivate = isPrivate;
    }

    public static RSAEncrypt getInstance(Key key, boolean isPrivate) {
        return new RSAEncrypt(key, isPrivate);
    }

    public byte[] encrypt(byte[] data) {
        throw new UnsupportedOperationException("area H");
    }
}

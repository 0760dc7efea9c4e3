// Stand-in for netview's crypto utility library: AES encryption with a fresh password, salt and
// IV.
package com.netview.util.crypto;

public class AESEncrypt {

    private String password;
    private byte[] salt;
    private byte[] iv;

    /** A new encrypter with a freshly generated password, salt and IV. */
    public static AESEncrypt getInstance() {
        throw new UnsupportedOperationException("area H");
    }

    public String getPassword() {
        return password;
    }

    public byte[] getSlat() {
        return salt;
    }

    public byte[] getIV() {
        return iv;
    }

    public byte[] encrypt(byte[] data) {
        throw new UnsupportedOperationException("area H");
    }
}

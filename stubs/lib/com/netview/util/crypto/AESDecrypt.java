// Stand-in for netview's crypto utility library: AES decryption with the password, salt and IV
// the encrypter used.
package com.netview.util.crypto;

public class AESDecrypt {

    public static AESDecrypt getInstance(String password, byte[] salt, byte[] iv) {
        throw new UnsupportedOperationException("area H");
    }

    public byte[] decrypt(byte[] data) {
        throw new UnsupportedOperationException("area H");
    }
}

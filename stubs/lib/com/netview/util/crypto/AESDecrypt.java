// Stand-in for netview's crypto utility library: AES decryption with the password, salt and IV
// the encrypter used.
package com.netview.util.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class AESDecrypt {

    private final Cipher cipher;

    private AESDecrypt(Cipher cipher) {
        this.cipher = cipher;
    }

    /** Null when the parameters make no AES key. */
    public static AESDecrypt getInstance(String password, byte[] salt, byte[] iv) {
        try {
            return new AESDecrypt(AESEncrypt.cipher(Cipher.DECRYPT_MODE, password, salt, iv));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Null when the data does not decrypt with these parameters. */
    public byte[] decrypt(byte[] data) {
        try {
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}

// Stand-in for netview's crypto utility library: AES encryption with a fresh password, salt and
// IV.
package com.netview.util.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {

    private String password;
    private byte[] salt;
    private byte[] iv;
    private Cipher cipher;

    /** A new encrypter with a freshly generated password, salt and IV. */
    public static AESEncrypt getInstance() {
        AESEncrypt aes = new AESEncrypt();
        SecureRandom random = new SecureRandom();
        aes.password = UUID.randomUUID().toString();
        aes.salt = new byte[8];
        random.nextBytes(aes.salt);
        aes.iv = new byte[16];
        random.nextBytes(aes.iv);
        return aes;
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

    /** Null when the data cannot be encrypted. */
    public byte[] encrypt(byte[] data) {
        try {
            if (cipher == null) {
                cipher = cipher(Cipher.ENCRYPT_MODE, password, salt, iv);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** AES/CBC with a 128-bit key derived from the password and salt by PBKDF2. */
    static Cipher cipher(int mode, String password, byte[] salt, byte[] iv)
            throws GeneralSecurityException {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                new PBEKeySpec(password.toCharArray(), salt, 1000, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

/*
 * Stand-in for NetView's network library (com.netview.net, not served by any registry): the relay
 * ticket the server hands the app.
 */
package com.netview.net.ticket;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TranTicketA2C {
    /** The decoded ticket, presented to the relay as it is. */
    public final byte[] rawdata;

    public TranTicketA2C(byte[] rawdata) {
        this.rawdata = rawdata;
    }

    /**
     * ticket = IV (16 bytes) | AES/CBC/PKCS5 cipher text, with the AES key = the first 16 bytes of
     * SHA-256(key). Null when the ticket does not decrypt with this key.
     */
    public static byte[] decode(byte[] ticket, byte[] key) {
        try {
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                    new IvParameterSpec(ticket, 0, 16));
            return cipher.doFinal(ticket, 16, ticket.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}

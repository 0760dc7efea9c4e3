/*
 * Stand-in for NetView's network library (com.netview.net, not served by any registry): the app's
 * login to a relay, in the frame format the app's codec reads (NVPMINACodecFactory).
 */
package com.netview.net.packet.tran;

import org.apache.mina.core.buffer.IoBuffer;

import java.nio.charset.Charset;

public class CT2T_LOGIN_REQPKT {
    public static final byte TYPE = 0x10;

    public String clientID;
    /** The decoded ticket's rawdata; null sends none. */
    public byte[] ticket;

    /**
     * type (1) | length (4) | clientID length (2) | clientID (UTF-8) | ticket.
     */
    public IoBuffer encode() {
        byte[] id = clientID.getBytes(Charset.forName("UTF-8"));
        byte[] t = ticket == null ? new byte[0] : ticket;
        int length = 2 + id.length + t.length;
        IoBuffer buf = IoBuffer.allocate(5 + length);
        buf.put(TYPE).putInt(length).putShort((short) id.length).put(id).put(t);
        return buf.flip();
    }
}

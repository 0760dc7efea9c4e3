/*
 * Checks that RequestMaker.doTCPTran2 gets a relay allocation only when given the device's key. It
 * also checks that the relay accepts the allocation's ticket once, and only after it is decoded
 * with that key. relayLogin sends one login packet over a plain socket and returns the relay's
 * first reply byte.
 */
package com.melsatra.clientj.camera.control.impl.v1.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melsatra.StandInTestBase;
import com.melsatra.nvs.minaprots.NVPMINACodecFactory;
import com.netview.net.NetviewAddrPair;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;
import com.netview.net.packet.tran.CT2T_LOGIN_REQPKT;
import com.netview.net.ticket.TranTicketA2C;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import standin.Data;

public class RequestMakerTest extends StandInTestBase {

    @Test
    public void relayTakesTheTicketDecodedWithTheDeviceKeyOnce() throws Exception {
        Data.Device device = device(11);
        RequestMaker server = new RequestMaker(NetviewAddrPair.getInstance(device.serverAddr));
        // A wrong key gives no allocation.
        assertNull(server.doTCPTran2("alice", device.serial, 3, "not-the-key"));
        CT2A_ALLOC_TRANSFER_ACKPKT ack = server.doTCPTran2("alice", device.serial, 3, device.key);
        byte[] ticket = TranTicketA2C.decode(ack.ticket, device.key.getBytes());
        // The ticket as sent is refused (1). The decoded ticket is accepted (0), and using it
        // again is refused.
        assertEquals(1, relayLogin(ack, "alice", ack.ticket));
        assertEquals(0, relayLogin(ack, "alice", ticket));
        assertEquals(1, relayLogin(ack, "alice", ticket));
    }

    /** The relay's answer: 0 ready, else refused. */
    private static int relayLogin(CT2A_ALLOC_TRANSFER_ACKPKT ack, String user, byte[] ticket) throws IOException {
        try (Socket socket = new Socket(ack.publicAddr, ack.publicPort)) {
            CT2T_LOGIN_REQPKT req = new CT2T_LOGIN_REQPKT();
            req.clientID = user;
            req.ticket = ticket;
            IoBuffer buf = req.encode();
            socket.getOutputStream().write(buf.array(), 0, buf.limit());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The reply's header is skipped, so the first body byte is returned, or -1 if the
            // relay closed the connection first.
            in.skipBytes(NVPMINACodecFactory.HEADER_LENGTH);
            return in.read();
        }
    }
}

package com.melsatra.clientj.camera.control.impl.v1.net;

import com.netview.net.NetviewAddrPair;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Talks to the device server at a node's serverAddr, one TCP exchange per request, in frames of
 * the camera codec (type (1) | length (4) | body; strings as Java's DataOutput.writeUTF):
 * <pre>
 * 0x20 ALLOC_REQ  user | serial | taskType (4) | sign (hex SHA-256 of serial + device key)
 * 0x21 ALLOC_ACK  result (1, 0 = allocated) | relay address | relay port (4)
 *                 | ticket length (2) | ticket (encrypted with the device key)
 * </pre>
 */
public class RequestMaker {
    public static final byte TYPE_ALLOC_REQ = 0x20;
    public static final byte TYPE_ALLOC_ACK = 0x21;
    private static final int TIMEOUT_MS = 10000;

    private final NetviewAddrPair server;

    public RequestMaker(NetviewAddrPair server) {
        this.server = server;
    }

    /**
     * Asks the server for a relay to the camera with this serial number for the given task type;
     * returns the relay's public address and the ticket (encrypted with the device key), or null.
     */
    public CT2A_ALLOC_TRANSFER_ACKPKT doTCPTran2(String username, String serialNumber, int taskType, String key) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(server.addr, server.port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream req = new DataOutputStream(body);
            req.writeUTF(username);
            req.writeUTF(serialNumber);
            req.writeInt(taskType);
            req.writeUTF(DigestUtils.sha256Hex(serialNumber + key));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeByte(TYPE_ALLOC_REQ);
            out.writeInt(body.size());
            body.writeTo(out);
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte type = in.readByte();
            in.readInt();
            if (type != TYPE_ALLOC_ACK || in.readByte() != 0) {
                return null;
            }
            CT2A_ALLOC_TRANSFER_ACKPKT ack = new CT2A_ALLOC_TRANSFER_ACKPKT();
            ack.publicAddr = in.readUTF();
            ack.publicPort = in.readInt();
            ack.ticket = new byte[in.readUnsignedShort()];
            in.readFully(ack.ticket);
            return ack;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

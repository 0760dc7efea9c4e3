/*
 * Stand-in for the device server's relay service. At each serverAddr of the data file it answers
 * relay allocations (the app's RequestMaker: the request proves the device key; the answer is the
 * relay's address and a one-time ticket for that user, encrypted with the device key as
 * TranTicketA2C decodes it). At the relay port it takes the app's login (CT2T_LOGIN_REQPKT),
 * checks the ticket, answers (0: ready) and hands the session to the camera.
 */
package standin;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Relay {
    static final int ALLOC_REQ = 0x20, ALLOC_ACK = 0x21, LOGIN_REQ = 0x10, LOGIN_ACK = 0x11;

    private static class Pending {
        Data.Device device;
        String user;
        int taskType;
    }

    private final Data data;
    private final Cameras cameras;
    private final SecureRandom random = new SecureRandom();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    /** Tickets handed out and not used yet, by their hex. */
    private final Map<String, Pending> tickets = new HashMap<String, Pending>();
    private final ServerSocket relay;

    Relay(Data data, Cameras cameras) throws IOException {
        this.data = data;
        this.cameras = cameras;
        relay = Cameras.listen(0, new Cameras.Handler() {
            public void handle(Socket socket) throws IOException {
                login(socket);
            }
        });
        servers.add(relay);
        Map<String, String> rewritten = new HashMap<String, String>();
        for (Data.Device device : data.devices) {
            if (device.serverAddr != null) {
                if (!rewritten.containsKey(device.serverAddr)) {
                    int port = Integer.parseInt(device.serverAddr.substring(device.serverAddr.lastIndexOf(':') + 1));
                    ServerSocket server = Cameras.listen(port, new Cameras.Handler() {
                        public void handle(Socket socket) throws IOException {
                            allocate(socket);
                        }
                    });
                    servers.add(server);
                    rewritten.put(device.serverAddr, StandIn.HOST + ":" + server.getLocalPort());
                }
                device.serverAddr = rewritten.get(device.serverAddr);
            }
        }
    }

    void stop() {
        for (ServerSocket server : servers) {
            Cameras.close(server);
        }
    }

    private void allocate(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        if (in.readByte() != ALLOC_REQ) {
            throw new IOException("not an allocation request");
        }
        in.readInt();
        Pending pending = new Pending();
        pending.user = in.readUTF();
        String serial = in.readUTF();
        pending.taskType = in.readInt();
        String sign = in.readUTF();
        synchronized (data) {
            Data.Device device = WifiRoutes.bySerial(data, serial);
            if (device != null && device.online && sign.equals(DigestUtils.sha256Hex(serial + device.key))) {
                pending.device = device;
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream ack = new DataOutputStream(body);
        if (pending.device == null) {
            ack.writeByte(1);
        } else {
            byte[] ticket = new byte[16];
            random.nextBytes(ticket);
            synchronized (tickets) {
                tickets.put(Hex.encodeHexString(ticket), pending);
            }
            byte[] sealed = seal(ticket, pending.device.key);
            ack.writeByte(0);
            ack.writeUTF(StandIn.HOST);
            ack.writeInt(relay.getLocalPort());
            ack.writeShort(sealed.length);
            ack.write(sealed);
        }
        Cameras.write(new DataOutputStream(socket.getOutputStream()), ALLOC_ACK, body.toByteArray());
    }

    /** IV (16) | AES/CBC/PKCS5 of the ticket, with the first 16 bytes of SHA-256(key) as the AES key. */
    private byte[] seal(byte[] ticket, String key) throws IOException {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(DigestUtils.sha256(key), 16), "AES"),
                    new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(ticket);
            byte[] all = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, all, 16, sealed.length);
            return all;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** clientID length (2) | clientID | ticket: the ticket must be unused, for this user, its camera online. */
    private void login(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        if (in.readByte() != LOGIN_REQ) {
            throw new IOException("not a relay login");
        }
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        DataInputStream req = new DataInputStream(new ByteArrayInputStream(body));
        byte[] clientID = new byte[req.readUnsignedShort()];
        req.readFully(clientID);
        byte[] ticket = new byte[req.available()];
        req.readFully(ticket);
        Pending pending;
        synchronized (tickets) {
            pending = tickets.remove(Hex.encodeHexString(ticket));
        }
        boolean ok = pending != null && pending.user.equals(new String(clientID, "UTF-8"));
        if (ok) {
            synchronized (data) {
                ok = pending.device.online;
            }
        }
        Cameras.write(new DataOutputStream(socket.getOutputStream()), LOGIN_ACK, new byte[] { (byte) (ok ? 0 : 1) });
        if (ok) {
            cameras.serve(socket, pending.device, pending.taskType);
        }
    }
}

/*
 * Stands in for the cameras on the LAN answering the app's UDP search: each camera marked with a
 * lanPort answers with its node data (NVDeviceNode's short names), its address being 127.0.0.1
 * and that port, and its local connect key (LK).
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class LanScanResponder extends Thread {
    /** The search datagram the app sends. */
    static final String SEARCH = "NVSEARCH";

    private final Data data;
    private final DatagramSocket socket;

    LanScanResponder(Data data, InetSocketAddress address) throws Exception {
        this.data = data;
        socket = new DatagramSocket(address);
        setDaemon(true);
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[512];
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                socket.receive(search);
                if (!SEARCH.equals(new String(buffer, 0, search.getLength(), StandardCharsets.UTF_8))) {
                    continue;
                }
                synchronized (data) {
                    for (Data.Device device : data.devices) {
                        if (device.lanPort != null) {
                            byte[] reply = CloudServer.JSON.writeValueAsBytes(node(device));
                            socket.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // closed
        }
    }

    private static Map<String, Object> node(Data.Device device) {
        Map<String, Object> node = new LinkedHashMap<String, Object>();
        node.put("DSN", device.serial);
        node.put("DA", StandIn.HOST + ":" + device.lanPort);
        node.put("LK", device.key);
        putState(node, device);
        return node;
    }

    /** The camera's firmware and state as its node and its live info carry them, on the LAN and in the cloud. */
    static void putState(Map<String, Object> node, Data.Device device) {
        node.put("CF", device.firmware);
        node.put("AO", device.audio);
        node.put("FP", device.flip);
        node.put("LT", device.light);
        node.put("SD", device.sdcard);
        node.put("WD", device.ssid);
        node.put("WL", device.wifiLevel);
    }
}

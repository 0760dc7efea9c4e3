/*
 * Stand-in for the LAN side of a camera's Wi-Fi setup: the cameras take a "setWifi" command unit
 * (a JSON array, as in a cloud message) by UDP on their LAN port number, answer the sender with
 * {"cmd":"wifiConfigAck","serial":..,"ssid":..} and move to that network (WifiRoutes.switchWifi).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WifiConfigResponder {
    private final Data data;
    /** Each camera's socket, on its LAN port number. */
    private final Map<DatagramSocket, Data.Device> sockets = new HashMap<DatagramSocket, Data.Device>();

    /** Runs after the cameras have their LAN ports. */
    WifiConfigResponder(Data data) throws IOException {
        this.data = data;
        for (Data.Device device : data.devices) {
            if (device.lanPort != null) {
                sockets.put(new DatagramSocket(new InetSocketAddress(StandIn.HOST, device.lanPort)), device);
            }
        }
    }

    void start() {
        for (final Map.Entry<DatagramSocket, Data.Device> camera : sockets.entrySet()) {
            Thread thread = new Thread() {
                public void run() {
                    serve(camera.getKey(), camera.getValue());
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(DatagramSocket socket, Data.Device device) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JsonNode units = CloudServer.JSON.readTree(
                        new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                for (JsonNode unit : units) {
                    if (!"setWifi".equals(unit.path("cmd").asText())) {
                        continue;
                    }
                    String ssid = unit.path("ssid").asText();
                    synchronized (data) {
                        WifiRoutes.switchWifi(data, device, ssid, unit.path("password").asText());
                    }
                    Map<String, Object> ack = new HashMap<String, Object>();
                    ack.put("cmd", "wifiConfigAck");
                    ack.put("serial", device.serial);
                    ack.put("ssid", ssid);
                    byte[] answer = CloudServer.JSON.writeValueAsBytes(ack);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by shutdown(), or a datagram that is not a command list
            }
        }
    }

    void shutdown() {
        for (DatagramSocket socket : sockets.keySet()) {
            socket.close();
        }
    }
}

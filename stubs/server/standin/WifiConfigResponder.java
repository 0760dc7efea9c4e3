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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiConfigResponder {
    private final Data data;
    private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();

    /** Runs after the cameras have their LAN ports. */
    WifiConfigResponder(Data data) throws IOException {
        this.data = data;
        for (Data.Device device : data.devices) {
            if (device.lanPort != null) {
                sockets.add(new DatagramSocket(new InetSocketAddress(StandIn.HOST, device.lanPort)));
            }
        }
    }

    void start() {
        for (final DatagramSocket socket : sockets) {
            Thread thread = new Thread() {
                public void run() {
                    serve(socket);
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JsonNode units = CloudServer.JSON.readTree(
                        new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                for (JsonNode unit : units) {
                    String serial = unit.path("serial").asText();
                    String ssid = unit.path("ssid").asText();
                    synchronized (data) {
                        Data.Device device = WifiRoutes.bySerial(data, serial);
                        if (!"setWifi".equals(unit.path("cmd").asText()) || device == null) {
                            continue;
                        }
                        WifiRoutes.switchWifi(data, device, ssid, unit.path("password").asText());
                    }
                    Map<String, Object> ack = new HashMap<String, Object>();
                    ack.put("cmd", "wifiConfigAck");
                    ack.put("serial", serial);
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
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
    }
}

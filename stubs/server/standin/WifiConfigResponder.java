/*
 * Stand-in for the LAN side of a camera's Wi-Fi setup: the cameras take a "setWifi" command unit
 * (a JSON array, as in a cloud message) by UDP on this socket, answer the sender with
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

public class WifiConfigResponder extends Thread {
    private final Data data;
    private final DatagramSocket socket;

    WifiConfigResponder(Data data) throws IOException {
        this.data = data;
        socket = new DatagramSocket(new InetSocketAddress(StandIn.HOST, 0));
        setDaemon(true);
    }

    /** The UDP port; a LAN camera's address is HOST:port. */
    public int port() {
        return socket.getLocalPort();
    }

    public void run() {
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
        socket.close();
    }
}

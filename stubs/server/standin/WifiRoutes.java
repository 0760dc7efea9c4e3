/*
 * Stand-in cloud routes for adding a camera: a device's open info by serial and registering a
 * device to the user; and how a camera takes a new Wi-Fi network (sent in a MessageRoutes message,
 * on its LAN port or as a scanned text): it goes offline for wifiSwitchMs, then comes back online
 * on it when the password is that network's (data "wifiNetworks"), else on its old network.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WifiRoutes {
    static void register(final CloudServer cloud) {
        final Data data = cloud.data;
        cloud.route("POST", "/device/openinfo", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.Device device = bySerial(data, request.body.path("serialNumber").asText());
                if (device == null) {
                    throw new CloudServer.ApiError(404, Data.ERR_NOT_FOUND, "no such serial number");
                }
                Map<String, Object> answer = new HashMap<String, Object>();
                answer.put("deviceID", device.id);
                answer.put("currentFirmware", device.firmware);
                return answer;
            }
        });
        cloud.route("POST", "/device/register", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.User user = data.caller(request);
                Data.Device device = data.device(request.body.path("deviceID").asLong());
                if (device.owner != null && device.owner != user.id) {
                    throw new CloudServer.ApiError(403, Data.ERR_FORBIDDEN, "registered to another user");
                }
                device.owner = user.id;
                // it reaches the cloud through the same device server as the other cameras
                for (Data.Device other : data.devices) {
                    if (device.serverAddr == null) {
                        device.serverAddr = other.serverAddr;
                    }
                }
                String name = request.body.path("deviceName").asText("");
                if (!name.isEmpty()) {
                    device.name = name;
                }
                return null;
            }
        });
    }

    static Data.Device bySerial(Data data, String serial) {
        for (Data.Device device : data.devices) {
            if (device.serial.equals(serial)) {
                return device;
            }
        }
        return null;
    }

    /** Under the data lock: the camera leaves its network now and joins the new one (or not) later. */
    static void switchWifi(final Data data, final Data.Device device, String ssid, String password) {
        final String next = password.equals(data.wifiNetworks.get(ssid)) ? ssid : device.ssid;
        device.online = false;
        Thread join = new Thread() {
            public void run() {
                try {
                    Thread.sleep(data.wifiSwitchMs);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (data) {
                    device.ssid = next;
                    device.online = true;
                }
            }
        };
        join.setDaemon(true);
        join.start();
    }

    /** What the camera with this serial does with a Wi-Fi setup text it scanned or heard. */
    public static void takeWifiConfigMessage(Data data, String serial, String text) {
        WifiParsedResult wifi = (WifiParsedResult) ResultParser.parseResult(
                new Result(text, null, null, BarcodeFormat.QR_CODE));
        synchronized (data) {
            switchWifi(data, bySerial(data, serial), wifi.getSsid(), wifi.getPassword());
        }
    }
}

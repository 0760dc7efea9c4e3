/*
 * Stand-in cloud routes for the device lists: the caller's own cameras, the cameras shared with
 * the caller, deleting an own camera and dropping a share. Nodes use NVDeviceNode's short names
 * and carry each camera's state as the LAN search does.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DeviceRoutes {
    static void register(final CloudServer cloud) {
        final Data data = cloud.data;
        cloud.route("GET", "/device/owned", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.User caller = data.caller(request);
                List<Object> nodes = new ArrayList<Object>();
                for (Data.Device device : data.devices) {
                    if (device.owner != null && device.owner == caller.id) {
                        nodes.add(node(data, device));
                    }
                }
                return Collections.singletonMap("devices", nodes);
            }
        });
        cloud.route("GET", "/device/shared", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.User caller = data.caller(request);
                List<Object> nodes = new ArrayList<Object>();
                for (Data.Device device : data.devices) {
                    if (device.sharedWith.contains(caller.id)) {
                        nodes.add(node(data, device));
                    }
                }
                return Collections.singletonMap("devices", nodes);
            }
        });
        cloud.route("POST", "/device/delete", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.Device device = SettingRoutes.device(data, request, request.body.path("deviceID").asLong(), true);
                // gone from the cloud and its shares; the LAN scan stops listing it
                data.devices.remove(device);
                return null;
            }
        });
        cloud.route("POST", "/device/share/delete", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.User caller = data.caller(request);
                Data.Device device = data.device(request.body.path("deviceID").asLong());
                if (!device.sharedWith.remove(caller.id)) {
                    throw new CloudServer.ApiError(404, Data.ERR_NOT_FOUND, "not shared with the caller");
                }
                return null;
            }
        });
    }

    private static Map<String, Object> node(Data data, Data.Device device) {
        Map<String, Object> node = new LinkedHashMap<String, Object>();
        node.put("DID", device.id);
        node.put("DN", device.name);
        node.put("UID", device.owner);
        for (Data.User user : data.users) {
            if (user.id == device.owner) {
                node.put("UN", user.name);
            }
        }
        node.put("OE", device.online);
        node.put("SA", device.serverAddr);
        node.put("KEY", device.key);
        node.put("DSN", device.serial);
        LanScanResponder.putState(node, device);
        return node;
    }
}

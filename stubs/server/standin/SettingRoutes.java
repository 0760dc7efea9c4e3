/*
 * Stand-in cloud routes for a camera's settings: its alarm function setting, its name and its live
 * info (online, SD card, Wi-Fi). Owner and shared users may read; only the owner may change.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SettingRoutes {
    static void register(final CloudServer cloud) {
        final Data data = cloud.data;
        cloud.route("GET", "/device/function_setting", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.Device device = device(data, request, Long.parseLong(request.query.get("deviceID")), false);
                return Collections.singletonMap("functionSetting", device.functionSetting);
            }
        });
        cloud.route("POST", "/device/function_setting", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.Device device = device(data, request, request.body.path("deviceID").asLong(), true);
                JsonNode setting = request.body.path("functionSetting");
                if (!setting.isObject()) {
                    throw new CloudServer.ApiError(400, Data.ERR_GENERIC, "functionSetting needed");
                }
                device.functionSetting = setting;
                return null;
            }
        });
        cloud.route("POST", "/device/name", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.Device device = device(data, request, request.body.path("deviceID").asLong(), true);
                String name = request.body.path("deviceName").asText("");
                if (name.isEmpty()) {
                    throw new CloudServer.ApiError(400, Data.ERR_GENERIC, "name needed");
                }
                device.name = name;
                return null;
            }
        });
        cloud.route("POST", "/device/liveinfo", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.Device device = device(data, request, request.body.path("deviceID").asLong(), false);
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("OE", device.online);
                LanScanResponder.putState(info, device);
                return Collections.singletonMap("liveinfo", info);
            }
        });
    }

    /** The device, if the caller owns it (or, when reading, has it shared). */
    static Data.Device device(Data data, CloudServer.Request request, long id, boolean change)
            throws CloudServer.ApiError {
        Data.User user = data.caller(request);
        Data.Device device = data.device(id);
        boolean owner = device.owner != null && device.owner == user.id;
        if (!owner && (change || !device.sharedWith.contains(user.id))) {
            throw new CloudServer.ApiError(403, Data.ERR_FORBIDDEN, "not your device");
        }
        return device;
    }
}

/*
 * Stand-in cloud route for messages to a device: the message is a command array as a camera
 * connection carries it; the cloud hands it on to the camera, which applies the commands it knows.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

class MessageRoutes {
    static void register(final CloudServer cloud) {
        final Data data = cloud.data;
        cloud.route("POST", "/device/message", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.Device device = SettingRoutes.device(data, request, request.body.path("deviceID").asLong(), false);
                JsonNode units;
                try {
                    units = CloudServer.JSON.readTree(request.body.path("message").asText());
                } catch (IOException e) {
                    throw new CloudServer.ApiError(400, Data.ERR_BAD_REQUEST, "message is not a command array");
                }
                Cameras.message(data, device, units);
                return null;
            }
        });
    }
}

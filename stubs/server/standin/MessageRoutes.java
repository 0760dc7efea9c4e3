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
                Data.User caller = data.caller(request);
                Data.Device device = data.device(request.body.path("deviceID").asLong());
                if ((device.owner == null || device.owner != caller.id) && !device.sharedWith.contains(caller.id)) {
                    throw new CloudServer.ApiError(403, Data.ERR_FORBIDDEN, "not the caller's device");
                }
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

/*
 * Stand-in cloud routes for accounts and the client itself.
 */
package standin;

import java.util.Collections;

class UserRoutes {
    static void register(final CloudServer cloud) {
        final Data data = cloud.data;
        cloud.route("GET", "/client/update", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) {
                return Collections.singletonMap("clientVersion",
                        Collections.singletonMap("vcode", data.clientVersion));
            }
        });
    }
}

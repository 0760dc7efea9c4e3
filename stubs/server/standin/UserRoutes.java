/*
 * Stand-in cloud routes for accounts, push registration and the client itself.
 */
package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class UserRoutes {
    static void register(final CloudServer cloud) {
        final Data data = cloud.data;
        cloud.route("POST", "/user/token", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.User user = data.user(request.body.path("name").asText());
                if (user == null) {
                    throw new CloudServer.ApiError(404, Data.ERR_UNKNOWN_USER, "unknown user");
                }
                if (!user.passhash.equalsIgnoreCase(request.body.path("passhash").asText())) {
                    throw new CloudServer.ApiError(401, Data.ERR_WRONG_PASSWORD, "wrong password");
                }
                return token(data, user);
            }
        });
        cloud.route("POST", "/user", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                String name = request.body.path("username").asText("");
                if (name.isEmpty() || request.body.path("passhash").asText("").isEmpty()) {
                    throw new CloudServer.ApiError(400, Data.ERR_GENERIC, "name and password needed");
                }
                if (data.user(name) != null) {
                    throw new CloudServer.ApiError(409, Data.ERR_NAME_TAKEN, "name taken");
                }
                Data.User user = new Data.User();
                for (Data.User other : data.users) {
                    user.id = Math.max(user.id, other.id);
                }
                user.id++;
                user.name = name;
                user.passhash = request.body.path("passhash").asText();
                user.email = request.body.path("email").asText();
                data.users.add(user);
                return token(data, user);
            }
        });
        cloud.route("POST", "/user/password_reset", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                Data.User user = data.user(request.body.path("name").asText());
                if (user == null) {
                    throw new CloudServer.ApiError(404, Data.ERR_UNKNOWN_USER, "unknown user");
                }
                Map<String, Object> answer = new HashMap<String, Object>();
                answer.put("emailMask", mask(user.email));
                answer.put("next", System.currentTimeMillis() + data.resetWaitMs);
                return answer;
            }
        });
        cloud.route("POST", "/user/pns", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                data.caller(request);
                data.pnsInfo.put(request.body.path("userPNSInfo").path("udid").asText(), request.body);
                return null;
            }
        });
        cloud.route("POST", "/user/pns/delete", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) throws CloudServer.ApiError {
                data.caller(request);
                data.pnsInfo.remove(request.body.path("udid").asText());
                return null;
            }
        });
        cloud.route("GET", "/client/update", new CloudServer.Route() {
            public Object handle(CloudServer.Request request) {
                return Collections.singletonMap("clientVersion",
                        Collections.singletonMap("vcode", data.clientVersion));
            }
        });
    }

    private static Map<String, Object> token(Data data, Data.User user) {
        String token = UUID.randomUUID().toString();
        data.tokens.put(token, user.id);
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("userid", user.id);
        answer.put("token", token);
        answer.put("expires", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        return answer;
    }

    /** "alice@example.com" -> "a***e@example.com" */
    static String mask(String email) {
        int at = email.indexOf('@');
        String local = email.substring(0, at);
        String shown = local.length() <= 2 ? local.substring(0, 1) + "***"
                : local.charAt(0) + "***" + local.charAt(local.length() - 1);
        return shown + email.substring(at);
    }
}

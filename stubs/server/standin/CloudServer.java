/*
 * The cloud part of the stand-in: a small HTTP server answering the app's REST calls with JSON.
 * Each area registers its routes (UserRoutes, ...); an ApiError becomes {"code", "message"}.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CloudServer {
    public static final ObjectMapper JSON = new ObjectMapper();

    /** One call: the request in, the answer (serialised as JSON, null for empty) out. */
    public interface Route {
        Object handle(Request request) throws ApiError;
    }

    public static class Request {
        public final Map<String, String> headers = new HashMap<String, String>();
        public final Map<String, String> query = new HashMap<String, String>();
        public JsonNode body;

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** An error answer with the app's error code and an HTTP status. */
    public static class ApiError extends Exception {
        public final int code;
        public final int status;

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    final Data data;

    CloudServer(Data data, InetSocketAddress address) throws IOException {
        this.data = data;
        server = HttpServer.create(address, 0);
        server.createContext("/", this::serve);
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            Route route = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            if (route == null) {
                throw new ApiError(404, Data.ERR_NOT_FOUND, "no such call");
            }
            Request request = new Request();
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        request.query.put(pair.substring(0, eq),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            request.body = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
            Object result;
            synchronized (data) {
                result = route.handle(request);
            }
            answer = result == null ? new byte[0] : JSON.writeValueAsBytes(result);
        } catch (ApiError e) {
            status = e.status;
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            answer = JSON.writeValueAsBytes(error);
        } catch (Exception e) {
            status = 400;
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("code", Data.ERR_BAD_REQUEST);
            error.put("message", String.valueOf(e.getMessage()));
            answer = JSON.writeValueAsBytes(error);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}

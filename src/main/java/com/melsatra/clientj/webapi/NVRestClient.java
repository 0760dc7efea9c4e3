/*
 * Sends each cloud call as one HttpURLConnection request through call(). That method joins
 * endpoint and path, adds the stored token and client ids as headers, and writes any body as JSON.
 * A 2xx answer is read into the response class; any other status, or an I/O failure, becomes
 * NVAPIException. The public methods only fix the method, path and response type. createUserToken
 * also stores the token through the key manager, and call() reads it back on each later request.
 * setEndpoint must run before the first request.
 */
package com.melsatra.clientj.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.ByteStreams;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateMessageToDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPasswordResetRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceNameRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceOpenInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRegisterDeviceToUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetClientUpdateResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceListResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cloud REST client. Bodies are JSON; every request carries the headers X-NV-Token (the stored
 * user token, when there is one), X-NV-UCID and X-NV-UDID. An answer outside 2xx carries
 * {"code": int, "message": str} and is thrown as NVAPIException with that code.
 *
 * POST /user/token          NVRestAPICreateUserTokenRequest          -> NVRestAPICreateUserResponse
 * POST /user                NVRestAPICreateUserRequest               -> NVRestAPICreateUserResponse
 * POST /user/password_reset NVRestAPICreateUserPasswordResetRequest  -> NVRestAPICreateUserPasswordResetResponse
 * POST /user/pns            NVRestAPICreateUserPNSInfoRequest        -> (no body)
 * POST /user/pns/delete     NVRestAPIDeleteUserPNSInfoRequest        -> (no body)
 * GET  /client/update       (the client is the X-NV-UCID header)     -> NVRestAPIGetClientUpdateResponse
 * POST /device/liveinfo     NVRestAPIGetDeviceLiveinfoRequest        -> NVRestAPIGetDeviceLiveinfoResponse
 * POST /device/message      NVRestAPICreateMessageToDeviceRequest    -> (no body)
 * GET  /device/function_setting?deviceID=N                            -> NVRestAPIGetDeviceFunctionSettingResponse
 * POST /device/function_setting NVRestAPIUpdateDeviceFunctionSettingRequest -> (no body)
 * POST /device/name         NVRestAPIUpdateDeviceNameRequest         -> (no body)
 * GET  /device/owned        (the caller's own devices)               -> NVRestAPIGetDeviceListResponse
 * GET  /device/shared       (devices shared with the caller)         -> NVRestAPIGetDeviceListResponse
 * POST /device/delete       NVRestAPIDeleteDeviceRequest (unbind)    -> (no body)
 * POST /device/share/delete NVRestAPIDeleteDeviceRequest (drop share) -> (no body)
 * POST /device/openinfo     NVRestAPIGetDeviceOpenInfoRequest        -> NVRestAPIGetDeviceOpenInfoResponse
 * POST /device/register     NVRestAPIRegisterDeviceToUserRequest     -> (no body)
 */
public class NVRestClient {
    /**
     * A connect or read that runs past its timeout ends as an IOException, and so as CODE_NETWORK.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS    = 30000;

    private final NVKeyManager keyManager;
    /**
     * Fixed at construction; when null, its header is left out of every request.
     */
    private final String ucid;
    private final String udid;
    /**
     * Volatile so an endpoint set on one thread is seen by requests on another. While still null,
     * the URL becomes "null/..." and fails as malformed, which gives CODE_NETWORK.
     */
    private volatile String endpoint;

    /**
     * Package-private; NVRestFactory.init creates the one instance.
     */
    NVRestClient(NVKeyManager keyManager, String ucid, String udid) {
        this.keyManager = keyManager;
        this.ucid = ucid;
        this.udid = udid;
    }

    void setEndpoint(String url) {
        endpoint = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Signs in; the answer has the same form as createUser's. The token and the credential are
     * stored through the key manager.
     */
    public void createUserToken(NVRestAPICreateUserTokenRequest request) throws NVAPIException {
        // If the call throws, nothing is stored; the token is stored before the credential.
        NVRestAPICreateUserResponse res = call("POST", "/user/token", request, NVRestAPICreateUserResponse.class);
        keyManager.storeUserToken(new NVUserToken(res.token, res.userid, res.expires));
        // Keeps the name and passhash from the request with the userid from the answer, and passes
        // null as the fourth value.
        keyManager.storeUserCredential(new NVUserCredential(res.userid, request.name, request.passhash, null));
    }

    public NVRestAPICreateUserResponse createUser(NVRestAPICreateUserRequest request) throws NVAPIException {
        return call("POST", "/user", request, NVRestAPICreateUserResponse.class);
    }

    public NVRestAPICreateUserPasswordResetResponse createUserPasswordReset(NVRestAPICreateUserPasswordResetRequest request)
            throws NVAPIException {
        return call("POST", "/user/password_reset", request, NVRestAPICreateUserPasswordResetResponse.class);
    }

    public void createUserPNSInfo(NVRestAPICreateUserPNSInfoRequest request) throws NVAPIException {
        // With a null response class, any answer body is read and dropped.
        call("POST", "/user/pns", request, null);
    }

    public void deleteUserPNSInfo(NVRestAPIDeleteUserPNSInfoRequest request) throws NVAPIException {
        call("POST", "/user/pns/delete", request, null);
    }

    public NVRestAPIGetClientUpdateResponse getClientUpdate() throws NVAPIException {
        return call("GET", "/client/update", null, NVRestAPIGetClientUpdateResponse.class);
    }

    public NVRestAPIGetDeviceLiveinfoResponse getDeviceLiveinfo(NVRestAPIGetDeviceLiveinfoRequest request) throws NVAPIException {
        return call("POST", "/device/liveinfo", request, NVRestAPIGetDeviceLiveinfoResponse.class);
    }

    public void createMessageToDevice(NVRestAPICreateMessageToDeviceRequest request) throws NVAPIException {
        call("POST", "/device/message", request, null);
    }

    public NVRestAPIGetDeviceFunctionSettingResponse getDeviceFunctionSetting(Long deviceID) throws NVAPIException {
        // The id is joined as text, so a null deviceID sends "deviceID=null".
        return call("GET", "/device/function_setting?deviceID=" + deviceID, null,
                NVRestAPIGetDeviceFunctionSettingResponse.class);
    }

    public void updateDeviceFunctionSetting(NVRestAPIUpdateDeviceFunctionSettingRequest request) throws NVAPIException {
        call("POST", "/device/function_setting", request, null);
    }

    public void updateDeviceName(NVRestAPIUpdateDeviceNameRequest request) throws NVAPIException {
        call("POST", "/device/name", request, null);
    }

    public NVRestAPIGetDeviceListResponse getOwnedDeviceList() throws NVAPIException {
        return call("GET", "/device/owned", null, NVRestAPIGetDeviceListResponse.class);
    }

    public NVRestAPIGetDeviceListResponse getSharedDeviceList() throws NVAPIException {
        return call("GET", "/device/shared", null, NVRestAPIGetDeviceListResponse.class);
    }

    public void deleteDevice(NVRestAPIDeleteDeviceRequest request) throws NVAPIException {
        call("POST", "/device/delete", request, null);
    }

    public void deleteSharedDevice(NVRestAPIDeleteDeviceRequest request) throws NVAPIException {
        // Takes the same request type as deleteDevice; only the path differs.
        call("POST", "/device/share/delete", request, null);
    }

    public NVRestAPIGetDeviceOpenInfoResponse getDeviceOpenInfo(NVRestAPIGetDeviceOpenInfoRequest request) throws NVAPIException {
        return call("POST", "/device/openinfo", request, NVRestAPIGetDeviceOpenInfoResponse.class);
    }

    /** Makes the signed-in user the device's owner. */
    public void registerDeviceToUser(NVRestAPIRegisterDeviceToUserRequest request) throws NVAPIException {
        call("POST", "/device/register", request, null);
    }

    /**
     * One request: body (may be null) goes out as JSON, a 2xx answer is read as responseClass
     * (null or an empty answer gives null).
     */
    private <T> T call(String method, String path, Object body, Class<T> responseClass) throws NVAPIException {
        ObjectMapper mapper = NVObjectMapperFactory.getObjectMapper();
        // Stays null if building the URL or opening the connection fails, so the finally block
        // does nothing in that case.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            // Reloaded on every call, so a token stored by createUserToken or removed by wipeAll
            // takes effect on the next request.
            NVUserToken token = keyManager.loadUserToken();
            if (token != null && token.token != null) conn.setRequestProperty("X-NV-Token", token.token);
            if (ucid != null) conn.setRequestProperty("X-NV-UCID", ucid);
            if (udid != null) conn.setRequestProperty("X-NV-UDID", udid);
            if (body != null) {
                // Not in streaming mode: a 401 answer would then throw HttpRetryException.
                conn.setDoOutput(true);
                // Sent only with a body; GET calls have none.
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // All request headers must be set before this point, because opening the output
                // stream starts the connection.
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(mapper.writeValueAsBytes(body));
                } finally {
                    out.close();
                }
            }

            // Sends the request if it has not gone out yet, and blocks until the status line
            // arrives.
            int status = conn.getResponseCode();
            // Integer division groups the status codes: 204 / 100 is 2 and takes this path, while
            // 404 / 100 is 4 and falls through.
            if (status / 100 == 2) {
                byte[] data = readAll(conn.getInputStream());
                // An empty 2xx body, such as a 204 answer, gives null even when a response class
                // was asked for.
                return (responseClass == null || data.length == 0) ? null : mapper.readValue(data, responseClass);
            }

            // These defaults stand when there is no error body, or when it lacks a "code" field.
            int code = NVAPIException.CODE_GENERIC;
            String message = "HTTP " + status;
            InputStream err = conn.getErrorStream();
            if (err != null) {
                try {
                    JsonNode node = mapper.readTree(readAll(err));
                    if (node != null && node.has("code")) {
                        // asInt falls back to CODE_GENERIC for a non-numeric code, and a missing
                        // "message" keeps the default. For example, a 403 with {"code":1006} gives
                        // 1006 and "HTTP 403".
                        code = node.get("code").asInt(code);
                        message = node.path("message").asText(message);
                    }
                } catch (IOException e) {
                    // not a JSON error body: keep the generic code
                }
            }
            // NVAPIException is not an IOException, so the outer catch does not turn this error
            // into CODE_NETWORK.
            throw new NVAPIException(code, message);
        } catch (IOException e) {
            // Also covers a 2xx body that does not map onto responseClass, since Jackson's parse
            // errors are IOExceptions.
            throw new NVAPIException(NVAPIException.CODE_NETWORK, e.toString());
        } finally {
            // Runs on every path, after the response streams have been read and closed.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Reads the stream to its end and closes it, even when reading fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return ByteStreams.toByteArray(in);
        } finally {
            in.close();
        }
    }
}

/*
 * The stand-in's state: users, tokens, devices, shares and the rest, loaded from
 * standin-data.json and kept in memory. Every route works on it under its lock.
 */
package standin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {
    // error codes of the app's NVAPIException
    public static final int ERR_GENERIC = 1000;
    public static final int ERR_UNKNOWN_USER = 1001;
    public static final int ERR_WRONG_PASSWORD = 1002;
    public static final int ERR_NAME_TAKEN = 1003;
    public static final int ERR_TOKEN = 1004;
    public static final int ERR_NOT_FOUND = 1005;
    public static final int ERR_FORBIDDEN = 1006;
    public static final int ERR_BAD_REQUEST = ERR_GENERIC;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {
        public long id;
        public String name;
        public String passhash;
        public String email;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Device {
        public long id;
        public String serial;
        public String name;
        public Long owner;
        public List<Long> sharedWith = new ArrayList<Long>();
        public boolean online;
        public String key;
        public String firmware;
        public String ssid;
        public Integer wifiLevel;
        public Boolean sdcard;
        /** motionSetting, spSetting, thSetting as the app sends them */
        public JsonNode functionSetting;
        /** The camera's LAN TCP port (0: a free one, written back at start); null: not on the LAN. */
        public Integer lanPort;
        /** "host:port" of the device server that allocates relays to it (port 0 as for lanPort). */
        public String serverAddr;
        /** Plugin states: audio, flip, light; the music plugin's songs and the one playing (-1 none); PTZ position in degrees. */
        public boolean audio, flip, light;
        public List<String> songs = new ArrayList<String>();
        public int song = -1;
        public int pan, tilt;
        /** Bytes of talk audio the camera received. */
        public long audioIn;
    }

    public int clientVersion;
    public long resetWaitMs;
    /** Wi-Fi networks the cameras can reach: ssid -> password. */
    public Map<String, String> wifiNetworks = new HashMap<String, String>();
    /** How long a camera given a new network stays offline. */
    public long wifiSwitchMs;
    public List<User> users = new ArrayList<User>();
    public List<Device> devices = new ArrayList<Device>();

    /** token -> user id */
    public final Map<String, Long> tokens = new HashMap<String, Long>();
    /** udid -> the push registration sent for it */
    public final Map<String, Object> pnsInfo = new HashMap<String, Object>();

    static Data load(InputStream in) throws java.io.IOException {
        try {
            return CloudServer.JSON.readValue(in, Data.class);
        } finally {
            in.close();
        }
    }

    public User user(String name) {
        for (User user : users) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    public Device device(long id) throws CloudServer.ApiError {
        for (Device device : devices) {
            if (device.id == id) {
                return device;
            }
        }
        throw new CloudServer.ApiError(404, ERR_NOT_FOUND, "no such device");
    }

    /** The user whose token the request carries. */
    public User caller(CloudServer.Request request) throws CloudServer.ApiError {
        Long id = tokens.get(request.header("X-NV-Token"));
        if (id != null) {
            for (User user : users) {
                if (user.id == id) {
                    return user;
                }
            }
        }
        throw new CloudServer.ApiError(401, ERR_TOKEN, "missing or invalid token");
    }
}

package com.melsatra.clientj.camera.cmdunit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One command unit of a CMD packet: a JSON object whose "cmd" names the command, the other keys
 * being its arguments (see NVPMINACodecFactory for the list).
 */
public class NVCameraCmdUnit {
    private final JSONObject json = new JSONObject();

    public NVCameraCmdUnit(String cmd) {
        put("cmd", cmd);
    }

    /** A null value leaves the key out. */
    public NVCameraCmdUnit put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject writeToJSON() {
        return json;
    }
}

package com.melsatra.clientj.camera.plugin.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pan/tilt plugin, written as a move: {"pan":degrees,"tilt":degrees} (pan > 0 turns right,
 * tilt > 0 up; 0 does not move).
 */
public class NVCameraPluginParamPTZ extends NVCameraPluginParam {
    public int pan;
    public int tilt;

    @Override
    public JSONObject writeToJSON() throws JSONException {
        return new JSONObject().put("pan", pan).put("tilt", tilt);
    }
}

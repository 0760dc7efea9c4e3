/*
 * Holds the light plugin's on/off state and writes it as the one-key object readFromJSON reads
 * back.
 */
package com.melsatra.clientj.camera.plugin.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The light plugin: {"lightOn": true|false}.
 */
public class NVCameraPluginParamLight extends NVCameraPluginParam {
    public boolean lightOn;

    @Override
    public JSONObject writeToJSON() throws JSONException {
        return new JSONObject().put("lightOn", lightOn);
    }
}

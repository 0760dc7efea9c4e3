/*
 * Holds the audio plugin's on/off state and writes it as the one-key object readFromJSON reads
 * back.
 */
package com.melsatra.clientj.camera.plugin.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The audio plugin: {"audioOn": true|false}.
 */
public class NVCameraPluginParamAudio extends NVCameraPluginParam {
    public boolean audioOn;

    @Override
    public JSONObject writeToJSON() throws JSONException {
        return new JSONObject().put("audioOn", audioOn);
    }
}

/*
 * Holds the flip plugin's on/off state and writes it as the one-key object readFromJSON reads
 * back.
 */
package com.melsatra.clientj.camera.plugin.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flip plugin: {"flipOn": true|false}.
 */
public class NVCameraPluginParamFlip extends NVCameraPluginParam {
    public boolean flipOn;

    @Override
    public JSONObject writeToJSON() throws JSONException {
        return new JSONObject().put("flipOn", flipOn);
    }
}

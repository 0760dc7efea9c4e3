package com.melsatra.clientj.camera.plugin.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state part of a plugin info; each plugin type has its own subclass.
 */
public abstract class NVCameraPluginParam {
    public abstract JSONObject writeToJSON() throws JSONException;
}

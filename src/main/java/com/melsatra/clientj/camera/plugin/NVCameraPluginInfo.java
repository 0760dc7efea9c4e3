package com.melsatra.clientj.camera.plugin;

import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera function (plugin) and its state, e.g. {"id":1,"type":"AUDIO","param":{"audioOn":true}}.
 */
public class NVCameraPluginInfo {
    public enum NVCameraPluginType {
        AUDIO,
        FLIP,
        LIGHT,
        MUSIC,
        PTZ,
    }

    public Integer             id;
    public NVCameraPluginType  type;
    /** The parameter class that goes with type, e.g. NVCameraPluginParamAudio for AUDIO. */
    public NVCameraPluginParam param;

    public JSONObject writeToJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("type", type == null ? null : type.name());
            json.put("param", param == null ? null : param.writeToJSON());
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

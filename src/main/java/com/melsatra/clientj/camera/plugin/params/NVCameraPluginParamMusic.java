package com.melsatra.clientj.camera.plugin.params;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The music (lullaby) plugin: the camera reports {"songs":[..],"song":n} (n: the song playing,
 * -1 none); the app writes {"song":n}.
 */
public class NVCameraPluginParamMusic extends NVCameraPluginParam {
    public List<String> songs = new ArrayList<String>();
    public int song = -1;

    @Override
    public JSONObject writeToJSON() throws JSONException {
        return new JSONObject().put("song", song);
    }
}

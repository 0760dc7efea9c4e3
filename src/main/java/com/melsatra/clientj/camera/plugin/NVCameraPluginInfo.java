/*
 * Holds one plugin's id, type and state, and converts it to and from JSON. The type travels as its
 * enum name. readFromJSON chooses the param subclass from the type, and writeToJSON delegates the
 * param object to that subclass.
 */
package com.melsatra.clientj.camera.plugin;

import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParam;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamMusic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One camera function (plugin) and its state, e.g. {"id":1,"type":"AUDIO","param":{"audioOn":true}}.
 */
public class NVCameraPluginInfo {
    /**
     * Constants are written with name() and read with valueOf, so renaming one changes the wire
     * form but reordering them does not.
     */
    public enum NVCameraPluginType {
        AUDIO,
        FLIP,
        LIGHT,
        MUSIC,
        PTZ,
    }

    /**
     * Always set by readFromJSON, since getInt throws when "id" is missing or not a number.
     */
    public Integer             id;
    public NVCameraPluginType  type;
    /** The parameter class that goes with type, e.g. NVCameraPluginParamAudio for AUDIO. */
    public NVCameraPluginParam param;

    public JSONObject writeToJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // org.json's put with a null value removes the key, so a null type or param leaves
            // that key out of the object.
            json.put("type", type == null ? null : type.name());
            json.put("param", param == null ? null : param.writeToJSON());
            return json;
        } catch (JSONException e) {
            // Wrapped so that writeToJSON declares no checked exception for its callers.
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of writeToJSON; the param of a PTZ plugin is not read and stays null. */
    public static NVCameraPluginInfo readFromJSON(JSONObject json) throws JSONException {
        NVCameraPluginInfo info = new NVCameraPluginInfo();
        info.id = json.getInt("id");
        info.type = NVCameraPluginType.valueOf(json.getString("type"));
        // optJSONObject gives null when "param" is missing or is not an object; the plugin is then
        // returned with a null param.
        JSONObject param = json.optJSONObject("param");
        if (param == null) {
            return info;
        }
        // PTZ matches no branch, so its param stays null even when one is present.
        if (info.type == NVCameraPluginType.AUDIO) {
            NVCameraPluginParamAudio audio = new NVCameraPluginParamAudio();
            audio.audioOn = param.getBoolean("audioOn");
            info.param = audio;
        } else if (info.type == NVCameraPluginType.FLIP) {
            NVCameraPluginParamFlip flip = new NVCameraPluginParamFlip();
            flip.flipOn = param.getBoolean("flipOn");
            info.param = flip;
        } else if (info.type == NVCameraPluginType.LIGHT) {
            NVCameraPluginParamLight light = new NVCameraPluginParamLight();
            light.lightOn = param.getBoolean("lightOn");
            info.param = light;
        } else if (info.type == NVCameraPluginType.MUSIC) {
            NVCameraPluginParamMusic music = new NVCameraPluginParamMusic();
            // A music param without a "songs" array throws, as does one without "song".
            JSONArray songs = param.getJSONArray("songs");
            for (int i = 0; i < songs.length(); i++) {
                music.songs.add(songs.getString(i));
            }
            // Taken as given. For example, {"songs":["a","b"],"song":1} gives songs [a, b] and
            // song 1.
            music.song = param.getInt("song");
            info.param = music;
        }
        return info;
    }
}

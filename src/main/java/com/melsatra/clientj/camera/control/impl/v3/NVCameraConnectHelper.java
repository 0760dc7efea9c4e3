/*
 * Each static method wraps one command name and its arguments in an NVCameraCmdUnit, turning enums
 * into their constant names and lists into JSON arrays, for the controller to send. No state is
 * kept between calls.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.cmdunit.NVCameraCmdUnit;
import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelTaskType;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Builds the command units the controller sends to the camera. Times are epoch seconds.
 */
public class NVCameraConnectHelper {

    /** {"cmd":"login","user":..,"serial":..,"key":..}; the key is the LAN key when the node has one. */
    public static NVCameraCmdUnit makeLoginUnit(NVDeviceNode node, String username) {
        // The LAN key wins whenever the node has one; otherwise the device key is sent.
        return new NVCameraCmdUnit("login")
                .put("user", username)
                .put("serial", node.serialNumber)
                .put("key", node.localKey != null ? node.localKey : node.key);
    }

    /** {"cmd":"selectChannel","task":"LIVE","channels":{"VIDEO":level,..},"start":s,"end":e} */
    public static NVCameraCmdUnit makeSelectChannelv2Unit(NVMediaChannelTaskType taskType,
            Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long endTime) {
        JSONObject channels = new JSONObject();
        // A null map still sends an empty channels object rather than leaving the key out.
        if (typeAndLevel != null) {
            for (Map.Entry<NVMediaChannelMediaType, Integer> e : typeAndLevel.entrySet()) {
                try {
                    // Keys are the media type names: VIDEO at level 1 and AUDIO at level 0 give
                    // {"VIDEO":1,"AUDIO":0}.
                    channels.put(e.getKey().name(), e.getValue());
                } catch (org.json.JSONException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        // Null start and end times drop those keys, so such a request carries only task and
        // channels.
        return new NVCameraCmdUnit("selectChannel")
                .put("task", taskType.name())
                .put("channels", channels)
                .put("start", startTime)
                .put("end", endTime);
    }

    /** {"cmd":"listChannels"} */
    public static NVCameraCmdUnit makeListChannelsUnit() {
        // The reply arrives through onChannelSelected.
        return new NVCameraCmdUnit("listChannels");
    }

    /** {"cmd":"listPlugins","ids":[..],"types":[..]}; a null list is left out and means all. */
    public static NVCameraCmdUnit makeListPluginsUnit(List<Integer> pluginIDs, List<NVCameraPluginType> typeFilter) {
        // Types start null so an absent filter drops the key, while an empty list still sends an
        // empty array.
        JSONArray types = null;
        if (typeFilter != null) {
            types = new JSONArray();
            for (NVCameraPluginType t : typeFilter) {
                types.put(t.name());
            }
        }
        // pluginIDs follow the same rule: null leaves ids out, an empty list sends [].
        return new NVCameraCmdUnit("listPlugins")
                .put("ids", pluginIDs == null ? null : new JSONArray(pluginIDs))
                .put("types", types);
    }

    /** {"cmd":"setPlugins","plugins":[{"id":..,"type":..,"param":{..}},..]} */
    public static NVCameraCmdUnit makeSetPluginsUnit(List<NVCameraPluginInfo> pluginInfos) {
        JSONArray plugins = new JSONArray();
        // Each plugin is serialized by its own writeToJSON in list order; an empty list sends an
        // empty plugins array.
        for (NVCameraPluginInfo info : pluginInfos) {
            plugins.put(info.writeToJSON());
        }
        return new NVCameraCmdUnit("setPlugins").put("plugins", plugins);
    }

    /** {"cmd":"audioDirection","direction":"CLIENT_TO_CAMERA"} */
    public static NVCameraCmdUnit makeUpdateAudioDirection(NVCameraAudioDirection direction) {
        return new NVCameraCmdUnit("audioDirection").put("direction", direction.name());
    }
}

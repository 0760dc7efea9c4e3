package com.melsatra.clientj.webapi;

import com.melsatra.clientj.camera.control.impl.v3.NVCameraConnectHelper;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateMessageToDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import org.json.JSONArray;

import java.util.Collections;

/**
 * Builds the cloud messages for a device. The message text is what a CMD packet carries on a
 * direct connection (a JSON array of command units), so the camera reads both the same way.
 */
public class NVToDeviceMessageHelper {

    public static NVRestAPICreateMessageToDeviceRequest writePluginInfo(NVDeviceNode node, NVCameraPluginInfo pluginInfo) {
        JSONArray units = new JSONArray().put(
                NVCameraConnectHelper.makeSetPluginsUnit(Collections.singletonList(pluginInfo)).writeToJSON());
        return new NVRestAPICreateMessageToDeviceRequest(node.deviceID, units.toString());
    }
}

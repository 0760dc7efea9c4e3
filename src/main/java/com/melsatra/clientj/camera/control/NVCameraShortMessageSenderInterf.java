package com.melsatra.clientj.camera.control;

import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Sends one setting to a device without keeping a connection open.
 */
public interface NVCameraShortMessageSenderInterf {
    /** True when the setting was handed on (to the camera or to the cloud). */
    boolean sendSetPluginInfo(NVDeviceNode node, NVCameraPluginInfo pluginInfo);
}

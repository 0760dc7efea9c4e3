package com.melsatra.clientj.camera;

import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.impl.v3.NVCameraControllerV3;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Makes camera controllers. init must run first (the application does it at start).
 */
public class NVCameraControlFactory {
    private static NVKeyManager keyManager;

    public static void init(NVKeyManager keyManager) {
        NVCameraControlFactory.keyManager = keyManager;
    }

    /** A new, unconnected controller for the node. */
    public static NVCameraControllerInterf getCameraController(NVCameraControlCallbackInterf callback, NVDeviceNode node) {
        return new NVCameraControllerV3(keyManager, callback, node);
    }
}

package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.control.NVCameraConnectionType;

/**
 * Session events the connection handler hands back to its controller.
 */
public interface NVCameraControlIOHandlerCallbackInterf {
    void onConnectionOpen(NVCameraConnectionType connectionType);

    void onErrorHappend();

    void onConnectionLost();
}

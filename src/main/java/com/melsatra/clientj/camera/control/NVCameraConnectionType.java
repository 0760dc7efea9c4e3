package com.melsatra.clientj.camera.control;

/**
 * How a controller reached the camera: directly on the LAN, or through a relay (TRAN).
 */
public enum NVCameraConnectionType {
    UNKNOWN,
    TCP_LAN,
    TCP_TRAN,
}

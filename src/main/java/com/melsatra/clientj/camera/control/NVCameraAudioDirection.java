package com.melsatra.clientj.camera.control;

/**
 * Which way audio flows on a connection: the camera's sound to the client (listening), or the
 * client's voice to the camera (talking).
 */
public enum NVCameraAudioDirection {
    CAMERA_TO_CLIENT,
    CLIENT_TO_CAMERA,
}

package com.melsatra.clientj.camera.media;

/**
 * One media channel the camera streams on a connection.
 */
public class NVCameraChannelInfo {
    public enum NVMediaChannelMediaType {
        VIDEO,
        AUDIO,
    }

    public enum NVMediaChannelTaskType {
        UNKNOWN,
        LIVE,
        REPLAY,
        DOWNLOAD,
    }

    public NVMediaChannelMediaType mediaType;
    public NVMediaChannelTaskType  taskType;
    /** Quality level; higher is better. */
    public Integer                 level;
}

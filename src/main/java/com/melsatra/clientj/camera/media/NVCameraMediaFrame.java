package com.melsatra.clientj.camera.media;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;

/**
 * One frame of video (a JPEG picture) or audio, with its capture time in epoch milliseconds.
 */
public class NVCameraMediaFrame {
    public NVMediaChannelMediaType type;
    public long                    timestamp;
    public byte[]                  data;
}

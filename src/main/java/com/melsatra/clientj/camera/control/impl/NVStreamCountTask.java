package com.melsatra.clientj.camera.control.impl;

import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;

/**
 * Counts received frames and bytes and, once per period, reports the rates through the callback's
 * onCounterAvaliable. A counter that is switched off stays null.
 */
public class NVStreamCountTask {
    public NVStreamCounterInterf videoCounter;
    public NVStreamCounterInterf audioCounter;
    public NVStreamCounterInterf totalCounter;

    private final NVCameraControlCallbackInterf callback;

    public NVStreamCountTask(NVCameraControlCallbackInterf callback) {
        this.callback = callback;
    }

    public void start(int periodInSecond, NVStreamCounterResultFormat format,
            boolean counterTotalOn, boolean counterVideoOn, boolean counterAudioOn) {
        throw new UnsupportedOperationException("area E");
    }

    public void stop() {
        throw new UnsupportedOperationException("area E");
    }
}

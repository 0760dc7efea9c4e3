package com.melsatra.clientj.camera.control;

/**
 * A counter of received media: the connection handler calls count for each frame it counts.
 */
public interface NVStreamCounterInterf {
    /** How a period's counters are written into the string given to onCounterAvaliable. */
    enum NVStreamCounterResultFormat {
        /** e.g. {"video":{"fps":12,"bps":49152}} */
        JSON,
    }

    void count(int bytes);
}

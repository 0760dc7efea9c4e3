/*
 * start builds the switched-on counters and a timer; the connection handler counts into the public
 * fields from its thread while the timer thread drains them each period into a JSON report for the
 * callback. stop cancels the timer and, through the stopped flag, blocks any later start.
 */
package com.melsatra.clientj.camera.control.impl;

import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts received frames and bytes and, once per period, reports the rates through the callback's
 * onCounterAvaliable. A counter that is switched off stays null.
 */
public class NVStreamCountTask {
    public NVStreamCounterInterf videoCounter;
    public NVStreamCounterInterf audioCounter;
    public NVStreamCounterInterf totalCounter;

    private final NVCameraControlCallbackInterf callback;
    private Timer timer;
    private boolean stopped;

    public NVStreamCountTask(NVCameraControlCallbackInterf callback) {
        this.callback = callback;
    }

    /** Does nothing once stopped: a closing connection may stop the task before it starts. */
    public synchronized void start(final int periodInSecond, NVStreamCounterResultFormat format,
            boolean counterTotalOn, boolean counterVideoOn, boolean counterAudioOn) {
        if (stopped) {
            return;
        }
        totalCounter = counterTotalOn ? new Counter() : null;
        videoCounter = counterVideoOn ? new Counter() : null;
        audioCounter = counterAudioOn ? new Counter() : null;
        timer = new Timer("NVStreamCountTask", true);
        // Fixed-delay schedule: the first report comes one period after start, so a 5-second
        // period gives a 5000 ms delay and interval; a period of 0 is rejected by Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    callback.onCounterAvaliable(result(periodInSecond));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, periodInSecond * 1000L, periodInSecond * 1000L);
    }

    public synchronized void stop() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
        }
    }

    /** JSON: {"total":{"fps":5,"bps":49152},"video":..}, the only format. */
    private String result(int period) throws JSONException {
        // The two arrays are parallel, so names[i] labels counters[i]; a null counter is left out
        // of the report.
        String[] names = { "total", "video", "audio" };
        NVStreamCounterInterf[] counters = { totalCounter, videoCounter, audioCounter };
        JSONObject json = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            if (counters[i] != null) {
                long[] taken = ((Counter) counters[i]).take();
                // Rates are per second by integer division: 62 frames and 245760 bytes over 5
                // seconds give fps 12 and bps 49152.
                json.put(names[i], new JSONObject().put("fps", taken[0] / period).put("bps", taken[1] / period));
            }
        }
        return json.toString();
    }

    /**
     * count runs on the I/O thread and take on the timer thread; both synchronize on the counter,
     * so a frame's count and bytes always land in the same period.
     */
    private static class Counter implements NVStreamCounterInterf {
        private long frames;
        private long bytes;

        @Override
        public synchronized void count(int bytes) {
            frames++;
            this.bytes += bytes;
        }

        /** Frames and bytes since the last take. */
        synchronized long[] take() {
            long[] taken = { frames, bytes };
            frames = 0;
            bytes = 0;
            return taken;
        }
    }
}

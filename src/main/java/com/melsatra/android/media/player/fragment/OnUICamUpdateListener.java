package com.melsatra.android.media.player.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;

/**
 * Player events for the video screen, called on the UI thread. currPlayer is the player state
 * (503 playing, 504 talking, 505 recording); iTaskType is 1 for live, 2 for replay.
 */
public interface OnUICamUpdateListener {
    void onPlayerReady();

    void onPlayerConnecting();

    void onPlaying(int currPlayer, int iTaskType);

    void onRecording();

    void onTalking();

    /** currPlayer is the state that stopped. */
    void onStop(int currPlayer);

    /** tmp is the recorded file's path, path its name. */
    void onVideoRecordComplete(String tmp, String path);

    void onPluginInfoUpdte(NVCameraPluginInfo pluginInfo);

    /** The stream's byte rate as text, e.g. "48 KB/s". */
    void onRateUpadte(String fr_warn);

    void onVideoViewTouch(View v, MotionEvent event);

    /** The signal level from the frame rate: 0 none, 1 bad, 2 medium, 3 and more good. */
    void onFPSUpdate(int frameRate);
}

package com.melsatra.android.media.player.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;

/**
 * Player events for the video screen, called on the UI thread. camState is the player state
 * (503 playing, 504 talking, 505 recording); iTaskType is 1 for live, 2 for replay.
 */
public interface OnUICamUpdateListener {
    void onPlayerReady();

    void onPlayerConnecting();

    void onPlaying(int camState, int iTaskType);

    void onRecording();

    void onTalking();

    /** camState is the state that stopped. */
    void onStop(int camState);

    /** videoPath is the recorded file's path, videoName its name. */
    void onVideoRecordComplete(String videoPath, String videoName);

    void onPluginInfoUpdte(NVCameraPluginInfo pluginInfo);

    /** The stream's byte rate as text, e.g. "48 KB/s". */
    void onRateUpadte(String rate);

    void onVideoViewTouch(View v, MotionEvent event);

    /** The signal level from the frame rate: 0 none, 1 bad, 2 medium, 3 and more good. */
    void onFPSUpdate(int frameRate);
}

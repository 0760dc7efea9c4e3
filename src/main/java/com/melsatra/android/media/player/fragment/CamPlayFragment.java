package com.melsatra.android.media.player.fragment;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.widget.Spinner;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * The video player of the video screens (fragment camra_player): shows the camera's frames in a
 * VideoPlayView and offers talk, record, capture, the camera's plugins, quality and replay. The
 * player itself runs in BackService.
 */
public class CamPlayFragment extends Fragment {
    /** 1 live, 2 replay. */
    private int     currTaskType = 1;
    private boolean talking;
    private boolean recording;
    private String  currCapturePath;

    public void init(NVDeviceNode node, OnUICamUpdateListener listener) {
        throw new UnsupportedOperationException("area E");
    }

    /** Fills the quality spinner (text in the given color resource) and returns the one to use. */
    public Spinner initQualitySelectView(Spinner spinner, int textColorRes) {
        throw new UnsupportedOperationException("area E");
    }

    public void showVideoQualitySpinner(boolean show) {
        throw new UnsupportedOperationException("area E");
    }

    public void livePlay(boolean isFirstPlay) {
        throw new UnsupportedOperationException("area E");
    }

    /** Stops playing (and talking, recording) and lets the player go. */
    public void releaseVideo() {
        throw new UnsupportedOperationException("area E");
    }

    public void changeDeviceNode(NVDeviceNode node) {
        throw new UnsupportedOperationException("area E");
    }

    public int getCurrTaskType() {
        return currTaskType;
    }

    /** False while the camera cannot replay (no storage, or not connected). */
    public boolean canStartPickReplay() {
        throw new UnsupportedOperationException("area E");
    }

    public boolean isTalking() {
        return talking;
    }

    public void startTalk() {
        throw new UnsupportedOperationException("area E");
    }

    public void stopTalk() {
        throw new UnsupportedOperationException("area E");
    }

    public boolean isRecording() {
        return recording;
    }

    public void startVideoRecord() {
        throw new UnsupportedOperationException("area E");
    }

    public void stopVideoRecord() {
        throw new UnsupportedOperationException("area E");
    }

    /** Writes the current frame as a PNG; returns its file name (getCurrCapturePath gives its path). */
    public String saveCaptureImage() {
        throw new UnsupportedOperationException("area E");
    }

    public String getCurrCapturePath() {
        return currCapturePath;
    }

    public void aduioPress(boolean on) {
        throw new UnsupportedOperationException("area E");
    }

    public void flipPress(boolean on) {
        throw new UnsupportedOperationException("area E");
    }

    public void lightPress(boolean on) {
        throw new UnsupportedOperationException("area E");
    }

    public void showBabyMusic() {
        throw new UnsupportedOperationException("area E");
    }

    public void setShowGestureArrow(boolean show) {
        throw new UnsupportedOperationException("area E");
    }

    /** The degrees one swipe turns the camera by. */
    public void setContrlDegreeSize(int degree) {
        throw new UnsupportedOperationException("area E");
    }

    public void startAmintion(Animation animation) {
        throw new UnsupportedOperationException("area E");
    }
}

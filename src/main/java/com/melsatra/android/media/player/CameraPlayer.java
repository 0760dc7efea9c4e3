package com.melsatra.android.media.player;

/**
 * Plays one camera: owns the camera controller of the node it plays, and hands decoded frames to
 * its PlayerCallbackInterf. BackService keeps the current one and drives it through
 * getPlayerController().
 */
public class CameraPlayer {

    /** The player's controls; BackService calls them on its handler's thread. */
    public interface PlayerController {
        void play();

        void stop();

        void startTalking();

        void stopTalking();

        void startRecording();

        void stopRecording();
    }

    public PlayerController getPlayerController() {
        throw new UnsupportedOperationException("area E");
    }
}

package com.melsatra.android.media.player.fragment;

/**
 * The state of one camera player: 503 playing, 504 talking, 505 recording (other values: not
 * playing), and the camera moves (PTZ) asked from the video view.
 */
public class CamPlayerModel {
    private int camState;

    public int getCamState() {
        return camState;
    }

    /** Turns the camera by the given degrees: left or right, then up or down (0 = no move). */
    public void cameraDegreeContrlWrite(boolean left, int hDegree, boolean up, int vDegree) {
        throw new UnsupportedOperationException("area E");
    }
}

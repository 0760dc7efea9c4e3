package com.melsatra.android.media.player;

import android.graphics.Bitmap;

/**
 * The view a camera player draws into. Both may be called off the UI thread.
 */
public interface PlayerCallbackInterf {
    /** A new decoded video frame to show. */
    void videoFrameUpdate(Bitmap bitmap);

    /** Saves the frame as the camera's thumbnail and screenshot. */
    void saveThumb(Bitmap bitmap);
}

package com.melsatra.android.service;

import android.os.Handler;

import com.melsatra.android.media.player.CameraPlayer;

/**
 * What a client bound to BackService may do: hold the service's camera player, and post the
 * BackService.MSG_* messages to the service's handler.
 */
public interface BackServiceControlInterf {
    CameraPlayer getCurrentCameraPlayer();

    void setCurrentCameraPlayer(CameraPlayer player);

    /** Makes a new player and makes it the current one. */
    CameraPlayer newCameraPlayer();

    /** Null until the service is created. */
    Handler getServiceHandler();
}

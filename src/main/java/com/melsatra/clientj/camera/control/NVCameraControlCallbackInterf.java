package com.melsatra.clientj.camera.control;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;

import java.util.List;

/**
 * Events of a camera controller. They are called on the controller's I/O thread.
 */
public interface NVCameraControlCallbackInterf {
    void onConnectionEstablished(NVCameraConnectionType conntype);

    void onErrorHappend();

    void onConnectionLost();

    /** The channels the camera now streams, after a channel selection or a channel list request. */
    void onChannelSelected(List<NVCameraChannelInfo> channelInfos);

    void onMediaAvaliable(NVCameraMediaFrame mediaFrame);

    /** One plugin's current state, in answer to a plugin list or after a plugin was set. */
    void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo);

    /** The stream counters of one period, in the format given to setCounter. */
    void onCounterAvaliable(String counterResult);

    /** An error code the camera sent back for a command. */
    void onErrorFromClientHappend(int errorCode);
}

/*
 * Declares the calls made on one camera connection; answers to reads and writes such as
 * readChannels, readPlugins and writePluginInfo come back through the
 * NVCameraControlCallbackInterf events, not through the boolean results.
 */
package com.melsatra.clientj.camera.control;

import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;

import java.util.List;
import java.util.Map;

/**
 * One connection to one camera. Times are epoch milliseconds.
 */
public interface NVCameraControllerInterf {
    /**
     * taskType: 1 live, 2 replay, 3 config, 4 download. typeAndLevel maps each wanted media type
     * to its quality level.
     */
    boolean connectMedia(int taskType, Map<NVMediaChannelMediaType, Integer> typeAndLevel,
            Long startTime, Long stopTime);

    boolean connectConfig();

    void closeConnection();

    NVCameraConnectionType getCurrnetConnectionType();

    List<NVCameraChannelInfo> getCurrentChannelInfos();

    /**
     * Reselects channels on an open connection with the same map and times as connectMedia;
     * onChannelSelected reports the outcome.
     */
    boolean changeChannel(Map<NVMediaChannelMediaType, Integer> typeAndLevel, Long startTime, Long stopTime);

    boolean readChannels();

    /** Null lists mean all plugins. */
    boolean readPlugins(List<Integer> pluginIDs, List<NVCameraPluginType> typeFilter);

    boolean writeMediaFrame(NVCameraMediaFrame mediaFrame);

    /**
     * CamPlayerModel fills the id from the plugin as the camera last reported it.
     */
    boolean writePluginInfo(NVCameraPluginInfo pluginInfo);

    /**
     * Each period the switched-on counters reach onCounterAvaliable in the given format, JSON
     * being the only one declared.
     */
    void setCounter(int periodInSecond, NVStreamCounterResultFormat format,
            boolean counterTotalOn, boolean counterVideoOn, boolean counterAudioOn);

    void setAudioDirection(NVCameraAudioDirection direction);
}

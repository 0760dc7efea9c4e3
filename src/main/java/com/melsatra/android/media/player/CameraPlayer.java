package com.melsatra.android.media.player;

import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.List;
import java.util.Map;

/**
 * Plays one camera: owns the camera controller of the node it plays and hands the controller's
 * events on to its listener while it plays; after stop, or once the connection is lost for good,
 * it hands on nothing more. BackService keeps the current one and drives it through
 * getPlayerController().
 */
public class CameraPlayer implements NVCameraControlCallbackInterf {

    /** The player's controls; BackService calls them on its handler's thread. */
    public interface PlayerController {
        void play();

        void stop();

        void startTalking();

        void stopTalking();

        void startRecording();

        void stopRecording();
    }

    private NVDeviceNode node;
    /** 1 live, 2 replay (see NVCameraControllerInterf.connectMedia). */
    private int taskType;
    private Map<NVMediaChannelMediaType, Integer> typeAndLevel;
    private Long startTime;
    private Long endTime;
    private NVCameraControlCallbackInterf listener;
    private volatile NVCameraControllerInterf controller;
    private volatile boolean playing;

    /** What play connects to; times in epoch milliseconds (null for live). */
    public void init(NVDeviceNode node, int taskType, Map<NVMediaChannelMediaType, Integer> typeAndLevel,
            Long startTime, Long endTime, NVCameraControlCallbackInterf listener) {
        this.node = node;
        this.taskType = taskType;
        this.typeAndLevel = typeAndLevel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.listener = listener;
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    private final PlayerController playerController = new PlayerController() {
        @Override
        public void play() {
            playing = true;
            final NVCameraControllerInterf connecting = NVCameraControlFactory.getCameraController(CameraPlayer.this, node);
            controller = connecting;
            // Connecting blocks (LAN, then the relay), so it runs off the service's thread.
            new Thread("CameraPlayer") {
                @Override
                public void run() {
                    if (!connecting.connectMedia(taskType, typeAndLevel, startTime, endTime)) {
                        onConnectionLost();
                    } else if (controller != connecting) {
                        // stopped while connecting
                        connecting.closeConnection();
                    } else {
                        connecting.setCounter(1, NVStreamCounterResultFormat.JSON, true, true, true);
                    }
                }
            }.start();
        }

        @Override
        public void stop() {
            playing = false;
            NVCameraControllerInterf stopping = controller;
            controller = null;
            if (stopping != null) {
                stopping.closeConnection();
            }
        }

        @Override
        public void startTalking() {
            throw new UnsupportedOperationException("area E");
        }

        @Override
        public void stopTalking() {
            throw new UnsupportedOperationException("area E");
        }

        @Override
        public void startRecording() {
            throw new UnsupportedOperationException("area E");
        }

        @Override
        public void stopRecording() {
            throw new UnsupportedOperationException("area E");
        }
    };

    @Override
    public void onConnectionEstablished(NVCameraConnectionType conntype) {
        if (playing) {
            listener.onConnectionEstablished(conntype);
        }
    }

    @Override
    public void onErrorHappend() {
        if (playing) {
            listener.onErrorHappend();
        }
    }

    /** Neither the LAN nor the relay is left: the player stops. */
    @Override
    public void onConnectionLost() {
        if (playing) {
            playerController.stop();
            listener.onConnectionLost();
        }
    }

    @Override
    public void onChannelSelected(List<NVCameraChannelInfo> channelInfos) {
        if (playing) {
            listener.onChannelSelected(channelInfos);
        }
    }

    @Override
    public void onMediaAvaliable(NVCameraMediaFrame mediaFrame) {
        if (playing) {
            listener.onMediaAvaliable(mediaFrame);
        }
    }

    @Override
    public void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo) {
        if (playing) {
            listener.onPluginInfoAvaliable(pluginInfo);
        }
    }

    @Override
    public void onCounterAvaliable(String counterResult) {
        if (playing) {
            listener.onCounterAvaliable(counterResult);
        }
    }

    @Override
    public void onErrorFromClientHappend(int errorCode) {
        if (playing) {
            listener.onErrorFromClientHappend(errorCode);
        }
    }
}

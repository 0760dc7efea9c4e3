package com.melsatra.android.media.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plays one camera: owns the camera controller of the node it plays and hands the controller's
 * events on to its listener while it plays; after stop, or once the connection is lost for good,
 * it hands on nothing more. BackService keeps the current one and drives it through
 * getPlayerController(). Talking sends the microphone (8 kHz 16-bit mono PCM) to the camera;
 * recording keeps the received video frames as they come (JPEG after JPEG) in a file under
 * NVAppConfig.MEDIALIB_VIDEO_PATH.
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
    /** The connection while playing; null once stopped, so its late events are dropped. */
    private volatile NVCameraControllerInterf controller;
    /** The microphone thread while talking. */
    private volatile Thread talk;
    private volatile OutputStream record;
    private volatile File recordFile;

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

    /** The connection while playing, else null. */
    public NVCameraControllerInterf getCameraController() {
        return controller;
    }

    /** The file of the current or last recording. */
    public File getRecordFile() {
        return recordFile;
    }

    private final PlayerController playerController = new PlayerController() {
        @Override
        public void play() {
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
                    }
                }
            }.start();
        }

        @Override
        public void stop() {
            NVCameraControllerInterf stopping = controller;
            controller = null;
            talk = null;
            stopRecording();
            if (stopping != null) {
                stopping.closeConnection();
            }
        }

        @Override
        public void startTalking() {
            final NVCameraControllerInterf talking = controller;
            if (talking == null) {
                return;
            }
            talking.setAudioDirection(NVCameraAudioDirection.CLIENT_TO_CAMERA);
            talk = new Thread("CameraPlayer talk") {
                @Override
                public void run() {
                    int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                    mic.startRecording();
                    byte[] buffer = new byte[size];
                    while (talk == this) {
                        int n = mic.read(buffer, 0, size);
                        if (n > 0) {
                            NVCameraMediaFrame frame = new NVCameraMediaFrame();
                            frame.type = NVMediaChannelMediaType.AUDIO;
                            frame.timestamp = System.currentTimeMillis();
                            frame.data = Arrays.copyOf(buffer, n);
                            talking.writeMediaFrame(frame);
                        }
                    }
                    mic.stop();
                    mic.release();
                }
            };
            talk.start();
        }

        @Override
        public void stopTalking() {
            talk = null;
            if (controller != null) {
                controller.setAudioDirection(NVCameraAudioDirection.CAMERA_TO_CLIENT);
            }
        }

        @Override
        public void startRecording() {
            stopRecording();
            File dir = new File(NVAppConfig.MEDIALIB_VIDEO_PATH);
            dir.mkdirs();
            recordFile = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mjpeg");
            try {
                record = new FileOutputStream(recordFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void stopRecording() {
            OutputStream out = record;
            record = null;
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onConnectionEstablished(NVCameraConnectionType conntype) {
        NVCameraControllerInterf current = controller;
        if (current != null) {
            // on each connection, the relay one after a lost LAN too: the controller hands its
            // counters to the connection open now only
            current.setCounter(1, NVStreamCounterResultFormat.JSON, true, true, true);
            listener.onConnectionEstablished(conntype);
        }
    }

    @Override
    public void onErrorHappend() {
        if (controller != null) {
            listener.onErrorHappend();
        }
    }

    /** Neither the LAN nor the relay is left: the player stops. */
    @Override
    public void onConnectionLost() {
        if (controller != null) {
            playerController.stop();
            listener.onConnectionLost();
        }
    }

    @Override
    public void onChannelSelected(List<NVCameraChannelInfo> channelInfos) {
        if (controller != null) {
            listener.onChannelSelected(channelInfos);
        }
    }

    @Override
    public void onMediaAvaliable(NVCameraMediaFrame mediaFrame) {
        OutputStream out = record;
        if (out != null && mediaFrame.type == NVMediaChannelMediaType.VIDEO) {
            try {
                out.write(mediaFrame.data);
            } catch (IOException e) {
                // stopped meanwhile
            }
        }
        if (controller != null) {
            listener.onMediaAvaliable(mediaFrame);
        }
    }

    @Override
    public void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo) {
        if (controller != null) {
            listener.onPluginInfoAvaliable(pluginInfo);
        }
    }

    @Override
    public void onCounterAvaliable(String counterResult) {
        if (controller != null) {
            listener.onCounterAvaliable(counterResult);
        }
    }

    @Override
    public void onErrorFromClientHappend(int errorCode) {
        if (controller != null) {
            listener.onErrorFromClientHappend(errorCode);
        }
    }
}

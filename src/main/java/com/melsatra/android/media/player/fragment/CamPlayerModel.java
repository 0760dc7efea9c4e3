package com.melsatra.android.media.player.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.awox.camlight.R;
import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParam;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamPTZ;
import com.melsatra.widget.VideoPlayView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of one camera player: 503 playing, 504 talking, 505 recording (other values: not
 * playing), and the camera moves (PTZ) asked from the video view. It takes the current player's
 * events (on its I/O threads): video frames are decoded into the view, the camera's sound (8 kHz
 * 16-bit mono PCM) plays through an AudioTrack, the rest reaches the screen's
 * OnUICamUpdateListener on the UI thread.
 */
public class CamPlayerModel implements NVCameraControlCallbackInterf {
    private static final String TAG = "CamPlayerModel";
    private static final int STATE_PLAYING = 503;

    private final Activity              activity;
    private final VideoPlayView         playView;
    private final OnUICamUpdateListener listener;
    private volatile int camState;
    /** The task of the current play: 1 live, 2 replay. */
    private volatile int taskType = 1;
    /** The degrees one swipe turns the camera by. */
    int contrlDegreeSize;
    /** The player of the current play; null once it is released, so its late frames are dropped. */
    private volatile CameraPlayer player;
    /** The last decoded frame. */
    volatile Bitmap frame;
    /** The camera's plugins as it last reported them. */
    final Map<NVCameraPluginType, NVCameraPluginInfo> plugins = new ConcurrentHashMap<NVCameraPluginType, NVCameraPluginInfo>();
    private AudioTrack track;

    public CamPlayerModel(Activity activity, VideoPlayView playView, OnUICamUpdateListener listener) {
        this.activity = activity;
        this.playView = playView;
        this.listener = listener;
    }

    public int getCamState() {
        return camState;
    }

    /**
     * Turns the camera one step of contrlDegreeSize degrees: left or right unless hDegree is 0, up
     * or down unless vDegree is 0 (only whether the degrees are 0 counts, not their size).
     */
    public void cameraDegreeContrlWrite(boolean left, int hDegree, boolean up, int vDegree) {
        NVCameraPluginParamPTZ ptz = new NVCameraPluginParamPTZ();
        ptz.pan = hDegree == 0 ? 0 : left ? -contrlDegreeSize : contrlDegreeSize;
        ptz.tilt = vDegree == 0 ? 0 : up ? contrlDegreeSize : -contrlDegreeSize;
        writePlugin(NVCameraPluginType.PTZ, ptz);
    }

    /** The current player's connection while playing, else null. */
    NVCameraControllerInterf controller() {
        CameraPlayer current = player;
        return current == null || camState == 0 ? null : current.getCameraController();
    }

    /** Writes the plugin to the camera (under the id the camera gave it); the camera answers its new state. */
    void writePlugin(NVCameraPluginType type, NVCameraPluginParam param) {
        NVCameraControllerInterf controller = controller();
        if (controller != null) {
            NVCameraPluginInfo info = new NVCameraPluginInfo();
            NVCameraPluginInfo known = plugins.get(type);
            info.id = known == null ? null : known.id;
            info.type = type;
            info.param = param;
            controller.writePluginInfo(info);
        }
    }

    /** A play of the task begins; it counts as playing from its first frame. */
    void starting(int taskType) {
        this.taskType = taskType;
    }

    /** The player of the play begun by starting. */
    void attach(CameraPlayer player) {
        this.player = player;
    }

    /** Talking (504) or recording (505) begins, or it ends (503): the screen hears which. Nothing while not playing. */
    void change(int state) {
        int ended = camState;
        if (ended == 0) {
            return;
        }
        camState = state;
        if (state == 504) {
            listener.onTalking();
        } else if (state == 505) {
            listener.onRecording();
        } else {
            listener.onPlaying(ended, taskType);
        }
    }

    void release() {
        if (track != null) {
            track.release();
        }
    }

    /** The play ended (released, or the camera is gone): the screen hears onStop with the state that ended. */
    void stopped() {
        final int ended = camState;
        camState = 0;
        player = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStop(ended);
            }
        });
    }

    @Override
    public void onMediaAvaliable(NVCameraMediaFrame mediaFrame) {
        if (player == null) {
            return;
        }
        if (mediaFrame.type == NVMediaChannelMediaType.AUDIO) {
            if (track == null) {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000,
                                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                track.play();
            }
            track.write(mediaFrame.data, 0, mediaFrame.data.length);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(mediaFrame.data, 0, mediaFrame.data.length);
        if (bitmap == null) {
            return;
        }
        Bitmap last = frame;
        frame = bitmap;
        playView.videoFrameUpdate(bitmap);
        final boolean first = camState == 0;
        final boolean resized = last == null || bitmap.getWidth() != last.getWidth() || bitmap.getHeight() != last.getHeight();
        if (first) {
            camState = STATE_PLAYING;
            Log.d(TAG, "playing task " + taskType + " from " + mediaFrame.timestamp);
        }
        if (first || resized) {
            final int width = bitmap.getWidth(), height = bitmap.getHeight();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playView.initPlayerViewSize(width, height, activity);
                    if (first) {
                        listener.onPlaying(STATE_PLAYING, taskType);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionLost() {
        stopped();
    }

    /** {"total":{"fps":..,"bps":..},"video":{..},..}: the video frame rate and the total byte rate. */
    @Override
    public void onCounterAvaliable(String counterResult) {
        try {
            JSONObject counters = new JSONObject(counterResult);
            final int fps = counters.getJSONObject("video").getInt("fps");
            final String rate = activity.getString(R.string.player_rate,
                    counters.getJSONObject("total").getLong("bps") / 1024);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFPSUpdate(fps);
                    listener.onRateUpadte(rate);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPluginInfoAvaliable(final NVCameraPluginInfo pluginInfo) {
        plugins.put(pluginInfo.type, pluginInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPluginInfoUpdte(pluginInfo);
            }
        });
    }

    @Override
    public void onConnectionEstablished(NVCameraConnectionType conntype) {
        Log.d(TAG, "connected: " + conntype);
    }

    @Override
    public void onErrorHappend() {
        Log.w(TAG, "connection error");
    }

    @Override
    public void onChannelSelected(List<NVCameraChannelInfo> channelInfos) {
        Log.d(TAG, "channels: " + channelInfos.size());
    }

    @Override
    public void onErrorFromClientHappend(int errorCode) {
        Log.w(TAG, "camera error " + errorCode);
    }
}

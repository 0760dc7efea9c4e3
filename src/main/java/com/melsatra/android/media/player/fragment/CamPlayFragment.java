package com.melsatra.android.media.player.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.android.service.BackService;
import com.melsatra.android.service.BackServiceControlInterf;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamMusic;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.widget.VideoPlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
    /** The window of the last replay (epoch milliseconds). */
    private long    replayStart, replayEnd;

    private NVDeviceNode            node;
    private OnUICamUpdateListener   listener;
    private VideoPlayView           playView;
    private CamPlayerModel          model;
    private Spinner                 qualitySpinner;
    private View[]                  arrows;
    private boolean                 bound;
    private BackServiceControlInterf service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (BackServiceControlInterf) binder;
            livePlay(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cam_play_fragment, container, false);
    }

    /** Puts the video view in and binds BackService; the first play starts once it is bound. */
    public void init(NVDeviceNode node, OnUICamUpdateListener listener) {
        this.node = node;
        this.listener = listener;
        ViewGroup frame = (ViewGroup) getView();
        playView = new VideoPlayView(getActivity());
        frame.addView(playView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        model = new CamPlayerModel(getActivity(), playView, listener);
        playView.initOnTouchListener(getActivity(), frame, listener, model);
        arrows = new View[] { frame.findViewById(R.id.arrow_left), frame.findViewById(R.id.arrow_right),
                frame.findViewById(R.id.arrow_up), frame.findViewById(R.id.arrow_down) };
        bound = getActivity().bindService(new Intent(getActivity(), BackService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (bound) {
            getActivity().unbindService(connection);
        }
        if (model != null) {
            model.release();
        }
        super.onDestroy();
    }

    /**
     * Fills the quality spinner (text in the given color resource) and returns the one to use.
     * Row n asks the camera for video level n + 1 (a new choice changes the playing channel); a
     * spinner already filled keeps its choice.
     */
    public Spinner initQualitySelectView(Spinner spinner, final int textColorRes) {
        qualitySpinner = spinner;
        if (spinner.getAdapter() == null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.player_quality)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(getResources().getColor(textColorRes));
                    return view;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                NVCameraControllerInterf controller = model.controller();
                if (controller != null) {
                    controller.changeChannel(levels(), null, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    public void showVideoQualitySpinner(boolean show) {
        qualitySpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Plays the camera live. The screen hears onPlayerReady on its first play, else onPlayerConnecting. */
    public void livePlay(boolean isFirstPlay) {
        currTaskType = 1;
        if (isFirstPlay) {
            listener.onPlayerReady();
        } else {
            listener.onPlayerConnecting();
        }
        play(null, null);
    }

    /**
     * A new player of the current task. It is made on the service's thread, so a release sent
     * before it still stops the player it was meant for.
     */
    private void play(final Long startTime, final Long endTime) {
        if (service == null) {
            return; // not bound yet: onServiceConnected plays
        }
        final Map<NVMediaChannelMediaType, Integer> typeAndLevel = levels();
        final NVDeviceNode playNode = node;
        final int taskType = currTaskType;
        model.starting(taskType);
        final Handler handler = service.getServiceHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                CameraPlayer player = service.newCameraPlayer();
                player.init(playNode, taskType, typeAndLevel, startTime, endTime, model);
                model.attach(player);
                // first in line, so a release already queued stops this player and not the next
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(BackService.MSG_START_PLAYER));
            }
        });
    }

    /** The spinner's video level and audio. */
    private Map<NVMediaChannelMediaType, Integer> levels() {
        Map<NVMediaChannelMediaType, Integer> typeAndLevel = new HashMap<NVMediaChannelMediaType, Integer>();
        typeAndLevel.put(NVMediaChannelMediaType.VIDEO, qualitySpinner.getSelectedItemPosition() + 1);
        typeAndLevel.put(NVMediaChannelMediaType.AUDIO, 1);
        return typeAndLevel;
    }

    /** Plays the camera's recording of the window (epoch milliseconds). */
    public void replayPlay(long startTime, long endTime) {
        currTaskType = 2;
        replayStart = startTime;
        replayEnd = endTime;
        listener.onPlayerConnecting();
        play(startTime, endTime);
    }

    /**
     * Stops playing (and talking, recording: the player's stop closes the file, with no share
     * screen) and lets the player go.
     */
    public void releaseVideo() {
        if (talking) {
            stopTalk();
        }
        recording = false;
        if (service != null) {
            service.getServiceHandler().sendEmptyMessage(BackService.MSG_END_PLAYER);
            model.stopped();
            playView.videoFrameUpdate(null);
        }
    }

    /** Plays another camera; the caller releases the current one first. */
    public void changeDeviceNode(NVDeviceNode node) {
        this.node = node;
        livePlay(true);
    }

    /** Plays again what releaseVideo stopped: the last replay window, else live. */
    public void resumePlay() {
        if (currTaskType == 2) {
            replayPlay(replayStart, replayEnd);
        } else {
            livePlay(false);
        }
    }

    public int getCurrTaskType() {
        return currTaskType;
    }

    /** False while the camera cannot replay (no storage, or not connected). */
    public boolean canStartPickReplay() {
        return Boolean.TRUE.equals(node.sdcard) && model.getCamState() != 0;
    }

    public boolean isTalking() {
        return talking;
    }

    public void startTalk() {
        talking = true;
        service.getServiceHandler().sendEmptyMessage(BackService.MSG_START_TALK);
        model.change(504);
    }

    public void stopTalk() {
        talking = false;
        service.getServiceHandler().sendEmptyMessage(BackService.MSG_END_TALK);
        model.change(503);
    }

    public boolean isRecording() {
        return recording;
    }

    public void startVideoRecord() {
        recording = true;
        service.getServiceHandler().sendEmptyMessage(BackService.MSG_START_RECORD);
        model.change(505);
    }

    /** The screen hears onVideoRecordComplete once the player has closed the file. */
    public void stopVideoRecord() {
        recording = false;
        Handler handler = service.getServiceHandler();
        handler.sendEmptyMessage(BackService.MSG_END_RECORD);
        handler.post(new Runnable() {
            @Override
            public void run() {
                File file = service.getCurrentCameraPlayer().getRecordFile();
                listener.onVideoRecordComplete(file.getPath(), file.getName());
            }
        });
        model.change(503);
    }

    /** Writes the current frame as a PNG; returns its file name (getCurrCapturePath gives its path). */
    public String saveCaptureImage() {
        Bitmap frame = model.frame;
        currCapturePath = null;
        if (frame == null) {
            return null; // no frame shown yet
        }
        File dir = new File(NVAppConfig.MEDIALIB_SCREENSHOT_PATH);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        currCapturePath = file.getPath();
        return file.getName();
    }

    public String getCurrCapturePath() {
        return currCapturePath;
    }

    public void aduioPress(boolean on) {
        NVCameraPluginParamAudio audio = new NVCameraPluginParamAudio();
        audio.audioOn = on;
        model.writePlugin(NVCameraPluginType.AUDIO, audio);
    }

    public void flipPress(boolean on) {
        NVCameraPluginParamFlip flip = new NVCameraPluginParamFlip();
        flip.flipOn = on;
        model.writePlugin(NVCameraPluginType.FLIP, flip);
    }

    public void lightPress(boolean on) {
        NVCameraPluginParamLight light = new NVCameraPluginParamLight();
        light.lightOn = on;
        model.writePlugin(NVCameraPluginType.LIGHT, light);
    }

    /** The camera's songs; the one picked plays on the camera. */
    public void showBabyMusic() {
        NVCameraPluginInfo music = model.plugins.get(NVCameraPluginType.MUSIC);
        List<String> songs = music == null ? new ArrayList<String>() : ((NVCameraPluginParamMusic) music.param).songs;
        new AlertDialog.Builder(getActivity()).setTitle(R.string.player_music_title)
                .setItems(songs.toArray(new String[songs.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NVCameraPluginParamMusic song = new NVCameraPluginParamMusic();
                        song.song = which;
                        model.writePlugin(NVCameraPluginType.MUSIC, song);
                    }
                }).show();
    }

    /** The arrows show that a swipe turns the camera; without them it does not. */
    public void setShowGestureArrow(boolean show) {
        for (View arrow : arrows) {
            arrow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        playView.setCanPTZ(show);
    }

    /** The degrees one swipe turns the camera by. */
    public void setContrlDegreeSize(int degree) {
        model.contrlDegreeSize = degree;
    }

    public void startAmintion(Animation animation) {
        getView().startAnimation(animation);
    }
}

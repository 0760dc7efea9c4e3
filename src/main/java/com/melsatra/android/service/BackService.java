/*
 * A bound service that holds one current CameraPlayer and turns playback, talk and recording
 * commands into calls on that player's controller. Clients bind, get a ServiceBinder, set or
 * create the player through it, then fetch the service's Handler and send messages whose what
 * field is one of the MSG_ codes. The player field is shared: binder calls write it and the
 * handler reads it. The handler only exists after onCreate, and any command that arrives while no
 * player is set is dropped.
 */
package com.melsatra.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.application.NVAppConfig;

public class BackService extends Service {
    private static final String TAG = "BackService";

    /**
     * This is fixed when the class first loads, so it only carries the real package name if
     * NVAppConfig.init has already run; before that PACKAGE_NAME is "".
     */
    public static final String ServiceName = NVAppConfig.PACKAGE_NAME+ ".BackService";
    /**
     * These are the message codes for msg.what. Each start/end pair maps to one controller call in
     * the handler, and the values run from 2 to 7.
     */
    public static final int MSG_START_PLAYER = 2;
    public static final int MSG_END_PLAYER = 3;
    public static final int MSG_START_TALK = 4;
    public static final int MSG_END_TALK = 5;
    public static final int MSG_START_RECORD = 6;
    public static final int MSG_END_RECORD = 7;

    private ServiceBinder serviceBinder = new ServiceBinder();
    private Handler handler = null;
    /**
     * The player that every handler command acts on. Binder calls replace it, and it stays null
     * until a client sets or creates one.
     */
    private CameraPlayer currentCameraPlayer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        // The no-argument Handler constructor binds to the Looper of the thread that runs
        // onCreate, which for a service is the main thread, so commands run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Log.d(TAG, "bs handler message:"+msg.what);
                switch (msg.what) {
                case MSG_START_PLAYER:
                    // Each case checks for null, so a message sent before any player exists is
                    // ignored.
                    if(currentCameraPlayer != null)
                        currentCameraPlayer.getPlayerController().play();
                    break;
                case MSG_END_PLAYER:
                    System.out.println("end player");
                    if(currentCameraPlayer != null)
                        currentCameraPlayer.getPlayerController().stop();
                    break;
                case MSG_START_TALK:
                    if(currentCameraPlayer != null)
                        currentCameraPlayer.getPlayerController().startTalking();
                    break;
                case MSG_END_TALK:
                    if(currentCameraPlayer != null)
                        currentCameraPlayer.getPlayerController().stopTalking();
                    break;
                case MSG_START_RECORD:
                    if(currentCameraPlayer != null)
                        currentCameraPlayer.getPlayerController().startRecording();
                    break;
                case MSG_END_RECORD:
                    if(currentCameraPlayer != null)
                        currentCameraPlayer.getPlayerController().stopRecording();
                    break;
                }
                // A code outside 2 to 7 matches no case and only reaches the base handler.
                super.handleMessage(msg);
            }
        };
        
        super.onCreate();
    }

    /**
     * Bound clients receive this binder. Its methods read and write the service's fields directly,
     * so callers share state with the handler.
     */
    public class ServiceBinder extends Binder implements BackServiceControlInterf {

        @Override
        public CameraPlayer getCurrentCameraPlayer() {
            return currentCameraPlayer;
        }

        @Override
        public void setCurrentCameraPlayer(CameraPlayer player) {
            currentCameraPlayer = player;
        }

        @Override
        public CameraPlayer newCameraPlayer() {
            // This overwrites the shared field, so later handler messages act on the new player.
            currentCameraPlayer = new CameraPlayer();
            return currentCameraPlayer;
        }

        @Override
        public Handler getServiceHandler() {
            // Returns null if called before onCreate has built the handler.
            return handler;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

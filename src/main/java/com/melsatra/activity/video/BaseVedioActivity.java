/*
 * Drives a camera video screen: it binds a CamPlayFragment to the current device node, wires the
 * toolbar checkboxes to playback, talk, record, flip, light, audio and music actions, and keeps
 * their checked, enabled and visible states in step with the player. Player callbacks arrive
 * through onCamControllLister and button clicks through listener; both end in refreshAllButton,
 * which pushes the same checkbox state to the attached VideoControlFragment and, while live, to
 * the activity's own toolbar. initVideoView must run before any other method, because it assigns
 * the player, the device node, the views and the checkbox fields that everything else reads.
 * Capture, record, replay, settings, alarm and share actions release the video before leaving for
 * another activity.
 */
package com.melsatra.activity.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.awox.camlight.R;
import com.netview.business.NVBusinessUtil;
import com.melsatra.CaptureShareActivity;
import com.melsatra.MoveListActivity;
import com.melsatra.RecordShareActivity;
import com.melsatra.ReplayTimeActivity;
import com.melsatra.RevokeActivity;
import com.melsatra.SettingActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.media.player.fragment.BaseCamFragmentActivity;
import com.melsatra.android.media.player.fragment.CamPlayFragment;
import com.melsatra.android.media.player.fragment.OnUICamUpdateListener;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.fragment.VideoControlFragment;
import com.melsatra.manager.NVAppManager;

public class BaseVedioActivity extends BaseCamFragmentActivity {
    /**
     * Intent extra read in initVideoView; any value other than MODE_MY_DEVICE, not just
     * MODE_SHARE_DEVICE, makes isMyDevice false.
     */
    public static final String MODE_KEY       = "key_mode";
    public static final int    MODE_MY_DEVICE = 12;
    public static final int    MODE_SHARE_DEVICE = 13;

    /**
     * Firmware number set by setShieldingFunction; it stays 0 until then, and while it is 0
     * onPlaying keeps flip, light, talk and audio disabled.
     */
    int                        romVer;

    public int                 mode           = MODE_MY_DEVICE;

    /**
     * The player fragment, assigned in initVideoView; almost every method dereferences it, so none
     * may run before that.
     */
    CamPlayFragment            video;
    private Spinner            ratio_spinner;

    private ImageView          is_wireless;
    private ImageView          ocam_signal_id;
    private TextView           sd;
    private TextView           device_name;
    private TextView           wif_rate;
    /**
     * Current device node; initVideoView replaces a null node with an empty one, so later reads of
     * its fields don't start from a null reference.
     */
    NVDeviceNode        cameraNode;

    /**
     * Set by findControlButtonView or setVideoControlFragment; while it is null, refreshAllButton
     * and onVideoViewTouch skip the fragment.
     */
    private VideoControlFragment currVideoControlFragment;
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme goes before super.onCreate so the theme is in place before any view is
        // inflated.
        setTheme(android.R.style.Theme_Holo);
        super.onCreate(savedInstanceState);
        // One dialog is reused for every capture; touching outside or pressing back dismisses it.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(true);
    }

    public void finishVideo() {
        video.releaseVideo();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Order matters: the player is bound to the node and listener first, the spinner is filled by
     * the player, and the mode is read from the intent before setLiveView, which branches on
     * isMyDevice.
     */
    public void initVideoView() {
        cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
        video = (CamPlayFragment) getSupportFragmentManager().findFragmentById(R.id.camra_player);

        if(cameraNode == null){
            cameraNode = new NVDeviceNode();
        }
        video.init(cameraNode, onCamControllLister);
        super.setCurrCamPlayFragment(video);

        device_name = (TextView) findViewById(R.id.device_name);

        ratio_spinner = (Spinner) findViewById(R.id.ratio_spinner);
        // The returned spinner replaces the looked-up one, so later visibility changes act on
        // whatever the player hands back.
        ratio_spinner = video.initQualitySelectView(ratio_spinner, R.color.white);

        wif_rate = (TextView) findViewById(R.id.wif_rate);
        sd = (TextView) findViewById(R.id.sd);

        is_wireless = (ImageView) findViewById(R.id.is_wireless);
        ocam_signal_id = (ImageView) findViewById(R.id.ocam_signal_id);
        mode = getIntent().getIntExtra(MODE_KEY, MODE_MY_DEVICE);

        // Passing null binds the checkboxes from the activity layout, which also wires the alarm
        // and share buttons that the fragment path leaves unwired.
        findControlButtonView(null);
        setLiveView();
    }

    public boolean isMyDevice(){
        return mode == MODE_MY_DEVICE;
    }
    /**
     * These fields point either at the activity's own checkboxes or at a fragment's, depending on
     * the last findControlButtonView call; the callbacks and refreshes below always act on
     * whichever set they hold.
     */
    private CheckBox flipCB, lightCB, babymusicCB, aduioCB, captureCB, recordCB, talkCB;

    /**
     * Rebinds all seven checkbox fields to one source and attaches the shared click listener, so
     * every click ends in the same refresh.
     */
    public void findControlButtonView(VideoControlFragment videoControlFragment) {
        if(videoControlFragment != null) {
            currVideoControlFragment = videoControlFragment;
            flipCB = videoControlFragment.getFlipCB();
            lightCB = videoControlFragment.getLightCB();
            babymusicCB = videoControlFragment.getBabyCB();
            aduioCB = videoControlFragment.getAduioCB();
            captureCB = videoControlFragment.getCaptureCB();
            recordCB = videoControlFragment.getRecordCB();
            talkCB = videoControlFragment.getTalkCB();
        } else {
            flipCB = (CheckBox) findViewById(R.id.flip_cb);
            lightCB = (CheckBox) findViewById(R.id.light_cb);
            babymusicCB = (CheckBox) findViewById(R.id.baby_cb);
            aduioCB = (CheckBox) findViewById(R.id.aduio_cb);
            captureCB = (CheckBox) findViewById(R.id.capture_cb);
            recordCB = (CheckBox) findViewById(R.id.record_cb);
            talkCB = (CheckBox) findViewById(R.id.talk_cb);
            findViewById(R.id.alarm_cb).setOnClickListener(listener);
            findViewById(R.id.share_cb).setOnClickListener(listener);
        }

        flipCB.setOnClickListener(listener);
        lightCB.setOnClickListener(listener);
        babymusicCB.setOnClickListener(listener);
        aduioCB.setOnClickListener(listener);
        captureCB.setOnClickListener(listener);
        recordCB.setOnClickListener(listener);
        talkCB.setOnClickListener(listener);
    }

    public void setVideoControlFragment(VideoControlFragment videoControlFragment){
        currVideoControlFragment = videoControlFragment;
    }

    /**
     * Only acts when the fields currently hold the fragment's checkboxes, detected by the
     * fragment's light checkbox having the same id as lightCB; it then copies checked and enabled
     * state and any running animation onto the checkboxes found by id in the activity layout.
     */
    public void updateVerticalButtonView() {
        if(currVideoControlFragment != null && currVideoControlFragment.getLightCB() != null && currVideoControlFragment.getLightCB().getId() == lightCB.getId()) {
            CheckBox flipCB = (CheckBox) findViewById(R.id.flip_cb);
            CheckBox lightCB = (CheckBox) findViewById(R.id.light_cb);
            CheckBox babymusicCB = (CheckBox) findViewById(R.id.baby_cb);
            CheckBox aduioCB = (CheckBox) findViewById(R.id.aduio_cb);
            CheckBox captureCB = (CheckBox) findViewById(R.id.capture_cb);
            CheckBox recordCB = (CheckBox) findViewById(R.id.record_cb);
            CheckBox talkCB = (CheckBox) findViewById(R.id.talk_cb);

            flipCB.setChecked(this.flipCB.isChecked());
            lightCB.setChecked(this.lightCB.isChecked());
            babymusicCB.setChecked(this.babymusicCB.isChecked());
            aduioCB.setChecked(this.aduioCB.isChecked());
            captureCB.setChecked(this.captureCB.isChecked());
            recordCB.setChecked(this.recordCB.isChecked());
            talkCB.setChecked(this.talkCB.isChecked());

            flipCB.setEnabled(this.flipCB.isEnabled());
            lightCB.setEnabled(this.lightCB.isEnabled());
            babymusicCB.setEnabled(this.babymusicCB.isEnabled());
            aduioCB.setEnabled(this.aduioCB.isEnabled());
            captureCB.setEnabled(this.captureCB.isEnabled());
            recordCB.setEnabled(this.recordCB.isEnabled());
            talkCB.setEnabled(this.talkCB.isEnabled());

            // An animation on the source talk button means talking is active, so the copy gets the
            // talking icon and the same animation; otherwise it is reset to the idle selector.
            if (this.talkCB.getAnimation() != null) {
                talkCB.clearAnimation();
                talkCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talking_1), null, null);
                talkCB.startAnimation(this.talkCB.getAnimation());
            } else {
                talkCB.clearAnimation();
                talkCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.talk_selector), null, null);
            }

            // The record button is mirrored the same way: recording icon plus animation when
            // animated, idle selector when not.
            if (this.recordCB.getAnimation() != null) {
                recordCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_recording_1),null, null);
                recordCB.clearAnimation();
                recordCB.startAnimation(this.recordCB.getAnimation());
            } else {
                recordCB.clearAnimation();
                recordCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.record_selector),null, null);
            }
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {
            // Non-checkbox views leave isCheck false, so only the audio, flip and light cases
            // depend on it.
            boolean isCheck = false;
            if (v instanceof CheckBox) {
                isCheck = ((CheckBox) v).isChecked();
            }
            // Each action answers to two ids, one per button set, so clicks from either set do the
            // same thing.
            switch (v.getId()) {

            case R.id.talk_cb1:
            case R.id.talk_cb:
                // Talk and record toggle on the player's own state, not on the checkbox's checked
                // flag.
                if (!video.isTalking()) {
                    video.startTalk();
                } else {
                    video.stopTalk();
                }
                break;
            case R.id.capture_cb1:
            case R.id.capture_cb:
                savaImageAndShow();
                break;
            case R.id.record_cb1:
            case R.id.record_cb:
                if (!video.isRecording()) {
                    video.startVideoRecord();
                } else {
                    video.stopVideoRecord();
                }
                break;
            case R.id.alarm_cb:
                goToMoveListActivity();
                break;
            case R.id.share_cb:
                gotoShareDeviceActivity();
                break;
            case R.id.aduio_cb1:
            case R.id.aduio_cb:
                video.aduioPress(isCheck);
                break;
            case R.id.flip_cb1:
            case R.id.flip_cb:
                video.flipPress(isCheck);
                break;
            case R.id.light_cb1:
            case R.id.light_cb:
                video.lightPress(isCheck);
                break;
            case R.id.baby_cb1:
            case R.id.baby_cb:
                video.showBabyMusic();
                break;
            }

            // Runs after every click, including ids that match no case, so both button sets
            // reflect any change.
            refreshAllButton();
        }

    };

    /**
     * Passed to video.init; its callbacks read the checkbox fields directly, so those must already
     * be assigned when any callback runs.
     */
    OnUICamUpdateListener onCamControllLister = new OnUICamUpdateListener() {

        @Override
        public void onPlayerReady() {
            // Capture, record and talk stay off until playback starts; refreshRepayOrLiveBtn then
            // sets the other four by live or replay.
            captureCB.setEnabled(false);
            recordCB.setEnabled(false);
            talkCB.setEnabled(false);
            refreshRepayOrLiveBtn();
            refreshAllButton();
        }

        @Override
        public void onPlayerConnecting() {
            captureCB.setEnabled(false);
            recordCB.setEnabled(false);
            talkCB.setEnabled(false);
            refreshRepayOrLiveBtn();
            refreshAllButton();
        }

        @Override
        public void onPlaying(int camState, int iTaskType) {
            switch (camState) {
            // camState 504 puts the talk button back to its idle icon, and 505 stops the record
            // button's animation.
            case 504:
                talkCB.clearAnimation();
                talkCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.talk_selector), null, null);
                break;

            case 505:
                recordCB.clearAnimation();
                break;

            default:
                break;
            }
            captureCB.setEnabled(true);
            recordCB.setEnabled(true);
            flipCB.setEnabled((romVer > 0) && (iTaskType != 2));
            lightCB.setEnabled((romVer > 0) && (iTaskType != 2));
            talkCB.setEnabled((romVer > 0) && (iTaskType != 2));
            babymusicCB.setEnabled(true);
            aduioCB.setEnabled((romVer > 0) && (iTaskType != 2));

            refreshAllButton();
        }

        @Override
        public void onRecording() {
            // While recording, talk is the only control turned off.
            captureCB.setEnabled(true);
            recordCB.setEnabled(true);
            talkCB.setEnabled(false);
            flipCB.setEnabled(true);
            lightCB.setEnabled(true);
            babymusicCB.setEnabled(true);
            aduioCB.setEnabled(true);
            recordCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_recording_1), null, null);
            recordCB.startAnimation(AnimationUtils.loadAnimation(BaseVedioActivity.this, R.anim.record_button_anim));

            refreshAllButton();
        }

        @Override
        public void onTalking() {
            // While talking, record, flip, light, music and audio are turned off and the talk
            // button animates; capture stays available.
            captureCB.setEnabled(true);
            recordCB.setEnabled(false);
            talkCB.setEnabled(true);
            flipCB.setEnabled(false);
            lightCB.setEnabled(false);
            babymusicCB.setEnabled(false);
            aduioCB.setEnabled(false);
            talkCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talking_1), null, null);
            talkCB.startAnimation(AnimationUtils.loadAnimation(BaseVedioActivity.this, R.anim.talk_button_anim));

            refreshAllButton();
        }

        @Override
        public void onStop(int camState) {
            // Any stop resets both animated buttons to their idle icons, whatever camState is.
            talkCB.clearAnimation();
            talkCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.talk_selector), null, null);
            recordCB.clearAnimation();
            recordCB.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.record_selector), null, null);

            wif_rate.setText("");

            refreshAllButton();
        }

        @Override
        public void onVideoRecordComplete(String videoPath, String videoName) {
            // Leaves the player right away for the share screen with the finished file.
            saveVideoAndShow(videoPath, videoName);
        }

        @Override
        public void onPluginInfoUpdte(NVCameraPluginInfo pluginInfo) {
            // Plugin reports update just the audio, flip or light checkbox that matches the
            // parameter type.
            updateAduioAndFlipState(pluginInfo);
        }

        @Override
        public void onRateUpadte(String rate) {
            // Concatenating with "" turns a null rate into the text "null".
            wif_rate.setText("" + rate);
        }

        @Override
        public void onVideoViewTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // A touch-down in landscape schedules the fragment's controls to hide after 3000 ms;
            // newConfig stays null until the first configuration change, so before any rotation no
            // hiding is scheduled.
            if (newConfig != null && action == MotionEvent.ACTION_DOWN && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && currVideoControlFragment != null) {
                currVideoControlFragment.startHiddenTask(BaseVedioActivity.this, 3 * 1000L);
            }

        }

        /**
         * 0无网 1坏 2中 >=3好
         */
        @Override
        public void onFPSUpdate(int frameRate) {
            int imgId;
            // Example: frameRate 5 shows the good icon; a negative value falls through to the none
            // icon.
            if(frameRate == 0){
                imgId = R.drawable.signal_none;
            }else if(frameRate == 1){
                imgId = R.drawable.signal_bad;
            }else if(frameRate == 2){
                imgId = R.drawable.signal_medium;
            }else if(frameRate >= 3){
                imgId = R.drawable.signal_good;
            }else{
                imgId = R.drawable.signal_none;
            }
            is_wireless.setImageResource(imgId);
            is_wireless.setVisibility(android.view.View.VISIBLE);
        }

    };

    /**
     * Last configuration seen; read only by onVideoViewTouch.
     */
    private Configuration newConfig;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stored before the superclass handles the change, so touch events from then on see the
        // new orientation.
        this.newConfig = newConfig;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 根据camera的fw和序列号屏蔽功能
     */
    public void setShieldingFunction(NVDeviceNode camrMessage, boolean isMyDevice) {
        // Reading romVer here gates the later onPlaying enablement.
        romVer = NVBusinessUtil.getCameraRomVerNum(camrMessage.currentFirmware);
        // All controls are first made visible, then hidden by ownership and by serial-number
        // prefix; the prefix checks run last, so they win over the ownership branch.
        lightCB.setVisibility(View.VISIBLE);

            // Flip, light and audio are enabled only when not replaying; in replay they keep their
            // current state.
            if(isLive()){
        aduioCB.setEnabled(true);
        flipCB.setEnabled(true);
        lightCB.setEnabled(true);
            }
        flipCB.setVisibility(View.VISIBLE);
        is_wireless.setVisibility(View.VISIBLE);
        ratio_spinner.setVisibility(View.VISIBLE);
        video.setShowGestureArrow(false);
        // Stored flip, light and audio states are loaded into the checkboxes only for the user's
        // own device; shared devices have these buttons hidden.
        if(isMyDevice) {
            flipCB.setVisibility(View.VISIBLE);
            lightCB.setVisibility(View.VISIBLE);
            babymusicCB.setVisibility(View.VISIBLE);
            aduioCB.setVisibility(View.VISIBLE);
            talkCB.setVisibility(View.VISIBLE);
            initState(camrMessage);
        }else{
            flipCB.setVisibility(View.GONE);
            lightCB.setVisibility(View.GONE);
            babymusicCB.setVisibility(View.GONE);
            aduioCB.setVisibility(View.GONE);
            talkCB.setVisibility(View.GONE);
        }
        // A null serial number skips the prefix rules and the gesture-arrow setup, leaving
        // setShowGestureArrow(false) from above in effect.
        if(camrMessage.serialNumber != null) {
            // Example: serial "0203…" hides flip, signal icon, light, music and the quality
            // spinner and tells the player to hide its own quality spinner.
            if (camrMessage.serialNumber.startsWith("0408")) {
                babymusicCB.setVisibility(View.GONE);
                lightCB.setVisibility(View.GONE);
            } else if (camrMessage.serialNumber.startsWith("0203")) {
                flipCB.setVisibility(View.GONE);
                is_wireless.setVisibility(View.GONE);
                lightCB.setVisibility(View.GONE);
                babymusicCB.setVisibility(View.GONE);
                ratio_spinner.setVisibility(View.GONE);
                video.showVideoQualitySpinner(false);
            } else if (camrMessage.serialNumber.startsWith("0509") || camrMessage.serialNumber.startsWith("0610") || camrMessage.serialNumber.startsWith("0308")) {
                babymusicCB.setVisibility(View.GONE);
            }

            // Arrows show only for a live stream of an owned device.
            setContrlView(isLive() && isMyDevice);
        }
    }


    /**
     * Reads the cameraNode field, not the node passed to setShieldingFunction; through setLiveView
     * both are the same node.
     */
    private  void setContrlView(boolean ishow){
        if(cameraNode != null && cameraNode.serialNumber != null) {
            // Only these three serial prefixes get gesture arrows with a control degree size of
            // -20; any other device has them turned off.
            if (cameraNode.serialNumber.startsWith("0509") || cameraNode.serialNumber.startsWith("0610") || cameraNode.serialNumber.startsWith("0308")) {
                if (ishow) {
                    video.setShowGestureArrow(true);
                    video.setContrlDegreeSize(-20);
                } else {
                    video.setShowGestureArrow(false);
                }
            } else {
                video.setShowGestureArrow(false);
            }
        }
    }

    private void initState(NVDeviceNode camrMessage) {
        flipCB.setChecked(camrMessage.flip);
        lightCB.setChecked(camrMessage.light);
        aduioCB.setChecked(camrMessage.audio);
    }

    public void setLiveOrReplayChanageView(boolean isLive) {
        if (isLive) {
            setLiveView();
        } else {
            setReplayView();
        }
    }

    /**
     * The only difference between the two branches is the ownership flag handed down to
     * setStateView.
     */
    private void setLiveView() {
        if(isMyDevice()){
            setStateView(cameraNode, true);
        }else{
            setStateView(cameraNode, false);
        }

        setContrlView(isMyDevice() && isLive());
    }

    /**
     * Replay disables the device controls and hides the quality spinner, but leaves capture and
     * record as they are.
     */
    private void setReplayView() {
            flipCB.setEnabled(false);
            lightCB.setEnabled(false);
            babymusicCB.setEnabled(false);
            aduioCB.setEnabled(false);

            talkCB.setEnabled(false);
            ratio_spinner.setVisibility(View.GONE);
            setContrlView(isMyDevice() && isLive());
    }

    /**
     * 底部工具栏视图
     */
    public void setStateView(NVDeviceNode camrMessage, boolean isMyDevice) {

        // Controls are enabled first; setShieldingFunction later hides or disables what the device
        // and mode don't allow.
        flipCB.setEnabled(true);
        lightCB.setEnabled(true);
        babymusicCB.setEnabled(true);
        aduioCB.setEnabled(true);
        talkCB.setEnabled(true);
        // The serial number stands in for the name when the device name is null.
        device_name.setText(camrMessage.deviceName!=null?camrMessage.deviceName:camrMessage.serialNumber);
        ratio_spinner = video.initQualitySelectView(ratio_spinner, R.color.white);

        wif_rate.setText("");

        // A null sdcard flag hides the SD label just like false.
        if (camrMessage.sdcard == null) {
            sd.setVisibility(View.GONE);
        } else {
            if (camrMessage.sdcard) {
                sd.setVisibility(View.VISIBLE);
            } else {
                sd.setVisibility(View.GONE);
            }
        }

        // LOCAL reachability wins over the online flag and shows the blue dot.
        if (camrMessage.reachable.name().equals(NVDeviceNode.NodeReachable.LOCAL.name())) {
            ocam_signal_id.setBackgroundResource(R.drawable.blue_dot);
        }
        else if (camrMessage.online == null) {// offine
            ocam_signal_id.setBackgroundResource(R.drawable.red_dot);
            // A non-local device with an unknown online state returns here, so
            // setShieldingFunction doesn't run: romVer and control visibility keep whatever they
            // held before.
            return;
        }
        else if (camrMessage.online) {
            ocam_signal_id.setBackgroundResource(R.drawable.green_dot);
        } else {
            ocam_signal_id.setBackgroundResource(R.drawable.red_dot);
        }

        setShieldingFunction(camrMessage, isMyDevice);
    }

    /**
     * Capture runs off the UI thread; the UI-thread posts run in the order made, so the dialog
     * shows, then the share screen opens, then the dialog is dismissed.
     */
    public void savaImageAndShow() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                prorgessDialog(true);
                final String name = video.saveCaptureImage();
                // Name and path come from the same capture, read right after saving.
                final String imagePath = video.getCurrCapturePath();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The player is released on the UI thread just before opening the share
                        // screen.
                        video.releaseVideo();
                        Intent intent = new Intent(BaseVedioActivity.this, CaptureShareActivity.class);
                        intent.putExtra("imagepath", imagePath);
                        intent.putExtra("imagename", name);
                        startActivity(intent);
                    }
                });
                prorgessDialog(false);
            }

        }).start();

    }

    /**
     * Safe to call from any thread: the show or dismiss is posted to the UI thread, and the
     * isShowing checks make repeated calls harmless.
     */
    private void prorgessDialog(final boolean isShow) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isShow) {
                    if (!pd.isShowing()) {
                        pd.show();
                    }
                } else {

                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }
        });
    }

    public void saveVideoAndShow(String videoPath, String videoName) {

        video.releaseVideo();
        Intent intent = new Intent(this, RecordShareActivity.class);
        Bundle bundle = new Bundle();

        // The extra keys form the contract with RecordShareActivity.
        bundle.putString("videoPath", videoPath);
        bundle.putString("videoName", videoName);

        intent.putExtras(bundle);
        startActivity(intent);

    }

    public void resetLive() {
        // Releases first so livePlay starts from a stopped player.
        video.releaseVideo();
        video.livePlay(false);
    }

    public void gotoReplayActivity() {
        video.releaseVideo();
        Intent intent = new Intent(this, ReplayTimeActivity.class);
        // Request code 2 identifies the replay screen's result, as 1 does for settings.
        startActivityForResult(intent, 2);
    }

    public void gotoSettingActivity() {

        video.releaseVideo();
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 1);
    }

    public void goToMoveListActivity() { // 告警记录

        // The video is released before the reachability check, so it is stopped even when only the
        // error dialog appears.
        video.releaseVideo();
        // Devices that are LOCAL or of UNKNOWN reachability get the storage-unavailable dialog
        // instead of the alarm list.
        if (cameraNode.reachable != NVDeviceNode.NodeReachable.LOCAL && cameraNode.reachable != NVDeviceNode.NodeReachable.UNKNOWN) {
            Intent intent = new Intent(this, MoveListActivity.class);
            startActivity(intent);
        } else {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_storage_unavailable), this).show();
        }
    }

    public void gotoShareDeviceActivity() {
        video.releaseVideo();
        // Sharing has the same reachability rule as the alarm list.
        if (cameraNode.reachable != NVDeviceNode.NodeReachable.LOCAL && cameraNode.reachable != NVDeviceNode.NodeReachable.UNKNOWN) {
            Intent intent = new Intent(this, RevokeActivity.class);
            startActivity(intent);
        } else {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_storage_unavailable), this).show();
        }

    }

    // task type 2 is replay
    public  boolean isLive(){
       // Any task type other than 2 counts as live.
       return video.getCurrTaskType() != 2;
    }

    private void refreshRepayOrLiveBtn(){
        // Replay disables flip, light, music and audio; any other task type enables all four.
        if (video.getCurrTaskType() != 2) {
            flipCB.setEnabled(true);
            lightCB.setEnabled(true);
            babymusicCB.setEnabled(true);
            aduioCB.setEnabled(true);
        } else {
            flipCB.setEnabled(false);
            lightCB.setEnabled(false);
            babymusicCB.setEnabled(false);
            aduioCB.setEnabled(false);
        }
    }

    private void updateAduioAndFlipState(NVCameraPluginInfo pluginInfo) {
        // A null plugin report changes nothing and skips the refresh; a null param still triggers
        // the refresh.
        if(pluginInfo != null) {
            if (pluginInfo.param != null) {
                if (pluginInfo.param instanceof NVCameraPluginParamAudio) {
                    aduioCB.setChecked(((NVCameraPluginParamAudio) pluginInfo.param).audioOn);
                } else if (pluginInfo.param instanceof NVCameraPluginParamFlip) {
                    flipCB.setChecked(((NVCameraPluginParamFlip) pluginInfo.param).flipOn);
                } else if (pluginInfo.param instanceof NVCameraPluginParamLight) {
                    lightCB.setChecked(((NVCameraPluginParamLight) pluginInfo.param).lightOn);
                }
            }

            refreshAllButton();
        }
    }

    /**
     * The fragment always gets the current states and romVer; the activity toolbar is mirrored
     * only while live.
     */
    private void refreshAllButton(){
        if(currVideoControlFragment != null) {
            currVideoControlFragment.updateFragmentButtonView(this, romVer, captureCB, talkCB, recordCB, flipCB, lightCB, babymusicCB, aduioCB);
        }
        if(isLive()) {
            updateVerticalButtonView();
        }
    }

}

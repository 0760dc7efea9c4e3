/*
 * Builds the phone player screen for one device on top of BaseVedioActivity. A live/replay radio
 * group switches the playback mode, and a settings checkbox opens a lazily created popup with
 * settings, share and event items. The control fragment starts hidden. On rotation to landscape
 * its buttons are bound and hidden again after 3000 ms, while the title, info and scroll views are
 * hidden. Portrait restores those views and stops the hide timer. Devices that are not the user's
 * own lose the settings, replay controls and pageTwo.
 */
package com.melsatra.activity.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.awox.camlight.R;
import com.nerviewtech.view.SelectPopupMeum;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.fragment.VideoControlFragment;

public class PhoneVideoActivity extends BaseVedioActivity {
    VideoControlFragment videoControlFragment;
    FragmentManager fragmentManager;
    CheckBox settingCB;
    RadioButton liveRB;
    RadioButton replayRB;
    RadioGroup selectRadioGroup;
    View flagView;
    SelectPopupMeum selectPopupMeum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_player_layout);
        initVideoView();
        initView();
    }

    private void initView() {
        // The control fragment is declared in the layout and also handed to the base class.
        videoControlFragment = (VideoControlFragment) (getSupportFragmentManager().findFragmentById(R.id.camra_player_control));
        super.setVideoControlFragment(videoControlFragment);
        findViewById(R.id.ocam_back_id).setOnClickListener(clickListener);
        liveRB = (RadioButton) findViewById(R.id.ocam_live_button_id);
        replayRB = (RadioButton) findViewById(R.id.ocam_replay_button_id);
        settingCB = (CheckBox) findViewById(R.id.ocam_setting_id);
        settingCB.setOnClickListener(clickListener);
        selectRadioGroup = (RadioGroup)findViewById(R.id.play_rg);
        selectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Live resets playback and updates the view. Replay goes ahead only if the player
                // allows it; otherwise live is re-checked, which re-enters this listener with the
                // live id.
                if(checkedId == R.id.ocam_live_button_id){
                    resetLive();
                    setLiveOrReplayChanageView(true);
                }else {
                    if(video.canStartPickReplay()){
                        setLiveOrReplayChanageView(false);
                        gotoReplayActivity();
                    }else {
                        selectRadioGroup.check(R.id.ocam_live_button_id);
                    }
                }
            }
        });
        videoControlFragment.setVisibility(View.GONE);
        initMyOrFriendView();

    }

    private void initMyOrFriendView() {
        // The user's own devices keep the settings checkbox. Other devices also lose pageTwo and
        // the live/replay group, so replay cannot be chosen.
        if (isMyDevice()){
            settingCB.setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.pageTwo).setVisibility(View.GONE);
            settingCB.setVisibility(View.GONE);
            selectRadioGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the controls for the new orientation.
        updateContrlView(newConfig);
    }

    private void updateContrlView(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the base class binds its control buttons to the fragment and reapplies
            // the shielding for cameraNode. The fragment then hides itself after 3000 ms.
            super.findControlButtonView(videoControlFragment);
            super.setShieldingFunction(cameraNode,isMyDevice());
            findViewById(R.id.ocam_title_ll).setVisibility(View.GONE);
            findViewById(R.id.ocam_info_ll).setVisibility(View.GONE);
            findViewById(R.id.ocam_scroll_vf).setVisibility(View.GONE);
            videoControlFragment.startHiddenTask(this, 3000L);
        } else {
            // Portrait passes null, so the base class looks up its control buttons without the
            // fragment.
            super.findControlButtonView(null);
            super.setShieldingFunction(cameraNode,isMyDevice());
            findViewById(R.id.ocam_title_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.ocam_info_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.ocam_scroll_vf).setVisibility(View.VISIBLE);
            videoControlFragment.stopHiddenTask();
        }

    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ocam_back_id:
                    // The stream is released before the activity finishes.
                    video.releaseVideo();
                    finish();
                    break;
                case R.id.ocam_setting_id:
                    showSelectMeum(v);
                    break;
            }
        }
    };

    private void showSelectMeum(View view){
        // The popup is built once, on the first click, and reused on later clicks.
        if(selectPopupMeum != null){
            selectPopupMeum.show(view);
        }else {
            selectPopupMeum = new SelectPopupMeum(this);
            selectPopupMeum.setItemClickListener(popupItemClickListener);
            selectPopupMeum.show(view);
        }
    }

    SelectPopupMeum.onMeumItemClickListener popupItemClickListener = new SelectPopupMeum.onMeumItemClickListener() {
        @Override
        public void onSettingClick() {
            gotoSettingActivity();
        }

        @Override
        public void onShareClick() {
            // Sharing needs a server address: null, empty or whitespace-only (for example "  "
            // trims to "") shows the storage-unavailable error instead.
            if(cameraNode.serverAddr == null || cameraNode.serverAddr.trim().equals("")){
                NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_storage_unavailable), PhoneVideoActivity.this).show();
            } else {
                gotoShareDeviceActivity();
            }
        }

        @Override
        public void onEventClick() {

        }

        @Override
        public void onDissmis() {
            // Unchecks the settings checkbox whenever the popup closes, so the checkbox follows
            // the popup's state.
            settingCB.setChecked(false);
        }
    };
}

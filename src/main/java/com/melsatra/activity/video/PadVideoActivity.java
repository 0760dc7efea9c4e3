/*
 * Builds the tablet video screen on top of BaseVedioActivity. A ViewPager holds the camera lists:
 * your own cameras, then either friends' cameras in login mode or a login page. The pager sits in
 * a sliding-menu body whose left and right menus open from two checkboxes. When a list fragment
 * reports a selected device through devieceChange, the settings fragment, cameraNode, romVer and
 * the player all switch to it. The tab group and the pager follow each other in both directions,
 * and a separate live/replay group switches the playback mode.
 */
package com.melsatra.activity.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.awox.camlight.R;
import com.nerviewtech.view.SlidingMenuView;
import com.netview.business.NVBusinessUtil;
import com.melsatra.adapter.MyFragmentAdapter;
import com.melsatra.animation.CubeTransformer;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.fragment.CamraSettingFragment;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.fragment.LoginOrRegFragment;
import com.melsatra.fragment.MoreFragment;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;

import java.util.ArrayList;
import java.util.List;

public class PadVideoActivity extends BaseVedioActivity {
 
    RadioGroup group;
    RadioGroup live_replay_group;
    RadioButton myCamRadioBtn;
    RadioButton friendRadioBtn;
    RadioButton liveRadioBtn;
    RadioButton replayRadioBtn;
    CamraSettingFragment camraSettingFragment;
    // CheckBox
    CheckBox moreMuemCB;
    CheckBox settingMuemCB;
    // Fragment
    FragmentManager fragmentManager;
    MyFragmentAdapter fAdapter;
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    SlidingMenuView slidingMenuView;

    ViewPager camListViewPager;
    MoreFragment moreFragment;
    LoginOrRegFragment loginOrRegFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout is
        // created with Holo Light.
        setTheme(android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_layout);
        // The base player view is set up first, because the listeners and fragments registered
        // below call methods on video.
        super.initVideoView();
        initView();
        boolean isLogin = NVAppManager.getInstance().isLoginMode(this);
        // initFragment must run before initRadioGroups. Checking myCamRadioBtn there fires the
        // listener, which calls setCurrentItem on the pager created here.
        initFragment(isLogin);
        initRadioGroups(isLogin);
        setTitleView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setTitleView() {
        moreMuemCB = (CheckBox) findViewById(R.id.more_cb);
        moreMuemCB.setBackgroundColor(getResources().getColor(R.color.white));
        settingMuemCB = (CheckBox) findViewById(R.id.setting_tv_cb);
        // Both menu checkboxes start unchecked; their clicks go to listener, which opens the
        // matching sliding menu.
        moreMuemCB.setChecked(false);
        settingMuemCB.setChecked(false);
        settingMuemCB.setOnClickListener(listener);
        moreMuemCB.setOnClickListener(listener);
    }

    private void initView() {
        // Created before initFragment runs, since that method uses it as the second page when not
        // in login mode.
        loginOrRegFragment = new PadLoginOrRegFragment();
        // The settings and more fragments are declared in the layout and found by id.
        // camraSettingFragment must exist, because its back listener is set just below and
        // devieceChange calls change on it.
        camraSettingFragment = (CamraSettingFragment) (getSupportFragmentManager().findFragmentById(R.id.camra_seting));
        moreFragment = (MoreFragment) (getSupportFragmentManager().findFragmentById(R.id.more_fragment));
        slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
        slidingMenuView.init(findViewById(R.id.view_body));
        // Back in the settings panel only closes the right menu; the player keeps running.
        camraSettingFragment.setBackOnClikListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenuView.closeRightMenu();
            }
        });
    }

    /** A pager page: the fragment manager adds only public static fragment classes. */
    public static class PadLoginOrRegFragment extends LoginOrRegFragment {
        @Override
        public void plyerNeedStop() {
            ((PadVideoActivity) getActivity()).video.releaseVideo();
        }
    }

    private void initFragment(boolean isLogin) {
        camListViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Passing true with CubeTransformer draws the pages in reverse order while the cube
        // animation runs.
        camListViewPager.setPageTransformer(true, new CubeTransformer());
        MyCamFragment myCamFg = new MyCamFragment();
        myCamFg.setOnDeviceSelectChangeListener(devieceChange);
        fragmentList.add(myCamFg);
        // The friend list is added only in login mode; otherwise the second page is the login entry.
        if (isLogin) {
            FriendCamFragment freindFg = new FriendCamFragment();
            freindFg.setOnDeviceSelectChangeListener(devieceChange);
            fragmentList.add(freindFg);
        } else {
            fragmentList.add(loginOrRegFragment);
        }
        // The adapter shows fragmentList in order, so a pager index equals a list index (0 for own
        // cameras, 1 for friends or login).
        fAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList);
        camListViewPager.setAdapter(fAdapter);
        camListViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setCurrTab(int index) {
        // group is null until initRadioGroups runs, so page selections before then do not touch
        // the tabs.
        if (group != null) {
            // The listener is detached so that group.check does not call setCurrentItem again. For
            // example, swiping to page 1 in login mode checks friendcam_list without a feedback
            // loop. A page of any other fragment type leaves the check unchanged.
            group.setOnCheckedChangeListener(null);
            if (fragmentList.get(index) instanceof MyCamFragment) {
                group.check(R.id.mycam_list);
            } else if (fragmentList.get(index) instanceof FriendCamFragment) {
                group.check(R.id.friendcam_list);
            }
            group.setOnCheckedChangeListener(mOnCheckedChangeListener);

        }
    }

    private void initRadioGroups(boolean isLogin) {
        group = (RadioGroup) findViewById(R.id.radio_group);
        live_replay_group = (RadioGroup) findViewById(R.id.radio_group_live_replay);
        // Both groups share one listener; the checked id alone decides the action, because the ids
        // in the two groups differ.
        live_replay_group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        myCamRadioBtn = (RadioButton) findViewById(R.id.mycam_list);
        friendRadioBtn = (RadioButton) findViewById(R.id.friendcam_list);

        liveRadioBtn = (RadioButton) findViewById(R.id.live);
        replayRadioBtn = (RadioButton) findViewById(R.id.replay);
        group.setOnCheckedChangeListener(mOnCheckedChangeListener);
        myCamRadioBtn.setChecked(true);
        // Without login there is no friend tab, so the first tab is relabelled as nearby devices
        // and the friend button is hidden.
        if (isLogin) {
            myCamRadioBtn.setText(getString(R.string.mycam_str));
            friendRadioBtn.setVisibility(View.VISIBLE);
        } else {
            myCamRadioBtn.setText(getString(R.string.nearby_devices));
            friendRadioBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by devieceChange and given to the camera list fragments, which report a chosen
     * device and whether it belongs to the user.
     */
    public interface onDeviceSelectChangeListener {
        void onDeviceSelectChange(NVDeviceNode device, boolean isMyDevice);
    }

    private onDeviceSelectChangeListener devieceChange = new onDeviceSelectChangeListener() {

        @Override
        public void onDeviceSelectChange(NVDeviceNode device, boolean isMyDevice) {
            // Order matters: cameraNode is stored before romVer is read from its currentFirmware.
            // The old stream is released before the player switches node, and then the shake
            // animation plays.
            PadVideoActivity.this.camraSettingFragment.change(device);
            PadVideoActivity.this.cameraNode = device;
            romVer = NVBusinessUtil.getCameraRomVerNum(PadVideoActivity.this.cameraNode.currentFirmware);
            video.releaseVideo();
            video.changeDeviceNode(device);
            video.startAmintion(AnimationUtils.loadAnimation(PadVideoActivity.this, R.anim.shake_y));
            // Live/replay switching is offered only for the user's own devices. INVISIBLE keeps
            // the group's space, so the layout does not shift.
            if (!isMyDevice) {
                live_replay_group.setVisibility(View.INVISIBLE);
            } else {
                live_replay_group.setVisibility(View.VISIBLE);
            }
            setStateView(device, isMyDevice);
        }
    };


    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
            switch (checkedId) {
                case R.id.mycam_list:
                    camListViewPager.setCurrentItem(0);
                    break;
                case R.id.friendcam_list:
                    // Page 1 is the friend list only in login mode, when friendRadioBtn is visible.
                    camListViewPager.setCurrentItem(1);
                    break;
                case R.id.live:
                    resetLive();
                    break;
                case R.id.replay:
                    // Replay opens only when the player allows it. Otherwise live is re-checked,
                    // which calls this listener again with R.id.live and so runs resetLive.
                    if(video.canStartPickReplay()){
                        gotoReplayActivity();
                    }else {
                        live_replay_group.check(R.id.live);
                    }
                    break;
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            // more_cb opens the left menu and setting_tv_cb opens the right menu.
            switch (v.getId()) {
                case R.id.more_cb:
                    slidingMenuView.showLeftMenu();
                    break;
                case R.id.setting_tv_cb:
                    slidingMenuView.showRightMenu();
                    break;
            }
        }
    };
}

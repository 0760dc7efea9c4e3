package com.melsatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.awox.camlight.R;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.app.NetViewApp;
import com.melsatra.fragment.FriendCamFragment;
import com.melsatra.fragment.MoreFragment;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;

/**
 * Launcher and main screen. Launched, it starts the app in the stored user's mode and opens again;
 * a phone then shows the tabs my cameras, shared cameras (login mode only) and more; a pad opens
 * PadVideoActivity instead.
 */
public class NetViewActivity extends NVBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // the launcher's start: user mode (with push) for a stored user, else trial mode
            NetViewApp.startAppActivity(NetViewApp.app.getUserCredential() != null, this);
            finish();
            return;
        }
        if (NVAppManager.getInstance().isPad()) {
            startActivity(new Intent(this, PadVideoActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        if (!NVAppManager.getInstance().isLoginMode(this)) {
            findViewById(R.id.tab_share).setVisibility(View.GONE);
        }
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        if (savedInstanceState == null) {
            // RadioGroup.check would report the change twice and build the tab twice
            ((RadioButton) findViewById(R.id.tab_mycam)).setChecked(true);
        }
    }

    /** Each tab's fragment is made once and then shown or hidden, so its list stays loaded. */
    private void showTab(int tabId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment shown : manager.getFragments()) {
            transaction.hide(shown);
        }
        String tag = String.valueOf(tabId);
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            switch (tabId) {
            case R.id.tab_share:
                fragment = new FriendCamFragment();
                break;
            case R.id.tab_more:
                fragment = new MoreFragment();
                break;
            default:
                fragment = new MyCamFragment();
                break;
            }
            transaction.add(R.id.main_content, fragment, tag);
        }
        transaction.commit();
    }
}

/*
 * Hosts the camera settings fragment declared in the layout and makes its back control close this
 * screen.
 */
package com.melsatra;

import android.os.Bundle;
import android.view.View;

import com.awox.camlight.R;
import com.melsatra.fragment.CamraSettingFragment;

/**
 * The phone's settings screen for the current camera.
 */
public class SettingActivity extends NVBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The fragment comes from the layout, so it exists once setContentView returns; if the
        // layout held another fragment class, the cast would throw ClassCastException.
        CamraSettingFragment fragment = (CamraSettingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.setting_fragment);
        fragment.setBackOnClikListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

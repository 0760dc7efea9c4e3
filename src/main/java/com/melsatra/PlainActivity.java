/*
 * Base screen that puts the activity's title into its text view and closes on the back button;
 * subclasses that add nothing get only this.
 */
package com.melsatra;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.awox.camlight.R;

/**
 * Base of the screens that only show their title and a back button.
 */
public abstract class PlainActivity extends NVBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses such as CaptureShareActivity look up plain_text after super.onCreate, so the
        // layout is set here first.
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.plain_text)).setText(getTitle());
        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

package com.melsatra;

import android.view.View;
import android.widget.TextView;

import com.awox.camlight.R;

/**
 * A screen with the navigation bar: back closes it, next calls onNext.
 */
abstract class NavBarActivity extends NVBaseActivity {

    protected abstract void onNext();

    /** Shows layout (which includes the navigation bar) with title on the bar. */
    protected void setContentView(int layout, int title) {
        setContentView(layout);
        ((TextView) findViewById(R.id.navbar_label_tv)).setText(title);
        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.navbar_next_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }
}

package com.melsatra.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a number that changes by one each second.
 */
public class NumChanageTextView extends TextView {

    /** Count down. */
    public static final int MODE_DES = 1;

    private int current;
    private int target;
    private int mode;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText(String.valueOf(current));
            if (mode == MODE_DES ? current > target : current < target) {
                current += mode == MODE_DES ? -1 : 1;
                postDelayed(this, 1000);
            }
        }
    };

    public NumChanageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows from now, then moves one step towards to each second; a new call replaces the count. */
    public void startTextNumChange(int from, int to, int mode) {
        removeCallbacks(tick);
        current = from;
        target = to;
        this.mode = mode;
        tick.run();
    }
}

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

    public NumChanageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTextNumChange(int from, int to, int mode) {
        throw new UnsupportedOperationException("area G");
    }
}

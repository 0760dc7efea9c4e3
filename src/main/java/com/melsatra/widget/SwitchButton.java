/*
 * Replaces the CheckBox's check mark with the switch_button drawable, so its checked state shows
 * as a switch.
 */
package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.awox.camlight.R;

/**
 * On/off button drawn as a switch.
 */
public class SwitchButton extends CheckBox {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(R.drawable.switch_button);
    }
}

// Stand-in for the nerviewtech view library's SlidingMenuView: a layout with a body between a
// left and a right menu that slide in over it.
package com.nerviewtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenuView extends FrameLayout {

    public SlidingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(View body) {
        throw new UnsupportedOperationException("area F");
    }

    public void showLeftMenu() {
        throw new UnsupportedOperationException("area F");
    }

    public void showRightMenu() {
        throw new UnsupportedOperationException("area F");
    }

    public void closeRightMenu() {
        throw new UnsupportedOperationException("area F");
    }
}

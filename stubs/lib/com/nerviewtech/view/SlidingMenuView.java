// Stand-in for the nerviewtech view library's SlidingMenuView: a body over a left and a right
// menu; showing a menu slides the body aside to uncover it.
package com.nerviewtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The children under the body are the menus: the first the left one, the second the right one. */
public class SlidingMenuView extends FrameLayout {
    private View body;
    private View shown;

    public SlidingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(View body) {
        this.body = body;
        getChildAt(0).setVisibility(INVISIBLE);
        getChildAt(1).setVisibility(INVISIBLE);
    }

    /** Slides the body right, showing the left menu beside it; again slides it back. */
    public void showLeftMenu() {
        toggle(getChildAt(0), 1);
    }

    /** Slides the body left, showing the right menu beside it; again slides it back. */
    public void showRightMenu() {
        toggle(getChildAt(1), -1);
    }

    public void closeRightMenu() {
        if (shown == getChildAt(1)) {
            slide(null, 0);
        }
    }

    private void toggle(View menu, int direction) {
        slide(shown == menu ? null : menu, shown == menu ? 0 : direction * menu.getWidth());
    }

    /** Slides the body to x over the shown menu (null: none); the one shown before hides at the end. */
    private void slide(View menu, float x) {
        final View previous = shown;
        shown = menu;
        if (menu != null) {
            menu.setVisibility(VISIBLE);
        }
        body.animate().translationX(x).setDuration(300).withEndAction(new Runnable() {
            public void run() {
                if (previous != null && previous != shown) {
                    previous.setVisibility(INVISIBLE);
                }
            }
        }).start();
    }
}

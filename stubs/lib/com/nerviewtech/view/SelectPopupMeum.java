// Stand-in for the nerviewtech view library's SelectPopupMeum: a popup menu with Settings, Share
// and Events.
package com.nerviewtech.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SelectPopupMeum {

    public interface onMeumItemClickListener {
        void onSettingClick();

        void onShareClick();

        void onEventClick();

        /** The popup closed. */
        void onDissmis();
    }

    private static final String[] ITEMS = { "Settings", "Share", "Events" };

    private Activity activity;
    private onMeumItemClickListener listener;

    public SelectPopupMeum(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(onMeumItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the popup below anchor; an item closes it, then tells the listener. */
    public void show(View anchor) {
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < ITEMS.length; i++) {
            final int item = i;
            TextView view = new TextView(activity);
            view.setText(ITEMS[i]);
            view.setTextColor(Color.WHITE);
            view.setPadding(32, 24, 32, 24);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (item == 0) {
                        listener.onSettingClick();
                    } else if (item == 1) {
                        listener.onShareClick();
                    } else {
                        listener.onEventClick();
                    }
                }
            });
            menu.addView(view);
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDissmis();
            }
        });
        popup.showAsDropDown(anchor);
    }
}

// Stand-in for the nerviewtech view library's SelectPopupMeum: a popup menu with Settings, Share
// and Events.
package com.nerviewtech.view;

import android.app.Activity;
import android.view.View;

public class SelectPopupMeum {

    public interface onMeumItemClickListener {
        void onSettingClick();

        void onShareClick();

        void onEventClick();

        /** The popup closed. */
        void onDissmis();
    }

    private Activity activity;
    private onMeumItemClickListener listener;

    public SelectPopupMeum(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(onMeumItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the popup below anchor. */
    public void show(View anchor) {
        throw new UnsupportedOperationException("area E");
    }
}

package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose row 0 is a pull-to-refresh header.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Shows the refreshing header and calls the listener. */
    public void clickRefresh() {
        throw new UnsupportedOperationException("area C");
    }

    public void onRefreshComplete(String lastUpdatedLabel) {
        throw new UnsupportedOperationException("area C");
    }

    /** Colour of the header's texts. */
    public void setTextColor(int color) {
        throw new UnsupportedOperationException("area C");
    }
}

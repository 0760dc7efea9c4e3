/*
 * Adds a pull-to-refresh header as row 0 of a ListView and drives it from touch events. A pull
 * counts only when it starts while the top row is visible and no refresh is running. Releasing
 * after a drag longer than the header's height calls clickRefresh. The view then stays refreshing
 * until onRefreshComplete resets it.
 */
package com.melsatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.awox.camlight.R;

/**
 * ListView whose row 0 is a pull-to-refresh header: pulling the list down from its top by more
 * than the header's height and letting go refreshes.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private View header;
    private View progress;
    private TextView stateText;
    private TextView lastUpdatedText;
    private boolean refreshing;
    /** Where the current pull started, -1 when the touch is no pull. */
    private float pullStartY = -1;
    private boolean pulledEnough;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated against this list without attaching, then added as a header, so adapter rows
        // start at list position 1.
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        progress = header.findViewById(R.id.ptr_progress);
        stateText = (TextView) header.findViewById(R.id.ptr_text_tv);
        lastUpdatedText = (TextView) header.findViewById(R.id.ptr_last_updated_tv);
        addHeaderView(header);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Shows the refreshing header and calls the listener. */
    public void clickRefresh() {
        refreshing = true;
        progress.setVisibility(View.VISIBLE);
        stateText.setText(R.string.pull_to_refresh_refreshing_label);
        setSelection(0);
        // A listener must be set before this runs; this path does not check for null.
        onRefreshListener.onRefresh();
    }

    public void onRefreshComplete(String lastUpdatedLabel) {
        refreshing = false;
        progress.setVisibility(View.GONE);
        stateText.setText(R.string.pull_to_refresh_pull_label);
        lastUpdatedText.setText(lastUpdatedLabel);
    }

    /** Colour of the header's texts. */
    public void setTextColor(int color) {
        stateText.setTextColor(color);
        lastUpdatedText.setTextColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch that starts below the top row or during a refresh stores -1, so its moves
            // are ignored until the next down.
            pullStartY = getFirstVisiblePosition() == 0 && !refreshing ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (pullStartY >= 0) {
                // With a header 100 px high, a drag from y 200 to y 320 covers 120 px and shows
                // the release label. Letting go at y 280 would not refresh.
                pulledEnough = event.getY() - pullStartY > header.getHeight();
                stateText.setText(pulledEnough ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_pull_label);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (pulledEnough) {
                clickRefresh();
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            pullStartY = -1;
            pulledEnough = false;
            break;
        default:
            break;
        }
        // The event still reaches ListView, so the list keeps scrolling during a pull.
        return super.onTouchEvent(event);
    }
}

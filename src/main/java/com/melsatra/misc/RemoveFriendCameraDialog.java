package com.melsatra.misc;

import android.app.Activity;
import android.app.Dialog;

import com.melsatra.adapter.ShareDeviceAdapter;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.widget.PullToRefreshListView;

/**
 * Confirms and removes a shared camera: drops the share on the cloud and drops its row.
 */
public class RemoveFriendCameraDialog {

    private Activity activity;
    private PullToRefreshListView listView;

    public RemoveFriendCameraDialog(Activity activity, PullToRefreshListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public Dialog setDialog(ShareDeviceAdapter adapter, int index, NVDeviceNodeManager manager) {
        throw new UnsupportedOperationException("area C");
    }
}

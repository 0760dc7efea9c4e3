package com.melsatra.misc;

import android.app.Activity;
import android.app.Dialog;

import com.melsatra.adapter.MyDeviceAdapter;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.widget.PullToRefreshListView;

/**
 * Confirms and removes a own camera: unbinds it from the owner on the cloud and drops its row.
 */
public class RemoveOwnCameraDialog {

    private Activity activity;
    private PullToRefreshListView listView;

    public RemoveOwnCameraDialog(Activity activity, PullToRefreshListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public Dialog setDialog(MyDeviceAdapter adapter, int index, NVDeviceNodeManager manager) {
        throw new UnsupportedOperationException("area C");
    }
}

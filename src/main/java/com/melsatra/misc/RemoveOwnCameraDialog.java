package com.melsatra.misc;

import android.app.Activity;
import android.app.Dialog;

import com.melsatra.adapter.MyDeviceAdapter;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.widget.PullToRefreshListView;

/**
 * Confirms and removes a own camera: deletes it on the cloud and drops its row.
 */
public class RemoveOwnCameraDialog {

    private Activity activity;

    public RemoveOwnCameraDialog(Activity activity, PullToRefreshListView listView) {
        this.activity = activity;
    }

    public Dialog setDialog(MyDeviceAdapter adapter, int index, NVDeviceNodeManager manager) {
        return RemoveFriendCameraDialog.confirm(activity, adapter, manager.get(index), true, manager);
    }
}

/*
 * Builds the confirmation dialog that removes a camera from either device list. setDialog covers
 * shared cameras, and RemoveOwnCameraDialog reuses confirm for its own ones. Confirming hands the
 * node to NVDeviceNodeManager.removeDevice, which calls the cloud and, on success, drops the row
 * and refreshes the adapter.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.awox.camlight.R;
import com.melsatra.adapter.ShareDeviceAdapter;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.widget.PullToRefreshListView;

/**
 * Confirms and removes a shared camera: drops the share on the cloud and drops its row.
 */
public class RemoveFriendCameraDialog {

    private Activity activity;

    public RemoveFriendCameraDialog(Activity activity, PullToRefreshListView listView) {
        this.activity = activity;
    }

    public Dialog setDialog(ShareDeviceAdapter adapter, int index, NVDeviceNodeManager manager) {
        // index is a position in the manager's merged list, so it must come from the list this
        // manager currently holds.
        return confirm(activity, adapter, manager.get(index), false, manager);
    }

    /** The confirmation for both lists; own tells an own camera from a shared one. */
    static Dialog confirm(Activity activity, final BaseAdapter adapter, final NVDeviceNode node,
            final boolean own, final NVDeviceNodeManager manager) {
        // A camera without a name is named in the message by its serial number.
        String name = node.deviceName != null ? node.deviceName : node.serialNumber;
        // Cancel has no listener, so it only closes the dialog; removal starts only from OK.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(own ? R.string.remove_own_camera_str : R.string.remove_friend_camera_str, name))
                .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.removeDevice(node, own, adapter);
                    }
                })
                .setNegativeButton(R.string.cancel_str, null)
                .create();
    }
}

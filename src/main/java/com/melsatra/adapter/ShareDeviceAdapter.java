/*
 * Reuses MyDeviceAdapter's row builder for devices shared with the user, but its subtitle shows
 * the owner's name, and it neither reads isWifiEnabled nor touches the Wi-Fi button.
 */
package com.melsatra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.manager.NVDeviceNodeManager;

/**
 * Rows of the list of devices shared with the user.
 */
public class ShareDeviceAdapter extends MyDeviceAdapter {

    public ShareDeviceAdapter(Activity activity, NVDeviceNodeManager manager) {
        super(activity, manager);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(activity, convertView, parent, manager.get(position));
        ((TextView) row.findViewById(R.id.device_item_sub_tv)).setText(
                activity.getString(R.string.share_owner_pre) + manager.get(position).ownerName);
        return row;
    }
}

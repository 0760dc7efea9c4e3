package com.melsatra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.manager.NVDeviceNodeManager;

/**
 * Rows of the list of devices shared with the user.
 */
public class ShareDeviceAdapter extends BaseAdapter {

    private Activity activity;
    private NVDeviceNodeManager manager;

    public ShareDeviceAdapter(Activity activity, NVDeviceNodeManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public int getCount() {
        return manager.size();
    }

    @Override
    public Object getItem(int position) {
        return manager.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = MyDeviceAdapter.row(activity, convertView, parent, manager.get(position));
        ((TextView) row.findViewById(R.id.device_item_sub_tv)).setText(
                activity.getString(R.string.share_owner_pre) + manager.get(position).ownerName);
        return row;
    }
}

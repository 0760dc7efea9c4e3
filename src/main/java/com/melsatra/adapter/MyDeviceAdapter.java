/*
 * Adapts a device node manager to a list view. Each row shows the node's name or serial number, a
 * coloured dot for its online status and a subtitle that marks devices not reached through the
 * cloud. When isWifiEnabled is set, nodes whose status is cloud offline also show a Wi-Fi button,
 * which makes the node current and opens the Wi-Fi setup. The static row helper builds the shared
 * part of a row and is reused by ShareDeviceAdapter, which sets its own subtitle.
 */
package com.melsatra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;

/**
 * Rows of the owned and local device list.
 */
public class MyDeviceAdapter extends BaseAdapter {

    /** When true, an own camera that is offline shows a Wi-Fi setup button. */
    public boolean isWifiEnabled;

    protected Activity activity;
    protected NVDeviceNodeManager manager;

    public MyDeviceAdapter(Activity activity, NVDeviceNodeManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public int getCount() {
        // Count and rows are read live from the manager, so the list needs notifyDataSetChanged
        // after the manager changes.
        return manager.size();
    }

    @Override
    public Object getItem(int position) {
        return manager.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a node when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NVDeviceNode node = manager.get(position);
        // A node reached through the cloud gets an empty subtitle; any other node gets the local
        // label.
        View row = row(activity, convertView, parent, node);
        ((TextView) row.findViewById(R.id.device_item_sub_tv)).setText(
                node.reachable == NVDeviceNode.NodeReachable.CLOUD ? "" : activity.getString(R.string.local_dev_str));
        View wifi = row.findViewById(R.id.device_item_wifi_btn);
        wifi.setVisibility(isWifiEnabled && node.getOnlineStatus() == NVDeviceNode.NodeOnlineStatus.CLOUD_OFFLINE
                ? View.VISIBLE : View.GONE);
        // The listener is set on every call because rows are recycled; it captures this position's
        // node, not the one the view showed before.
        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NVAppManager.getInstance().setCurrentDeviceNode(node, true);
                MyCamFragment.showWifiConfigView(activity);
            }
        });
        return row;
    }

    /** A device row (convertView when given) with the node's name, or serial, and online dot. */
    static View row(Activity activity, View convertView, ViewGroup parent, NVDeviceNode node) {
        // A recycled view is reused as it is, so each field below is set again on every call.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.device_list_item, parent, false);
        row.setMinimumHeight(MyCamFragment.listItemHeight);
        ((TextView) row.findViewById(R.id.device_item_name_tv)).setText(
                node.deviceName != null ? node.deviceName : node.serialNumber);
        int dot;
        // Any status other than the three listed gets the gray dot.
        switch (node.getOnlineStatus()) {
        case CLOUD_ONLINE:
            dot = R.drawable.green_dot;
            break;
        case CLOUD_OFFLINE:
            dot = R.drawable.red_dot;
            break;
        case LOCAL:
            dot = R.drawable.blue_dot;
            break;
        default:
            dot = R.drawable.gray_dot;
            break;
        }
        ((ImageView) row.findViewById(R.id.device_item_dot_iv)).setImageResource(dot);
        return row;
    }
}

package com.melsatra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatra.manager.NVDeviceNodeManager;

/**
 * Rows of the owned and local device list.
 */
public class MyDeviceAdapter extends BaseAdapter {

    /** When true, an own camera that is offline shows a Wi-Fi setup button. */
    public boolean isWifiEnabled;

    private Activity activity;
    private NVDeviceNodeManager manager;

    public MyDeviceAdapter(Activity activity, NVDeviceNodeManager manager) {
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
        throw new UnsupportedOperationException("area C");
    }
}

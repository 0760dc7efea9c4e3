package com.melsatra.manager;

import android.app.Activity;

import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one device list (owned and local, or shared) and refreshes it; results are reported on the
 * UI thread through the abstract callbacks.
 */
public abstract class NVDeviceNodeManager {

    protected Activity activity;
    protected List<NVDeviceNode> nodes = new ArrayList<NVDeviceNode>();

    public NVDeviceNodeManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccessUIRefresh(boolean isLocal);

    public abstract void onRequestStartUIRefrsh();

    public abstract void onErrorUIRefresh(NVAPIException e);

    public NVDeviceNode get(int index) {
        return nodes.get(index);
    }

    public int size() {
        return nodes.size();
    }

    public void refreshOwnedAndLocalList() {
        throw new UnsupportedOperationException("area C");
    }

    public void refreshSharedList() {
        throw new UnsupportedOperationException("area C");
    }

    public void stopRefresh() {
        throw new UnsupportedOperationException("area C");
    }
}

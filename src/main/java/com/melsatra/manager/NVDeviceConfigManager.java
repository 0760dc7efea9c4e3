package com.melsatra.manager;

import android.app.Activity;

import com.melsatra.clientj.camera.cmdunit.ack.ClientBroadcastWiFiConfigAck;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

/**
 * Watches a camera while it moves to a new Wi-Fi network; progress comes back on the UI thread
 * through the abstract callbacks.
 */
public abstract class NVDeviceConfigManager {

    protected Activity activity;

    public NVDeviceConfigManager(Activity activity) {
        this.activity = activity;
    }

    /** res is null when a local camera confirmed the new network. */
    public abstract void onUIConfigScuess(NVRestAPIGetDeviceLiveinfoResponse res, String deviceId,
            String wifiSSID, NVDeviceNode nvDeviceNode, ClientBroadcastWiFiConfigAck req);

    public abstract void onUIStartLocalConfig();

    public abstract void onUIError(NVAPIException e);

    public abstract void onUIStop();

    public void detectDeviceIsOnline(NVDeviceNode node, Activity activity) {
        throw new UnsupportedOperationException("area G");
    }

    /** Milliseconds since detectDeviceIsOnline started. */
    public long getTotalTime() {
        throw new UnsupportedOperationException("area G");
    }

    public void finish() {
        throw new UnsupportedOperationException("area G");
    }
}

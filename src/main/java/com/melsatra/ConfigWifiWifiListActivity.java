/*
 * Reuses the Wi-Fi picker screen, but sends the chosen network straight to the current camera
 * through the cloud instead of using a QR code or tones. The send runs in a background task that
 * returns any API error as its result instead of throwing it. onPostExecute then runs on the UI
 * thread and either shows the error or opens the status screen. Each new instance stores itself in
 * a static field that the status screen uses.
 */
package com.melsatra;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceConfigManager;
import com.melsatra.misc.WarningDialog;

/**
 * Sends a new Wi-Fi network to the current camera, then opens ConfigWifiStatusActivity with the
 * SSID under KEY_WIFISSID.
 */
public class ConfigWifiWifiListActivity extends GetLocalWiFiListActivity {

    public static final String KEY_WIFISSID = "wifissid";

    /** The open instance; the status screen closes it when the setup ends. */
    public static ConfigWifiWifiListActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the most recently created instance; a later one replaces it.
        mainActivity = this;
    }

    @Override
    protected void onWifiPicked(final String ssid, final String password) {
        // Read on the UI thread when next is pressed, so the node is fixed before the background
        // send starts.
        final NVDeviceNode node = NVAppManager.getInstance().getCurrentDeviceNode();
        new AsyncTask<Void, Void, NVAPIException>() {
            @Override
            protected NVAPIException doInBackground(Void... params) {
                try {
                    NVDeviceConfigManager.sendWifiConfig(node, ssid, password);
                    return null;
                } catch (NVAPIException e) {
                    // Returned rather than thrown, so the error reaches onPostExecute on the UI
                    // thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(NVAPIException e) {
                if (e != null) {
                    new WarningDialog(ConfigWifiWifiListActivity.this, e).show();
                    return;
                }
                Intent it = new Intent(ConfigWifiWifiListActivity.this, ConfigWifiStatusActivity.class);
                // The status screen reads the network name under this key.
                it.putExtra(KEY_WIFISSID, ssid);
                startActivity(it);
            }
        }.execute();
    }
}

package com.melsatra;

/**
 * Sends a new Wi-Fi network to the current camera, then opens ConfigWifiStatusActivity with the
 * SSID under KEY_WIFISSID.
 */
public class ConfigWifiWifiListActivity extends PlainActivity {

    public static final String KEY_WIFISSID = "wifissid";

    /** The open instance; the status screen closes it when the setup ends. */
    public static ConfigWifiWifiListActivity mainActivity;
}

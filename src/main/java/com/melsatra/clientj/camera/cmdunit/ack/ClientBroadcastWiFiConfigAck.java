package com.melsatra.clientj.camera.cmdunit.ack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A camera's broadcast answer confirming it took a new Wi-Fi configuration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientBroadcastWiFiConfigAck {
    /** The network the camera took. */
    public String ssid;
}

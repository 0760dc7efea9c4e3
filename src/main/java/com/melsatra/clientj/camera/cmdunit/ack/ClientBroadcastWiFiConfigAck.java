package com.melsatra.clientj.camera.cmdunit.ack;

/**
 * A camera's broadcast answer confirming it took a new Wi-Fi configuration.
 */
public class ClientBroadcastWiFiConfigAck {
}

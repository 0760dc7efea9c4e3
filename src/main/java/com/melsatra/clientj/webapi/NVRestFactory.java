package com.melsatra.clientj.webapi;

/**
 * Holds the key manager and the one REST client of the app; init must run first.
 */
public class NVRestFactory {
    private static NVKeyManager keyManager;
    private static NVRestClient restClient;

    public static void init(NVKeyManager manager, String ucid, String udid) {
        keyManager = manager;
        restClient = new NVRestClient(manager, ucid, udid);
    }

    public static void setRestEndpoint(String url) {
        restClient.setEndpoint(url);
    }

    public static NVKeyManager getKeyManager() {
        return keyManager;
    }

    public static NVRestClient getRestClient() {
        return restClient;
    }
}

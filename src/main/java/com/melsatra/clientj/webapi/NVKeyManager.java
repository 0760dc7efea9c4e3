package com.melsatra.clientj.webapi;

import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

/**
 * Keeps the signed-in user's credential and token for the REST and camera clients.
 * The load methods return null when nothing is stored.
 */
public interface NVKeyManager {

    NVUserCredential loadUserCredential();

    void storeUserCredential(NVUserCredential credential);

    NVUserToken loadUserToken();

    void storeUserToken(NVUserToken token);

    /** The locale sent to the cloud, for example "en_US". */
    String getClientLocale();

    /** Forgets the credential and the token (logout). */
    void wipeAll();
}

/*
 * Persists the credential and the token behind the NVKeyManager interface. Each store serialises a
 * bean with the shared ObjectMapper and commits it at once. Each load parses it back, giving null
 * when nothing is stored or the text no longer parses. wipeAll erases both entries together.
 */
package com.melsatra.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;

import java.io.IOException;

/**
 * Keeps the credential and the token as JSON in the SharedPreferences "nv_key_manager"
 * (keys "user_credential" and "user_token").
 */
public class NVClientKeyManager implements NVKeyManager {
    private static final String PREFS          = "nv_key_manager";
    private static final String KEY_CREDENTIAL = "user_credential";
    private static final String KEY_TOKEN      = "user_token";

    private final Context context;
    private final SharedPreferences sp;

    public NVClientKeyManager(Context context) {
        // Keeps the application context, so this manager does not hold on to the Activity that
        // created it.
        this.context = context.getApplicationContext();
        this.sp = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public NVUserCredential loadUserCredential() {
        return load(KEY_CREDENTIAL, NVUserCredential.class);
    }

    @Override
    public void storeUserCredential(NVUserCredential credential) {
        store(KEY_CREDENTIAL, credential);
    }

    @Override
    public NVUserToken loadUserToken() {
        return load(KEY_TOKEN, NVUserToken.class);
    }

    @Override
    public void storeUserToken(NVUserToken token) {
        store(KEY_TOKEN, token);
    }

    @Override
    public String getClientLocale() {
        return NVBusinessUtilA.getLocale(context);
    }

    @Override
    public void wipeAll() {
        // clear() drops every key in this preferences file, and commit() writes before returning,
        // so a load straight afterwards finds nothing.
        sp.edit().clear().commit();
    }

    /**
     * Shared by both loads. A missing string gives null, and a string that fails to parse is
     * logged and also gives null, so a corrupt entry looks the same as an empty one.
     */
    private <T> T load(String key, Class<T> type) {
        String json = sp.getString(key, null);
        if (json == null) return null;
        try {
            return NVObjectMapperFactory.getObjectMapper().readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void store(String key, Object value) {
        try {
            // commit() blocks until the write is done. Storing null writes the JSON text null,
            // which load parses back to null.
            sp.edit().putString(key, NVObjectMapperFactory.getObjectMapper().writeValueAsString(value)).commit();
        } catch (IOException e) {
            // plain public-field beans always serialise
            throw new IllegalStateException(e);
        }
    }
}

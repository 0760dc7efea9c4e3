package com.melsatra.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import org.json.JSONObject;

/**
 * App-wide state: user or trial mode (kept in SharedPreferences), pad or phone, and the camera
 * that the current screen works on.
 */
public class NVAppManager {
    public static final int KEY_MODE_USER = 1;
    public static final int KEY_MODE_LOOK = 2;

    private static final String PREFS = "nv_app_manager";
    private static final String KEY_MODE = "app_mode";
    private static final String KEY_FIRST_LOOK = "first_look";

    private static NVAppManager instance;

    private boolean isPad;
    private NVDeviceNode currentDeviceNode;
    private boolean isMyDeviceNode;
    private JSONObject sKVDB = new JSONObject();

    public static synchronized NVAppManager getInstance() {
        if (instance == null) {
            instance = new NVAppManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setAppMode(int mode, Context ctx) {
        prefs(ctx).edit().putInt(KEY_MODE, mode).commit();
    }

    /** No stored mode counts as trial mode. */
    public boolean isLoginMode(Context ctx) {
        return prefs(ctx).getInt(KEY_MODE, KEY_MODE_LOOK) == KEY_MODE_USER;
    }

    /** True only the first time it is asked. */
    public boolean isFirstLook(Context ctx) {
        boolean first = prefs(ctx).getBoolean(KEY_FIRST_LOOK, true);
        if (first) {
            prefs(ctx).edit().putBoolean(KEY_FIRST_LOOK, false).commit();
        }
        return first;
    }

    /** A screen whose smallest width is 600dp or more is a pad. */
    public boolean isPadOrPhone(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        isPad = config.smallestScreenWidthDp >= 600;
        return isPad;
    }

    public boolean isPad() {
        return isPad;
    }

    public void setCurrentDeviceNode(NVDeviceNode node, boolean isMine) {
        currentDeviceNode = node;
        isMyDeviceNode = isMine;
    }

    public NVDeviceNode getCurrentDeviceNode() {
        return currentDeviceNode;
    }

    public boolean isMyDeviceNode() {
        return isMyDeviceNode;
    }

    public JSONObject getsKVDB() {
        return sKVDB;
    }
}

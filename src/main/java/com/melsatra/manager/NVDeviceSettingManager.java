package com.melsatra.manager;

import android.app.Activity;

import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

/**
 * Cloud requests of one camera's settings screen; results come back on the UI thread through the
 * abstract callbacks.
 */
public abstract class NVDeviceSettingManager {

    protected Activity activity;
    protected Long deviceID;

    public NVDeviceSettingManager(Activity activity, Long deviceID) {
        this.activity = activity;
        this.deviceID = deviceID;
    }

    public abstract void onUIRequestStart();

    /** mode tells which request failed. */
    public abstract void onUIRequestError(NVAPIException e, int mode);

    public abstract void onUIGetDeviceSettingScuess(NVRestAPIGetDeviceFunctionSettingResponse res);

    public abstract void onUIGetDeviceLiveScuess(NVRestAPIGetDeviceLiveinfoResponse res);

    public abstract void onUIGetPushSettingScuess(NVRestAPIGetDevicePNSSettingResponse res);

    public abstract void onUIChangeNameScuess(String newCameraName);

    public abstract void onUISetPushSettingScuess();

    public abstract void onUISetDeviceSettingScuess();

    public void getDeviceSettingInfoRequest() {
        throw new UnsupportedOperationException("area D");
    }

    public void setDeviceSettingRequset(NVDeviceFunctionSetting setting) {
        throw new UnsupportedOperationException("area D");
    }

    public void changeDeviceNameRequset(String name) {
        throw new UnsupportedOperationException("area D");
    }

    public void getDeciceLiveInfo() {
        throw new UnsupportedOperationException("area D");
    }
}

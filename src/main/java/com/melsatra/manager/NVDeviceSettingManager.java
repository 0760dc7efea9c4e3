/*
 * Runs the cloud requests behind one camera's settings screen: read the function setting, write
 * it, rename the camera and read its live info, all for the deviceID given at construction. Each
 * request is a Request tagged with a mode. onUIRequestStart fires on the UI thread before the
 * call, then either the matching success callback or onUIRequestError with that mode. This lets a
 * single error callback tell the failed requests apart. The requests are independent tasks, and
 * nothing here orders or cancels them.
 */
package com.melsatra.manager;

import android.app.Activity;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceNameRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;

/**
 * Cloud requests of one camera's settings screen; results come back on the UI thread through the
 * abstract callbacks.
 */
public abstract class NVDeviceSettingManager {

    // modes of onUIRequestError: the settings screen shows a toast for 2 and turns the motion
    // switch back for 6
    private static final int MODE_GET_SETTING = 1;
    public static final int MODE_GET_LIVEINFO = 2;
    private static final int MODE_CHANGE_NAME = 3;
    public static final int MODE_SET_SETTING = 6;

    /**
     * Set in the constructor and read inside each call() on a background thread.
     */
    protected Long deviceID;

    public NVDeviceSettingManager(Activity activity, Long deviceID) {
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
        new Request<NVRestAPIGetDeviceFunctionSettingResponse>(MODE_GET_SETTING) {
            NVRestAPIGetDeviceFunctionSettingResponse call() throws NVAPIException {
                return NVRestFactory.getRestClient().getDeviceFunctionSetting(deviceID);
            }

            void onSuccess(NVRestAPIGetDeviceFunctionSettingResponse res) {
                onUIGetDeviceSettingScuess(res);
            }
        }.execute();
    }

    public void setDeviceSettingRequset(final NVDeviceFunctionSetting setting) {
        new Request<Void>(MODE_SET_SETTING) {
            Void call() throws NVAPIException {
                // The setting object is sent as given. The screen learns only whether the update
                // succeeded, not what the server stored.
                NVRestFactory.getRestClient().updateDeviceFunctionSetting(
                        new NVRestAPIUpdateDeviceFunctionSettingRequest(deviceID, setting));
                return null;
            }

            void onSuccess(Void res) {
                onUISetDeviceSettingScuess();
            }
        }.execute();
    }

    public void changeDeviceNameRequset(final String name) {
        new Request<Void>(MODE_CHANGE_NAME) {
            Void call() throws NVAPIException {
                NVRestFactory.getRestClient().updateDeviceName(new NVRestAPIUpdateDeviceNameRequest(deviceID, name));
                return null;
            }

            void onSuccess(Void res) {
                // Passes back the name that was sent rather than one read from the server, so the
                // screen can show it without another request.
                onUIChangeNameScuess(name);
            }
        }.execute();
    }

    public void getDeciceLiveInfo() {
        new Request<NVRestAPIGetDeviceLiveinfoResponse>(MODE_GET_LIVEINFO) {
            NVRestAPIGetDeviceLiveinfoResponse call() throws NVAPIException {
                return NVRestFactory.getRestClient().getDeviceLiveinfo(new NVRestAPIGetDeviceLiveinfoRequest(deviceID));
            }

            void onSuccess(NVRestAPIGetDeviceLiveinfoResponse res) {
                onUIGetDeviceLiveScuess(res);
            }
        }.execute();
    }

    /** Reports its start and its error (with mode) through the callbacks. */
    private abstract class Request<T> extends NVRequestTask<T> {
        /**
         * One of the MODE_ constants, fixed per request so that onError can report which request
         * failed.
         */
        private final int mode;

        Request(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            onUIRequestStart();
        }

        @Override
        void onError(NVAPIException e) {
            onUIRequestError(e, mode);
        }
    }
}

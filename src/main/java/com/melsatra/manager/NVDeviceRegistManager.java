/*
 * Wraps the two cloud calls for adding a camera. asyncGetDeviceInfo looks the camera up by serial
 * number, and asyncRegistDeviceToUser then binds a device ID to the user under a chosen name. Each
 * call runs as a Request, so onUIStartRquets fires on the UI thread before the call starts. After
 * the call, either the matching success callback or onUIRqeustError follows.
 */
package com.melsatra.manager;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceOpenInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRegisterDeviceToUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;

/**
 * Looks a camera up by serial number and registers it to the user; results come back on the UI
 * thread through the abstract callbacks.
 */
public abstract class NVDeviceRegistManager {

    public abstract void onUIStartRquets();

    public abstract void onUIRegistDeviceToUserScuess();

    public abstract void onUIGetDeviceInfoScuess(NVRestAPIGetDeviceOpenInfoResponse resInfo, String deviceID);

    public abstract void onUIRqeustError(NVAPIException e);

    public void asyncGetDeviceInfo(final String serialNumber) {
        new Request<NVRestAPIGetDeviceOpenInfoResponse>() {
            @Override
            NVRestAPIGetDeviceOpenInfoResponse call() throws NVAPIException {
                return NVRestFactory.getRestClient().getDeviceOpenInfo(new NVRestAPIGetDeviceOpenInfoRequest(serialNumber));
            }

            @Override
            void onSuccess(NVRestAPIGetDeviceOpenInfoResponse res) {
                // The response's deviceID is turned into text with String.valueOf before the
                // callback gets it.
                onUIGetDeviceInfoScuess(res, String.valueOf(res.deviceID));
            }
        }.execute();
    }

    public void asyncRegistDeviceToUser(final Long deviceID, final String deviceName) {
        new Request<Void>() {
            @Override
            Void call() throws NVAPIException {
                NVRestFactory.getRestClient().registerDeviceToUser(new NVRestAPIRegisterDeviceToUserRequest(deviceID, deviceName));
                // The register call's result is not kept. Success is signalled only by the absence
                // of an NVAPIException.
                return null;
            }

            @Override
            void onSuccess(Void res) {
                onUIRegistDeviceToUserScuess();
            }
        }.execute();
    }

    /** Reports its start and its error through the callbacks. */
    private abstract class Request<T> extends NVRequestTask<T> {
        /**
         * Runs on the UI thread before call() starts in the background, so the screen can show
         * progress first.
         */
        @Override
        protected void onPreExecute() {
            onUIStartRquets();
        }

        @Override
        void onError(NVAPIException e) {
            onUIRqeustError(e);
        }
    }
}

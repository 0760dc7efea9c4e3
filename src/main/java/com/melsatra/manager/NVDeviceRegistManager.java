package com.melsatra.manager;

import android.os.AsyncTask;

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
            void done(NVRestAPIGetDeviceOpenInfoResponse res) {
                onUIGetDeviceInfoScuess(res, String.valueOf(res.deviceID));
            }
        }.execute();
    }

    public void asyncRegistDeviceToUser(final Long deviceID, final String deviceName) {
        new Request<Void>() {
            @Override
            Void call() throws NVAPIException {
                NVRestFactory.getRestClient().registerDeviceToUser(new NVRestAPIRegisterDeviceToUserRequest(deviceID, deviceName));
                return null;
            }

            @Override
            void done(Void res) {
                onUIRegistDeviceToUserScuess();
            }
        }.execute();
    }

    /** One cloud call off the UI thread, reported through the callbacks. */
    private abstract class Request<T> extends AsyncTask<Void, Void, T> {
        private NVAPIException error;

        abstract T call() throws NVAPIException;

        abstract void done(T result);

        @Override
        protected void onPreExecute() {
            onUIStartRquets();
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                return call();
            } catch (NVAPIException e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            if (error != null) {
                onUIRqeustError(error);
            } else {
                done(result);
            }
        }
    }
}

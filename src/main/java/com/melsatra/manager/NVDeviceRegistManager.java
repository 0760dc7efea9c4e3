package com.melsatra.manager;

import com.melsatra.clientj.webapi.exception.NVAPIException;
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

    public void asyncGetDeviceInfo(String serialNumber) {
        throw new UnsupportedOperationException("area G");
    }
}

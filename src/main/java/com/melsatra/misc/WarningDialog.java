/*
 * Shows a failed API call to the user as an error alert.
 */
package com.melsatra.misc;

import android.app.Activity;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;

/**
 * Alert showing the message of a failed API call.
 */
public class WarningDialog {

    private Activity activity;
    private NVAPIException exception;

    public WarningDialog(Activity activity, NVAPIException exception) {
        this.activity = activity;
        this.exception = exception;
    }

    public void show() {
        // Builds a new alert from the exception's API message on every call.
        NVBusinessUtilA.getErrorAlertDialogWithMessage(
                NVBusinessUtilA.getAPIReturnMessage(exception, activity), activity).show();
    }
}

package com.melsatra.manager;

import android.os.AsyncTask;

import com.melsatra.clientj.webapi.exception.NVAPIException;

/** One cloud call off the UI thread; its result or its error is reported on the UI thread. */
abstract class NVRequestTask<T> extends AsyncTask<Void, Void, T> {
    private NVAPIException error;

    abstract T call() throws NVAPIException;

    abstract void onSuccess(T result);

    abstract void onError(NVAPIException e);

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
            onError(error);
        } else {
            onSuccess(result);
        }
    }
}

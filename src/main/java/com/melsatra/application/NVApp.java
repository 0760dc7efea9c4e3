/*
 * Serves as the abstract application base. On start it stores itself in a static field, loads
 * settings from manifest meta-data, and then initialises the REST and camera-control factories
 * that depend on those settings. It also provides a lazily built shared thread pool and a
 * user/trial mode switch. Logout runs as an AsyncTask: a blocking spinner, then a server call that
 * removes this device's push registration on a worker thread, then on the UI thread a wipe of
 * keys, push user and stored AWS credentials, and finally the listener callback.
 */
package com.melsatra.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;

import com.baidu.frontia.FrontiaApplication;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.client.sdkandroid2.R;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVClientKeyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NVApp extends FrontiaApplication {
    public static NVApp app;
    private static ExecutorService pool = null;
    private static Object lock = new Object();
    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that other code can reach the application through NVApp.app.
        app = this;
        
        // This must come before the factory calls, which read the UCID and SERVICE_ADRESS values
        // that init fills from meta-data.
        NVAppConfig.init(app);
        
        NVRestFactory.init(new NVClientKeyManager(app), NVAppConfig.UCID, NVBusinessUtilA.getUDID(app));
        NVRestFactory.setRestEndpoint(NVAppConfig.SERVICE_ADRESS);
        NVCameraControlFactory.init(NVRestFactory.getKeyManager());
        
        NVAppManager.getInstance().isPadOrPhone(app);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, which comes before onCreate, so classes in secondary dex
        // files can load by the time onCreate runs.
        MultiDex.install(this);
    }


    public void openCrashLog() {
        CrashHandler.getInstance().init(getApplicationContext());
    }



    /**
     * Creation happens under the lock, so concurrent first callers all get the same pool. The pool
     * has four fixed threads and is never shut down here.
     */
    public static ExecutorService getPool() {
        synchronized (lock) {
            if (pool == null) {
                pool = Executors.newFixedThreadPool(4);
            }
        }
        return pool;
    }

    public void startAPP(boolean isLogin, Context ctx) {
        if (isLogin) {
            NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_USER, ctx);//用户模式
            NVBusinessUtilA.savePNSUser(this);
        }else {
            NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_LOOK, ctx);//试看模式
            NVAppManager.getInstance().isFirstLook(ctx);//是否是第一次试看模式
        }
    }


    public NVUserCredential getUserCredential() {
        return NVRestFactory.getKeyManager().loadUserCredential();
    }
    
    public void logoutAPP(Activity mainActivity, NVAppListener l){
        // AsyncTask.execute has to be called on the UI thread, and the task shows its dialog on
        // the given activity.
        new LogoutTask(mainActivity,l).execute();
    }
    
    private void cleanDate(Activity mainActivity){
        NVBusinessUtilA.cleanPNSUser(mainActivity);
        new AmazonClientManager(NVBusinessUtilA.getAWSCredentialSP(mainActivity)).wipe();
    }
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread, so the dialog stays up for the whole server call.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void>{
        private ProgressDialog pd = null;
        Activity mainActivity;
        NVAppListener l;
        public LogoutTask(Activity activity, NVAppListener l){
            mainActivity = activity;
            this.l = l;
        }
        @Override
        protected void onPreExecute() {
            if (pd != null && pd.isShowing()){
                pd.cancel();
                pd = null;
            }
            pd = new ProgressDialog(mainActivity);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.more_exiting_str));
            // The user cannot dismiss the dialog, which keeps the screen blocked until
            // onPostExecute closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            UDID = NVBusinessUtilA.getUDID(mainActivity);
            super.onPreExecute();
        }
        
        String UDID;
        NVAPIException nVAPIException;
        @Override
        protected Void doInBackground(Void... params) {
            // The UDID is read again on the worker thread, replacing the value stored in
            // onPreExecute.
            UDID = NVBusinessUtilA.getUDID(mainActivity);
            NVRestAPIDeleteUserPNSInfoRequest request = new NVRestAPIDeleteUserPNSInfoRequest();
            request.udid = UDID;
            try {
                NVRestFactory.getRestClient().deleteUserPNSInfo(request);
            } catch (NVAPIException e) {
                nVAPIException=e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            
            if (pd != null && pd.isShowing()){
                pd.cancel();
                pd = null;
            }
            // Local state is wiped in this order: key manager, push user, then AWS credentials.
            // The listener is called last, so the UI reacts only after everything is cleared.
            NVRestFactory.getKeyManager().wipeAll();
            cleanDate(mainActivity);
            if( l != null ){
                l.onUILogoutComplete();
            }
            super.onPostExecute(result);
        }
        
    }
}

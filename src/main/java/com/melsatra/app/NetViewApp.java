/*
 * Extends NVApp's startup by initialising Frontia and installing the crash handler. It also offers
 * a static entry point that switches the app into user or trial mode and opens the main activity.
 */
package com.melsatra.app;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.NetViewActivity;
import com.melsatra.application.NVApp;
import com.melsatra.fragment.MyCamFragment;
import com.melsatra.manager.NVAppManager;
import com.melsatra.push.NVPushManager;

public class NetViewApp extends NVApp {

    @Override
    public void onCreate() {
        super.onCreate();

        initFrontiaApplication(this);

        openCrashLog();
    }


    /**
     * Flags the camera list for refresh and starts push only for a logged-in user. It then sets
     * the app mode through the shared NVApp instance and launches NetViewActivity.
     */
    public static void startAppActivity(boolean isLogin, Activity activity){
        MyCamFragment.needRefresh =true;
        if(isLogin) {
            NVPushManager.startPush(activity);
        }
        app.startAPP(isLogin,activity);
        if(NVAppManager.getInstance().isPad()){
            activity.startActivity(new Intent(activity, NetViewActivity.class));
        }else {
            activity.startActivity(new Intent(activity, NetViewActivity.class));
        }
    }

}

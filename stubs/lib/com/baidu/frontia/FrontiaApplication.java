/*
 * Stand-in for Baidu's Frontia SDK application base (not served by any registry). The real one
 * sets up Baidu's cloud services; this one has none to set up.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {
    public static void initFrontiaApplication(Context context) {
    }
}

/*
 * Holds app-wide settings as static fields: package name, storage folders, bucket, UCID, push
 * sender id, service endpoint and region. The field initialisers give defaults. init reads the
 * manifest meta-data and recomputes every derived path from the possibly new root name, so readers
 * see final values only after NVApp.onCreate has called it. If the package lookup fails, the
 * defaults stay in place.
 */
package com.melsatra.application;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public class NVAppConfig {
    
    public static String PACKAGE_NAME = "";

    public static String MC_BUCKETNAME;

    public static String UCID;

    public static String APP_RES_ROOT_NAME = "AppMedia";

    /**
     * With the default root name this is the external storage path followed by "/AppMedia/", and
     * the media paths below nest under it, for example ".../AppMedia/medialib/video/".
     */
    public static String ROOT = Environment
            .getExternalStorageDirectory().getPath() + "/"
            + APP_RES_ROOT_NAME + "/";

    public static String THUMB_PATH = ROOT + "thumb/";

    public static String IMAGE_PATH = ROOT + "image/";

    public static String MEDIALIB_PATH = ROOT + "medialib/";

    public static String MEDIALIB_ALAM_PATH = MEDIALIB_PATH + "alarm/";

    public static String MEDIALIB_VIDEO_PATH = MEDIALIB_PATH + "video/";

    public static String MEDIALIB_SCREENSHOT_PATH = MEDIALIB_PATH + "screenshot/";

    /**
     * This names a hidden folder, a dot plus the root name, inside ROOT.
     */
    public static String APP_CACHE_PATH = ROOT + "/." + APP_RES_ROOT_NAME;

    public static String GCM_SENDER_ID;
    
    public static String APP_REGION = "us-east-1";
    
    public static String SERVICE_ADRESS = "https://api.service.example";

    public static final String KEY_IMAGEPATH="imagepath";
    public static final String KEY_IMAGENAME="imagename";

    
    public static void init(NVApp app) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(),
                            PackageManager.GET_META_DATA);
            PACKAGE_NAME = appInfo.packageName;
            // If "res_root_name" is missing, the current "AppMedia" value is kept.
            APP_RES_ROOT_NAME = appInfo.metaData.getString("res_root_name", APP_RES_ROOT_NAME);
            // The paths have to be rebuilt here because the static initialisers already built them
            // from the old root name.
            ROOT = Environment.getExternalStorageDirectory().getPath() + "/"
                    + APP_RES_ROOT_NAME + "/";
            THUMB_PATH = ROOT + "thumb/";
            IMAGE_PATH = ROOT + "image/";
            MEDIALIB_PATH = ROOT + "medialib/";
            MEDIALIB_ALAM_PATH = MEDIALIB_PATH + "alarm/";
            MEDIALIB_VIDEO_PATH = MEDIALIB_PATH + "video/";
            MEDIALIB_SCREENSHOT_PATH = MEDIALIB_PATH + "screenshot/";
            APP_CACHE_PATH = ROOT + "/." + APP_RES_ROOT_NAME;
            MC_BUCKETNAME = appInfo.metaData.getString("mc_bucketname");
            UCID = appInfo.metaData.getString("ucid");
            GCM_SENDER_ID = appInfo.metaData.getString("gcm_sender_id");
            // When the key is missing, a fixed fallback is used so that the replace call below
            // never receives null.
            if(GCM_SENDER_ID == null){
                GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
            }
            // Removes every "SenderID=" substring, so "SenderID=1234" becomes "1234".
            GCM_SENDER_ID = GCM_SENDER_ID.replace("SenderID=", "");
            
            // The endpoint is replaced only when the key exists, whereas MC_BUCKETNAME and UCID
            // simply become null when their keys are missing.
            String service_adress = appInfo.metaData.getString("service_adress");
            if(service_adress != null)
                SERVICE_ADRESS = service_adress;
            
            APP_REGION = appInfo.metaData.getString("region", APP_REGION);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure only a stack trace is printed, and every field keeps its earlier value.
            e.printStackTrace();
        }
    }
}

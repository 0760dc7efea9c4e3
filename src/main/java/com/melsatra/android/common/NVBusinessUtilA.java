/*
 * Stateless helpers used across the screens. Identity values come from a private preference file
 * (a random id made once per install), the package manager, the locale and the default time zone.
 * Input checks return codes that add a field base in the hundreds to a rule in the units.
 * getMessageByUtilCode splits such a code back into a field name and a rule text, and cloud errors
 * map to texts of their own. The dialog builders return dialogs without showing them, so callers
 * call show. The rest covers the push user record, the credentials preference file, file copying,
 * pressed-state images and the Wi-Fi setup text.
 */
package com.melsatra.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.awox.camlight.R;
import com.google.common.io.Files;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.netview.business.NVBusinessUtil;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers of the screens: device and app identity, input checks and their messages,
 * cloud error messages, dialogs, small file and preference chores.
 */
public class NVBusinessUtilA {
    /** validateCameraID's codes: FIELD_CAMERA_ID + NVBusinessUtil.RULE_x. */
    public static final int FIELD_CAMERA_ID = 500;

    /**
     * Each name is a separate preference file, so clearing one, as cleanPNSUser does, leaves the
     * others alone.
     */
    private static final String PREFS_UDID     = "nv_udid";
    private static final String PREFS_PNS_USER = "nv_pns_user";
    private static final String PREFS_AWS      = "nv_aws_credential";

    /** A random id made on first use and kept for the life of the install. */
    public static synchronized String getUDID(Context ctx) {
        // The method is synchronized, so two first calls at the same moment cannot each store a
        // different id.
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_UDID, Context.MODE_PRIVATE);
        String udid = sp.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned; clearing the
            // app's data removes it and the next call makes a new one.
            sp.edit().putString("udid", udid).commit();
        }
        return udid;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5(String text) {
        return DigestUtils.md5Hex(text);
    }

    /** For example "en_US". */
    public static String getLocale(Context ctx) {
        // Locale.toString joins language and country with an underscore.
        return ctx.getResources().getConfiguration().locale.toString();
    }

    /** For example "Europe/Paris". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAppVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // A missing package or version name gives an empty string, never null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when a network is connected; otherwise tells the user so. */
    public static boolean isNetworkOk(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        // The dialog is shown here, so callers only stop on false.
        getErrorAlertDialogWithMessage(R.string.net_err_no_network, activity).show();
        return false;
    }

    public static int validateUsername(String username) {
        return NVBusinessUtil.validateUsername(username);
    }

    public static int validatePassword(String password) {
        return NVBusinessUtil.validatePassword(password);
    }

    /** The serial number printed on the camera: 6..32 letters and digits. */
    public static int validateCameraID(String cameraID) {
        // Callers such as AddCameraStep1Activity take 0 as a valid id and pass any other code to
        // getMessageByUtilCode.
        return NVBusinessUtil.check(cameraID, FIELD_CAMERA_ID, 6, 32, "[A-Za-z0-9]*");
    }

    /** The message for a code of NVBusinessUtil's validators or of validateCameraID. */
    public static String getMessageByUtilCode(int code, Context ctx) {
        int field;
        // Dropping the units leaves the field base: 503 - 503 % 100 = 500, the camera id field;
        // only constants that are multiples of 100 can match.
        switch (code - code % 100) {
            case NVBusinessUtil.FIELD_USERNAME:    field = R.string.util_field_username; break;
            case NVBusinessUtil.FIELD_PASSWORD:    field = R.string.util_field_password; break;
            case NVBusinessUtil.FIELD_EMAIL:       field = R.string.util_field_email; break;
            case NVBusinessUtil.FIELD_CAMERA_NAME: field = R.string.util_field_camera_name; break;
            case FIELD_CAMERA_ID:                  field = R.string.util_field_camera_id; break;
            // An unknown field gives the generic text with the raw code, without the rule being
            // looked at.
            default: return ctx.getString(R.string.util_err_unknown, code);
        }
        int rule;
        switch (code % 100) {
            case NVBusinessUtil.RULE_EMPTY:          rule = R.string.util_err_empty; break;
            case NVBusinessUtil.RULE_TOO_SHORT:      rule = R.string.util_err_too_short; break;
            case NVBusinessUtil.RULE_TOO_LONG:       rule = R.string.util_err_too_long; break;
            case NVBusinessUtil.RULE_BAD_CHARACTERS: rule = R.string.util_err_bad_characters; break;
            case NVBusinessUtil.RULE_BAD_FORMAT:     rule = R.string.util_err_bad_format; break;
            default: return ctx.getString(R.string.util_err_unknown, code);
        }
        // The rule text is a format string that takes the field's name, so each rule text serves
        // every field.
        return ctx.getString(rule, ctx.getString(field));
    }

    /** The message for the cloud's error code (NVAPIException.CODE_x). */
    public static String getAPIReturnMessage(NVAPIException e, Context ctx) {
        // Any code not listed gives the generic text with the number filled in.
        switch (e.getErrorCode()) {
            case NVAPIException.CODE_NETWORK:        return ctx.getString(R.string.api_err_network);
            case NVAPIException.CODE_UNKNOWN_USER:   return ctx.getString(R.string.api_err_unknown_user);
            case NVAPIException.CODE_WRONG_PASSWORD: return ctx.getString(R.string.api_err_wrong_password);
            case NVAPIException.CODE_NAME_TAKEN:     return ctx.getString(R.string.api_err_name_taken);
            case NVAPIException.CODE_INVALID_TOKEN:  return ctx.getString(R.string.api_err_invalid_token);
            case NVAPIException.CODE_NOT_FOUND:      return ctx.getString(R.string.api_err_not_found);
            case NVAPIException.CODE_FORBIDDEN:      return ctx.getString(R.string.api_err_forbidden);
            default:                                 return ctx.getString(R.string.api_err_generic, e.getErrorCode());
        }
    }

    public static AlertDialog getErrorAlertDialogWithMessage(String message, Activity activity) {
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.util_error_alert_title_str)
                .setMessage(message)
                .setPositiveButton(R.string.util_info_alert_button_ok_str, null)
                .create();
    }

    public static AlertDialog getErrorAlertDialogWithMessage(int messageRes, Activity activity) {
        // Resolves the resource and builds the same error dialog as the string version.
        return getErrorAlertDialogWithMessage(activity.getString(messageRes), activity);
    }

    public static AlertDialog getNoticeAlertDialogWithMessage(int messageRes, Activity activity) {
        // Same form as the error dialog, but with the info title and a message resource.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.util_info_alert_title_str)
                .setMessage(messageRes)
                .setPositiveButton(R.string.util_info_alert_button_ok_str, null)
                .create();
    }

    /** A spinner that the user cannot dismiss; a null message reads "loading". */
    public static ProgressDialog getProgressDialogWithMessage(String message, Activity activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(message != null ? message : activity.getString(R.string.pd_message_loading_str));
        // Neither back nor a touch outside closes it, so each caller must dismiss it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    /** Remembers the signed-in user as the one this install takes pushes for. */
    public static void savePNSUser(Context ctx) {
        NVUserCredential user = NVRestFactory.getKeyManager().loadUserCredential();
        // With no stored credential nothing is written, and any earlier record stays.
        if (user == null) return;
        // A missing user id is stored as 0.
        ctx.getSharedPreferences(PREFS_PNS_USER, Context.MODE_PRIVATE).edit()
                .putString("username", user.username)
                .putLong("userid", user.userID == null ? 0 : user.userID)
                .commit();
    }

    public static void cleanPNSUser(Context ctx) {
        // Removes the whole push user record.
        ctx.getSharedPreferences(PREFS_PNS_USER, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Where AmazonClientManager keeps the AWS credentials. */
    public static SharedPreferences getAWSCredentialSP(Context ctx) {
        return ctx.getSharedPreferences(PREFS_AWS, Context.MODE_PRIVATE);
    }

    /** Copies from to to (making to's folder); false when to exists and overwrite is false. */
    public static boolean copyFile(String from, String to, boolean overwrite) throws IOException {
        File target = new File(to);
        // An existing target with overwrite false is left untouched and reported as false, without
        // throwing.
        if (target.exists() && !overwrite) return false;
        File dir = target.getParentFile();
        // A folder that cannot be made also gives false, while a failing copy throws IOException.
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
        Files.copy(new File(from), target);
        return true;
    }

    /** The image, drawn half transparent while pressed. */
    public static Drawable getImageStateListDrawable(int drawableRes, Context ctx) {
        Drawable normal = ctx.getResources().getDrawable(drawableRes);
        // The second getDrawable with mutate gives the pressed copy its own state, so the alpha
        // does not change the normal image from the same resource.
        Drawable pressed = ctx.getResources().getDrawable(drawableRes).mutate();
        // 128 of 255 is about half opacity.
        pressed.setAlpha(128);
        StateListDrawable states = new StateListDrawable();
        // States are matched in order, so the pressed entry comes before the empty set, which
        // matches any state.
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[0], normal);
        return states;
    }

    /**
     * The Wi-Fi setup text the camera reads from a QR code or from tones, in the common Wi-Fi QR
     * form: WIFI:T:WPA;S:ssid;P:password;; (\ ; , : " escaped with a backslash).
     */
    public static String getWiFiConfigMessage(String ssid, String password) {
        // The type is always WPA. Example: ssid a;b with password p gives WIFI:T:WPA;S:a\;b;P:p;;
        return "WIFI:T:WPA;S:" + escapeWiFiField(ssid) + ";P:" + escapeWiFiField(password) + ";;";
    }

    private static String escapeWiFiField(String text) {
        // The pattern matches one special character and the replacement puts a backslash before
        // it; each backslash is doubled twice in the source, once for the Java string and once for
        // the regex or replacement syntax.
        return text.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }
}

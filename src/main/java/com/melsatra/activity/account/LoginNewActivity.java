/*
 * Shows the sign-in screen, validates the typed user name and password, and on success asks the
 * REST client for a user token on a background task before opening the main app screen and closing
 * itself. The login bar's click and the Enter key in the password field both lead to login, which
 * validates the input and checks the network before startLoginTask runs. The static mainActivity
 * is assigned in init and serves as the task's context for dialogs, the device id and navigation,
 * so init must run before any task starts. Only one login task is kept, and starting a new one
 * cancels the previous one.
 */
package com.melsatra.activity.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.RecoverPasswordActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;

public class LoginNewActivity extends Activity {
    private static final String TAG = "LoginNewActivity";

    private CheckBox            autoLogin_cb;
    private EditText            username_et;
    private EditText            password_et;
    private View                loginBar;
    private View                signup;
    private View                forgetPassword;
    private ProgressDialog      pd;

    /**
     * Holds the most recent login task so startLoginTask can cancel it before launching another;
     * it is null until the first attempt.
     */
    private AsyncTask<Void, Void, Boolean> loginTask;

    /**
     * Assigned in init and read later by the anonymous task after onCreate has returned; it refers
     * to the most recently initialised instance of this screen.
     */
    public static Activity mainActivity;


    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // the full-screen, no-action-bar style.
        setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main_new_layout);
        init();
    }

    private void init() {
        mainActivity = this;
        autoLogin_cb = (CheckBox) findViewById(R.id.autologin_cb);
        username_et = (EditText) findViewById(R.id.username_et);
        password_et = (EditText) findViewById(R.id.password_et);
        username_et.requestFocus();
        loginBar = findViewById(R.id.login_bar_tv);
        forgetPassword = findViewById(R.id.forgetpassword_tv);
        signup = findViewById(R.id.signup_tv);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginNewActivity.this.getApplicationContext(), RecoverPasswordActivity.class);
                startActivity(intent);
            }
        });
        loginBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginNewActivity.this.getApplicationContext(), RegisterNewActivity.class);
                startActivity(intent);
            }
        });
        // Tapping the row around the checkbox toggles it, which gives a larger touch target than
        // the checkbox alone.
        findViewById(R.id.autologin_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLogin_cb.setChecked(!autoLogin_cb.isChecked());
            }
        });
        username_et.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down half of Enter is acted on; without the ACTION_DOWN test one
                // press would fire twice. Other keys return false so the field still handles
                // normal typing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    password_et.requestFocus();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        password_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    login();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.login_version_str) + NVBusinessUtilA.getAppVersionName(this));
    }

    private void login() {
        username_et = (EditText) this.findViewById(R.id.username_et);
        password_et = (EditText) this.findViewById(R.id.password_et);
        String username = username_et.getText().toString();
        String password = password_et.getText().toString();
        // Both fields are validated up front, and a non-zero code means failure; the username
        // error is checked first, so if both fields are invalid only the username message appears.
        int uCode = NVBusinessUtilA.validateUsername(username);
        int pCode = NVBusinessUtilA.validatePassword(password);
        if (uCode != 0) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(uCode, this), this).show();
        } else if (pCode != 0) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(pCode, this), this).show();
        } else {
            //如果成功，则隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(password_et.getWindowToken(), 0);
            // If isNetworkOk returns false, no task is started here.
            if (NVBusinessUtilA.isNetworkOk(this)) {
                startLoginTask();
            }
        }
    }

    public void startLoginTask() {
        // Cancelling with true interrupts the old request if it is running; AsyncTask then calls
        // its onCancelled, which re-enables the bar and closes its dialog, instead of
        // onPostExecute.
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        loginTask = new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog pd = new ProgressDialog(mainActivity);
            String UDID;
            NVAPIException nVAPIException;

            @Override
            protected void onPreExecute() {
                // The bar stays disabled while the request runs so repeated taps cannot start more
                // requests; it is re-enabled on failure or cancellation, but not on success,
                // because the screen finishes.
                loginBar.setEnabled(false);
                // This replaces the dialog created when the field was initialised; pd here is the
                // task's own field, not the activity's.
                pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
                pd.show();
                UDID = NVBusinessUtilA.getUDID(mainActivity);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Text is trimmed before sending, while login validated the untrimmed text; for
                // example, " bob " was validated as typed but is sent as "bob".
                String pass = password_et.getText().toString().trim();
                String name = username_et.getText().toString().trim();
                try {
                    // The request carries the name, getMD5 of the password, the device id and the
                    // key manager's client locale, and its return value is not used. An
                    // NVAPIException is kept for onPostExecute and makes the result false.
                    NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest(name, NVBusinessUtilA.getMD5(pass), UDID, NVRestFactory.getKeyManager().getClientLocale()));
                } catch (NVAPIException e) {
                    nVAPIException = e;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity), mainActivity).show();
                    loginBar.setEnabled(true);
                } else {
                    NetViewApp.startAppActivity(true, mainActivity);
                    mainActivity.finish();
                }

                // The dialog is closed after the navigation decision, and any exception thrown
                // while closing it is swallowed so it cannot escape the callback.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                } catch (Exception e) {

                }


            }

            @Override
            protected void onCancelled() {
                loginBar.setEnabled(true);
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                } catch (Exception e) {

                }
            }
        };
        // Runs with no parameters; the task reads its inputs directly from the text fields.
        loginTask.execute(null, null);
    }


}

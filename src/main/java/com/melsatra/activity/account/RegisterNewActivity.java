/*
 * Shows the registration form, validates its fields in a fixed order, and on success creates the
 * account through the REST client on a background task, then stores the returned credential and
 * token with the key manager. Toolbar clicks go through the activity's own onClick, which either
 * finishes the screen for Back or builds a three-item list for startRegsiterTask. While the task
 * runs it shows a progress dialog. Afterwards it shows either a success alert, whose OK button
 * opens the main app screen and closes this one, or an error alert built from the caught API
 * exception. The underlined terms text opens AgreementActivity.
 */
package com.melsatra.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.awox.camlight.R;
import com.netview.business.NVBusinessUtil;
import com.melsatra.AgreementActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

import java.util.ArrayList;
import java.util.List;

public class RegisterNewActivity extends Activity implements View.OnClickListener {
    private CheckBox termBox;
    private EditText reg_username;
    private EditText reg_password;
    private EditText reg_password2;
    private EditText reg_email;
    private TextView terms;
    private TextView backButton;
    private TextView regButton;

    private ProgressDialog pd;

    /**
     * Kept so that a new submission cancels any pending one before a replacement starts.
     */
    private AsyncTask<List<String>, Void, Boolean> submitRegisterTask;

    /**
     * Set in onCreate before the views are wired, and used as the context for dialogs, intents and
     * navigation from listeners and from the task.
     */
    private Activity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // Window features must be requested before setContentView adds content, because Android
        // throws once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reg_main_layout);
        initiew();
    }

    public void initiew() {
        reg_username = (EditText) findViewById(R.id.login_user_id);
        reg_password = (EditText) findViewById(R.id.login_password_id);
        reg_password2 = (EditText) findViewById(R.id.login_verify_password_id);
        reg_email = (EditText) findViewById(R.id.reg_email);
        terms = (TextView) findViewById(R.id.terms_tv);
        terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, AgreementActivity.class));
            }
        });
        termBox = (CheckBox) findViewById(R.id.term_cb);
        termBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        ((TextView) findViewById(R.id.navbar_label_tv)).setText(R.string.navbar_label_register_str);
        // The navbar's generic next button is relabelled as submit and, like back, is routed to
        // this activity's onClick, which dispatches on the view id.
        regButton = (TextView) findViewById(R.id.navbar_next_button_tv);
        regButton.setText(R.string.navbar_button_submit_str);
        regButton.setOnClickListener(this);
        backButton = (TextView) findViewById(R.id.navbar_back_button_tv);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String reg_username_msg;
        String reg_password_msg;
        String reg_password_msg2;
        String reg_email_msg;
        switch (v.getId()) {
            case R.id.navbar_back_button_tv:

                // Back reports RESULT_OK and then finishes, without submitting anything.
                mainActivity.setResult(RESULT_OK);
                mainActivity.finish();
                break;
            case R.id.navbar_next_button_tv:
                reg_username_msg = reg_username.getText().toString();
                reg_password_msg = reg_password.getText().toString();
                reg_password_msg2 = reg_password2.getText().toString();
                reg_email_msg = reg_email.getText().toString();

                // All three codes are computed up front with NVBusinessUtil rather than the
                // NVBusinessUtilA validators used on the login screen, but only the first failing
                // check below is reported; zero means valid.
                int validateUsernamecode = NVBusinessUtil.validateUsername(reg_username_msg);
                int validatePasswordcode = NVBusinessUtil.validatePassword(reg_password_msg);
                int validateEmailcode = NVBusinessUtil.validateEmail(reg_email_msg);

                // Checks run in the order username, password, password match, email, then terms,
                // so with a bad username and unchecked terms only the username error shows.
                if (validateUsernamecode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validateUsernamecode, mainActivity), mainActivity).show();
                } else if (validatePasswordcode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validatePasswordcode, mainActivity), mainActivity).show();
                } else if (!reg_password_msg.equals(reg_password_msg2)) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.password_not_match, mainActivity).show();
                    reg_password2.requestFocus();
                } else if (validateEmailcode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validateEmailcode, mainActivity), mainActivity).show();
                } else if (!termBox.isChecked()) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.read_agreeto_terms_str, mainActivity).show();
                } else {
                    // The list order is a contract with doInBackground, which reads index 0 as the
                    // username, 1 as the password and 2 as the email.
                    List<String> data = new ArrayList<String>();
                    data.add(reg_username_msg);
                    data.add(reg_password_msg);
                    data.add(reg_email_msg);

                    startRegsiterTask(data);
                }
                break;
            default:
                break;
        }
    }

    public void startRegsiterTask(List<String> data) {
        // Any earlier task is cancelled and dropped before a new one is built; an exception from
        // cancel is printed, and the old reference is then overwritten below.
        if (submitRegisterTask != null) {
            try {
                submitRegisterTask.cancel(true);
                submitRegisterTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        submitRegisterTask = new AsyncTask<List<String>, Void, Boolean>() {
            ProgressDialog pd;
            NVAPIException nVAPIException;

            String UDID;

            @Override
            protected void onPreExecute() {
                // The device id and the progress dialog are set up on the UI thread before the
                // background work begins.
                UDID = NVBusinessUtilA.getUDID(mainActivity);
                pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
                pd.show();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(List<String>... params) {
                List<String> data = params[0];
                String username = data.get(0);
                // Only the getMD5 result of the password is sent and stored here, not the typed
                // text, and the password is not trimmed first.
                String passhash = NVBusinessUtilA.getMD5(data.get(1));
                String email = data.get(2);
                try {
                    // createUser supplies the new user id, token and expiry. The credential and
                    // token are stored only after that call returns, so if createUser throws,
                    // nothing is stored and the result becomes false.
                    NVRestAPICreateUserResponse respone = NVRestFactory.getRestClient().createUser(
                            new NVRestAPICreateUserRequest(username, passhash, email, UDID, NVRestFactory.getKeyManager().getClientLocale()));
                    NVRestFactory.getKeyManager().storeUserCredential(new NVUserCredential(respone.userid, username, passhash, email));
                    NVRestFactory.getKeyManager().storeUserToken(new NVUserToken(respone.token, respone.userid, respone.expires));
                } catch (NVAPIException e) {
                    nVAPIException = e;
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The progress dialog is dismissed before either result alert is shown.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result) {
                    // Success needs an explicit OK: the main app screen opens and this activity
                    // finishes only from the button's handler, not when the task completes.
                    new AlertDialog.Builder(mainActivity).setTitle(R.string.util_info_alert_title_str).setMessage(R.string.succ_str)
                            .setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //完成注册，跳转页面
                                    NetViewApp.startAppActivity(true, mainActivity);
                                    mainActivity.finish();
                                }
                            }).show();
                } else {
                    if (nVAPIException != null) {
                        // The error text comes from the caught exception through
                        // getAPIReturnMessage; the form stays open so the user can edit it and
                        // submit again.
                        NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity), mainActivity).show();

                    }
                }
                super.onPostExecute(result);
            }

        };
        // The list is passed as the single varargs element, which doInBackground reads as
        // params[0].
        submitRegisterTask.execute(data);
    }

}

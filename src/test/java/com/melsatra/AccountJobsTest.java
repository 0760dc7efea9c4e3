/*
 * Drives the login, registration and password-recovery screens, the launcher start and logout
 * through Robolectric against the accounts, tokens and push entries in standIn.data. Each test
 * types into the real views and clicks the real buttons. It then checks the alert text, the next
 * started activity and the credential and token the key manager stored. Input that local
 * validation rejects is checked at once through alertMessage. Results that depend on a server
 * reply are awaited by handing a condition to waitFor, directly or through waitForMessage.
 * openMoreTab keeps its ActivityController in a field, so a test can recreate the screen it
 * opened.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.activity.account.LoginNewActivity;
import com.melsatra.activity.account.RegisterNewActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.aws.android.AmazonSharedPreferencesWrapper;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.manager.NVAppManager;
import com.melsatra.push.PushUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class AccountJobsTest extends StandInTestBase {
    @Test
    public void loginChecksInputShowsServerErrorAndSignsIn() throws Exception {
        // setup() takes the activity through create, start and resume, so the login screen's click
        // listeners are attached before submit clicks.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // An empty user name is rejected locally, so the alert already holds the message for code
        // 101 and no waiting is needed.
        submit(login, "", "alice123");
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(101, login), alertMessage());
        // A filled name with an empty password must give the message for code 201.
        submit(login, "alice", "");
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(201, login), alertMessage());
        // A wrong password passes the local checks and goes to the server, so its error text
        // arrives later and is awaited rather than read at once.
        submit(login, "alice", "wrong-pass");
        waitForMessage(login.getString(R.string.api_err_wrong_password));

        // Both links start another screen; assertStarted checks the next started intent's class.
        login.findViewById(R.id.forgetpassword_tv).performClick();
        assertStarted(login, RecoverPasswordActivity.class);
        login.findViewById(R.id.signup_tv).performClick();
        assertStarted(login, RegisterNewActivity.class);

        // Valid credentials sign in; the screen finishes once its task ends, and only then are the
        // stored credential and token checked.
        submit(login, "alice", "alice123");
        finishes(login);
        assertEquals("alice", NVRestFactory.getKeyManager().loadUserCredential().username);
        // The stored token must be one the server issued: standIn.data.tokens maps it to user id
        // 1.
        assertEquals(Long.valueOf(1), standIn.data.tokens.get(NVRestFactory.getKeyManager().loadUserToken().token));
        assertStarted(login, NetViewActivity.class);
        // Signing in leaves the app in login mode.
        assertTrue(NVAppManager.getInstance().isLoginMode(login));
    }

    @Test
    public void registerChecksEachFieldThenCreatesTheUser() throws Exception {
        RegisterNewActivity reg = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
        // Each bad form keeps the other fields valid, so each alert names one rule: an empty name
        // gives code 101, a two-character password code 202, differing passwords the mismatch
        // text, and an e-mail without an at sign code 305.
        register(reg, "", "secret1", "secret1", "carol@example.net");
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(101, reg), alertMessage());
        register(reg, "carol", "12", "12", "carol@example.net");
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(202, reg), alertMessage());
        register(reg, "carol", "secret1", "secret2", "carol@example.net");
        assertEquals(reg.getString(R.string.password_not_match), alertMessage());
        register(reg, "carol", "secret1", "secret1", "carol.example.net");
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(305, reg), alertMessage());
        // With every field valid but the terms box unchecked, the screen still refuses and asks
        // for the terms to be accepted.
        register(reg, "carol", "secret1", "secret1", "carol@example.net");
        assertEquals(reg.getString(R.string.read_agreeto_terms_str), alertMessage());

        ((CheckBox) reg.findViewById(R.id.term_cb)).setChecked(true);
        // With the box checked the same click reaches the server; after the success text,
        // standIn.data must hold the new user and the stored token must map to that user's id.
        reg.findViewById(R.id.navbar_next_button_tv).performClick();
        waitForMessage(reg.getString(R.string.succ_str));
        assertEquals("carol@example.net", standIn.data.user("carol").email);
        assertEquals("carol", NVRestFactory.getKeyManager().loadUserCredential().username);
        assertEquals(Long.valueOf(standIn.data.user("carol").id), standIn.data.tokens.get(NVRestFactory.getKeyManager().loadUserToken().token));
        // Confirming the success dialog lets the screen finish and hand over to NetViewActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishes(reg);
        assertStarted(reg, NetViewActivity.class);
    }

    @Test
    public void recoverShowsMaskThenWaitsWithoutAskingAgain() throws Exception {
        RecoverPasswordActivity rec = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        EditText name = (EditText) rec.findViewById(R.id.getpd_username);
        name.setText("b");
        rec.findViewById(R.id.navbar_next_button_tv).performClick();
        // A one-letter name is rejected locally with the message for code 102.
        assertEquals(NVBusinessUtilA.getMessageByUtilCode(102, rec), alertMessage());

        name.setText("bob");
        rec.findViewById(R.id.navbar_next_button_tv).performClick();
        // The success text is followed by the account's e-mail in masked form, as the expected
        // string shows.
        waitForMessage(rec.getString(R.string.recoverpassword_success_str) + " b***b@example.org");
        // a second request now would fail on a dead address; the wait message shows it is not made
        NVRestFactory.setRestEndpoint("http://127.0.0.1:1");
        rec.findViewById(R.id.navbar_next_button_tv).performClick();
        waitForMessage(rec.getString(R.string.changepassword_error));
    }

    @Test
    public void launcherStartFollowsTheStoredUser() throws Exception {
        loginAs("bob", "bob12345");
        // The mode is set to KEY_MODE_LOOK after bob is stored, yet the launch still ends in login
        // mode, so the stored user decides the mode.
        NVAppManager.getInstance().setAppMode(NVAppManager.KEY_MODE_LOOK, NetViewApp.app);
        NetViewActivity start = launch();
        assertTrue(NVAppManager.getInstance().isLoginMode(start));
        // A start in login mode also binds push.
        assertTrue(PushUtils.hasBind(start));

        // logoutAPP finishes its work in the background, so the test waits for the saved
        // credential to be gone before launching again.
        NetViewApp.app.logoutAPP(start, null);
        waitFor(() -> NVRestFactory.getKeyManager().loadUserCredential() == null);
        assertFalse(NVAppManager.getInstance().isLoginMode(launch()));
    }

    /** Starts the app as the launcher does; it hands over to the main screen. */
    private static NetViewActivity launch() {
        // The intent is the one the package manager returns for launching the app, so
        // NetViewActivity starts as it would from the launcher.
        Intent intent = NetViewApp.app.getPackageManager().getLaunchIntentForPackage(NetViewApp.app.getPackageName());
        NetViewActivity start = Robolectric.buildActivity(NetViewActivity.class, intent).setup().get();
        // Started this way, the activity finishes and starts a new NetViewActivity; the finishing
        // instance is returned for mode checks on the shared NVAppManager.
        assertTrue(start.isFinishing());
        assertStarted(start, NetViewActivity.class);
        return start;
    }

    /**
     * Lets updateCheckAndRows recreate the screen that openMoreTab opened.
     */
    private ActivityController<NetViewActivity> controller;

    private NetViewActivity openMoreTab() {
        controller = Robolectric.buildActivity(NetViewActivity.class).setup();
        NetViewActivity main = controller.get();
        main.findViewById(R.id.tab_more).performClick();
        // Commits the tab's fragment at once, so the More rows can be found right after.
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    @Test
    public void logoutDropsPushInfoAndEveryCredential() throws Exception {
        loginAs("alice", "alice123");
        String udid = NVBusinessUtilA.getUDID(NetViewApp.app);
        // A push entry for this device's UDID and stored AWS credentials are planted first, so the
        // logout can be seen to remove both.
        synchronized (standIn.data) {
            standIn.data.pnsInfo.put(udid, "registered");
        }
        AmazonSharedPreferencesWrapper.storeCredentialsInSharedPreferences(
                NVBusinessUtilA.getAWSCredentialSP(NetViewApp.app), "ak", "sk", "st", "0");

        NetViewActivity main = openMoreTab();
        main.findViewById(R.id.more_logout_rl).performClick();
        // Logout asks for confirmation; its effects land in the background, hence the wait on the
        // credential.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> NVRestFactory.getKeyManager().loadUserCredential() == null);
        // After logout the device's push entry is gone on the server, no token is stored, the AWS
        // preference file is empty and the screen hands over to LoginNewActivity.
        assertFalse(standIn.data.pnsInfo.containsKey(udid));
        assertNull(NVRestFactory.getKeyManager().loadUserToken());
        assertTrue(NVBusinessUtilA.getAWSCredentialSP(NetViewApp.app).getAll().isEmpty());
        assertTrue(main.isFinishing());
        assertStarted(main, LoginNewActivity.class);
    }

    @Test
    public void updateCheckAndRows() throws Exception {
        loginAs("bob", "bob12345");
        NetViewActivity main = openMoreTab();
        assertEquals("1.0(1)", ((TextView) main.findViewById(R.id.more_version_id)).getText().toString());
        assertEquals(main.getString(R.string.more_username_pre_str) + "bob",
                ((TextView) main.findViewById(R.id.more_username_id)).getText().toString());

        // While the server's client version matches the app's, the check reports the latest
        // version; raising clientVersion to 2 makes the next check show the update notice.
        main.findViewById(R.id.more_version_check_rl).performClick();
        waitForMessage(main.getString(R.string.more_version_latest));
        synchronized (standIn.data) {
            standIn.data.clientVersion = 2;
        }
        main.findViewById(R.id.more_version_check_rl).performClick();
        waitForMessage(main.getString(R.string.more_update_notice));
        // rotated while a check runs: the old screen's check ends quietly
        View check = main.findViewById(R.id.more_version_check_rl);
        // The click and the recreate run together under the standIn.data lock, so the old screen
        // is replaced while its check is started.
        synchronized (standIn.data) {
            check.performClick();
            controller.recreate();
        }
        // The old row is enabled again once its check has ended, so waiting on it shows that check
        // ended without an alert being awaited.
        waitFor(check::isEnabled);
        // controller.get() now returns the recreated activity; the old reference must not be used
        // for further clicks.
        main = controller.get();
        // With the endpoint unreachable, the check ends with the local_err_invalid_requestmaker
        // text.
        NVRestFactory.setRestEndpoint("http://127.0.0.1:1");
        main.findViewById(R.id.more_version_check_rl).performClick();
        waitForMessage(main.getString(R.string.local_err_invalid_requestmaker));
    }

    /** Runs the screen's task until the screen finishes. */
    private static void finishes(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Fills name and password and clicks the login bar without waiting, so each caller chooses
     * between alertMessage and waitForMessage.
     */
    private static void submit(Activity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.username_et)).setText(name);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        activity.findViewById(R.id.login_bar_tv).performClick();
    }

    /**
     * Fills all four registration fields and clicks Next; the terms box is left as it is.
     */
    private static void register(Activity activity, String name, String password, String verifyPassword, String email) {
        ((EditText) activity.findViewById(R.id.login_user_id)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password_id)).setText(password);
        ((EditText) activity.findViewById(R.id.login_verify_password_id)).setText(verifyPassword);
        ((EditText) activity.findViewById(R.id.reg_email)).setText(email);
        activity.findViewById(R.id.navbar_next_button_tv).performClick();
    }

    /**
     * Compares the whole alert text, so a message with extra words does not match.
     */
    private static void waitForMessage(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(alertMessage());
            }
        });
    }
}

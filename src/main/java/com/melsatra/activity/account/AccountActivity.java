package com.melsatra.activity.account;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.NVBaseActivity;

/**
 * Entry to the account screens: extra "account_mode" 12 opens the login, 13 the registration.
 */
public class AccountActivity extends NVBaseActivity {

    /** Set when a screen sends the user to log in. */
    public static boolean isNeedLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getIntent().getIntExtra("account_mode", 12);
        Class<?> target = mode == 13 ? RegisterNewActivity.class : LoginNewActivity.class;
        startActivity(new Intent(this, target));
        finish();
    }
}

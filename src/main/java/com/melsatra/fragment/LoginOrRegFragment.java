/*
 * Abstract start screen with two buttons that both open AccountActivity, passing account_mode 12
 * for login and 13 for registration. Each button first calls plyerNeedStop, which subclasses
 * implement.
 */
package com.melsatra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.awox.camlight.R;
import com.melsatra.activity.account.AccountActivity;

public abstract class LoginOrRegFragment  extends Fragment{
    View loginView;
    View registerView;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fg_login_regist, null);
        loginView=v.findViewById(R.id.to_login);
        registerView=v.findViewById(R.id.to_reqister);
        // Must run after both views are looked up, because setOnClikListener dereferences
        // loginView and registerView.
        setOnClikListener();
        return v;
    }
    
    private void gotToWelcomActivity (int mode) {
        Intent it = new Intent(getActivity(), AccountActivity.class);
        it.putExtra("account_mode", mode);
        startActivity(it);
    }
    /**
     * Invoked on every button press, before the account screen is started.
     */
    public abstract void plyerNeedStop();
    public void setOnClikListener() {
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plyerNeedStop();
                gotToWelcomActivity(12);
            }
        });
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plyerNeedStop();
                gotToWelcomActivity(13);
            }
        });

    }
}

/*
 * Builds the settings screen: it hides or relabels rows when the app is not in login mode, wires
 * each row to its activity or action, and shows the app version. Logout asks for confirmation,
 * then finishes the host activity and opens LoginNewActivity once the app reports logout complete.
 * The version row runs checkUpdateTask, an AsyncTask that shows a blocking spinner, fetches the
 * latest client version through the REST client and compares its version code with the installed
 * one. onResume fills in the username from stored credentials while logged in.
 */
package com.melsatra.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.awox.camlight.R;
import com.melsatra.AboutActivity;
import com.melsatra.AddCameraStep0Activity;
import com.melsatra.AgreementActivity;
import com.melsatra.ChangePasswordActivity;
import com.melsatra.GetLocalWiFiListActivity;
import com.melsatra.PartnersActivity;
import com.melsatra.activity.account.LoginNewActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.application.NVAppListener;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetClientUpdateResponse;
import com.melsatra.manager.NVAppManager;

public class MoreFragment extends Fragment {
    private View check;
    /**
     * Holds at most one update check; starting a new check cancels the previous one.
     */
    private AsyncTask<Void, Void, Boolean> checkUpdateTask = null;
    /**
     * Shared between checkUpdateTask and the task's callbacks; null whenever no spinner is
     * showing.
     */
    private  ProgressDialog pd = null;
    
    private TextView more_username;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_main_new_layout, container, false);
        more_username = (TextView)view.findViewById(R.id.more_username_id);
        setEvents(view);
        
        return view;
    }

    public void setEvents(View view) {
        TextView navbar_back_button_tv = (TextView)view.findViewById(R.id.navbar_back_button_tv);
        TextView navbar_next_button_tv = (TextView)view.findViewById(R.id.navbar_next_button_tv);
        navbar_back_button_tv.setVisibility(View.INVISIBLE);
        navbar_next_button_tv.setVisibility(View.INVISIBLE);
        
        View partners = view.findViewById(R.id.more_partners_rl);
        View logout = view.findViewById(R.id.more_logout_rl);
        View about = view.findViewById(R.id.more_about_rl);
        View agreement = view.findViewById(R.id.more_agreement_rl);
        View more_repassword = view.findViewById(R.id.more_repassword_rl);
        TextView changepassword_str = (TextView)view.findViewById(R.id.changepassword_str);
        // Outside login mode, logout, the username and add-device rows are hidden and the password
        // row is relabeled as login; its click handler then sends the user to login instead of
        // ChangePasswordActivity.
        if(!NVAppManager.getInstance().isLoginMode(getActivity())){
            logout.setVisibility(View.GONE);
            changepassword_str.setText(getActivity().getString(R.string.button_login_str));
            more_username.setVisibility(View.GONE);
            view.findViewById(R.id.add_device_rl).setVisibility(View.GONE);
        }
        
        partners.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(getActivity(), PartnersActivity.class);
                startActivity(i);
            }
        });
       
        logout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.util_info_alert_title_str)
                    .setMessage(R.string.more_logout_warning_str).setPositiveButton(R.string.ok_str, new AlertDialog.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed as soon as logoutAPP returns, before
                        // onUILogoutComplete runs; that callback finishes the host activity and
                        // then starts the login screen.
                        NetViewApp.app.logoutAPP(getActivity(),new NVAppListener() {

                            @Override
                            public void onUILogoutComplete() {
                                
                                getActivity().finish();
                                
                                Intent it=new Intent(getActivity(),LoginNewActivity.class);
                                startActivity(it);
                                
                            }
                            
                        });
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel_str, null).show();
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                getActivity().startActivity(intent);
                
            }
        });
        agreement.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AgreementActivity.class);
                getActivity().startActivity(intent);
                
            }
        });
        view.findViewById(R.id.add_device_rl).setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
                AddCameraStep0Activity.addNetViewCamera(12,getActivity(),false);
            }
        });
        view.findViewById(R.id.wifi_rl).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GetLocalWiFiListActivity.qrcodeConfigWifi(getActivity());
            }
        });
        more_repassword.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v){
                if(NVAppManager.getInstance().isLoginMode(getActivity())) {
                    Intent intent = new Intent(getActivity(),ChangePasswordActivity.class);
                    startActivityForResult(intent, 18);  
                } else {
                    MyCamFragment.gotoLogin(getActivity());
                }
            }
        });
        
        check = view.findViewById(R.id.more_version_check_rl);
        check.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                checkUpdateTask();
            }
        });
        
        TextView versionTextView = (TextView)view.findViewById(R.id.more_version_id);
        // The label shows the version name followed by the version code in parentheses, as
        // name(code).
        versionTextView.setText(NVBusinessUtilA.getAppVersionName(getActivity()) + "(" + NVBusinessUtilA.getAppVersionCode(getActivity()) + ")");
        
        View more_manual = view.findViewById(R.id.more_manual_rl);
        more_manual.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        View more_faq = view.findViewById(R.id.more_faq_rl);
        more_faq.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
    }
    public void checkUpdateTask() {
        if (checkUpdateTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old task no
            // longer touches check or pd.
            checkUpdateTask.cancel(true);
            checkUpdateTask = null;
        }
        try {
            // Any error while closing an earlier spinner is ignored so the new check still starts.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
                pd = null;
            }
        } catch (Exception e1) {
        }
        checkUpdateTask = new AsyncTask<Void, Void, Boolean>() {
            // Stays null when getClientUpdate throws NVAPIException, and both doInBackground and
            // onPostExecute treat null as a failed request.
            NVRestAPIGetClientUpdateResponse respon;
            @Override
            protected void onPreExecute() {
                // The row is disabled while the check runs. The spinner cannot be dismissed with
                // back or an outside touch, so it closes only in onPostExecute or when a new check
                // replaces it.
                check.setEnabled(false);
                pd = new ProgressDialog(getActivity());
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(getActivity().getResources().getString(R.string.pd_message_loading_str));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    respon = NVRestFactory.getRestClient().getClientUpdate();
                } catch (NVAPIException e) {
                    e.printStackTrace();
                }
                // True only when the server's vcode is strictly greater than the installed code:
                // server 46 against installed 45 gives true, and equal codes give false. The
                // installed code is read through NetViewApp.app rather than the fragment's
                // activity.
                return (respon == null? false : respon.clientVersion.vcode  > NVBusinessUtilA.getAppVersionCode(NetViewApp.app));
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // The row is re-enabled and the spinner closed before the activity check, so both
                // happen even if the fragment has been detached.
                check.setEnabled(true);
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                    pd = null;
                }
                // A screen rotated or left meanwhile gets no dialog.
                if (getActivity() == null) {
                    return;
                }
                // Three outcomes: no response shows a request-error notice, a version that is not
                // newer shows an already-latest notice, and a newer version shows a non-cancelable
                // update dialog.
                if (respon == null) {
                    NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.local_err_invalid_requestmaker, getActivity()).show();
                } else if (result == false) {
                    NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.more_version_latest, getActivity()).show();
                } else {
                    // Here to pop update dialog
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setTitle(R.string.ok_alert_title)
                            .setMessage(R.string.more_update_notice)
                            .setNeutralButton(R.string.more_update_googleplay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{ 
                                        // Opens the app-store page for this package through a
                                        // market URI; if no activity can handle it, startActivity
                                        // throws and a toast is shown instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                                    }catch(Exception e){
                                        Toast.makeText(getActivity(), R.string.more_gplay_available, Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel_str, null)
                            .show();
                }
            }
        };
        checkUpdateTask.execute();
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (NVAppManager.getInstance().isLoginMode(getActivity())) {
                    // The label becomes the username prefix string followed by the stored
                    // username; any exception here is printed and the label keeps its previous
                    // text.
                    more_username.setText(getResources().getString(R.string.more_username_pre_str) + NVRestFactory.getKeyManager().loadUserCredential().username);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

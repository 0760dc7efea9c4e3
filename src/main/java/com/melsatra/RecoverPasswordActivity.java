/*
 * Lets a user ask the server for a password reset. onClick on submit checks the user name, blocks
 * a new request until the time in the last response's next field, checks the network and then
 * calls startSubmitGetpasswordTask. That method cancels any earlier task and starts an AsyncTask
 * that sends the reset request in the background and stores the response in the static
 * fogetPasswordRes. On success a dialog shows the masked e-mail from the response; on an API error
 * it shows the server's message.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.awox.camlight.R;
import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPasswordResetRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;

import java.util.ArrayList;
import java.util.List;

public class RecoverPasswordActivity extends Activity implements View.OnClickListener {

	private TextView getpassword_back_button_id ;
	private TextView getpassword_submit_button_id ;
	private TextView getpassword_navbar_label_id ;
	private EditText getpd_username ;
	private EditText getpd_mail ;
	
	private Activity mainActivity ;
	private AsyncTask<List<String>, Void, Boolean> submitGetpasswordTask;
	private ProgressDialog pd ;
	
	/**
	 * Static, so the last response outlives this activity instance; its next field gates new
	 * requests and its emailMask is shown on success.
	 */
	private static NVRestAPICreateUserPasswordResetResponse fogetPasswordRes ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recoverpassword_main_layout);
		
		initiew();
	}

	public void initiew(){
		getpassword_back_button_id = (TextView)mainActivity.findViewById(R.id.navbar_back_button_tv);
		getpassword_submit_button_id = (TextView)mainActivity.findViewById(R.id.navbar_next_button_tv);
		getpassword_submit_button_id.setText(R.string.navbar_button_submit_str);
		getpassword_navbar_label_id = (TextView) mainActivity.findViewById(R.id.navbar_label_tv);
		getpassword_navbar_label_id.setText(R.string.navbar_label_recoverpassword_str);
		getpd_username = (EditText)mainActivity.findViewById(R.id.getpd_username);
		getpd_mail = (EditText)mainActivity.findViewById(R.id.getpd_mail);
		getpassword_back_button_id.setOnClickListener(this);
		getpassword_submit_button_id.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves both navbar buttons, told apart by view ID.
		switch(v.getId()){
		case R.id.navbar_back_button_tv:
			mainActivity.finish();
			break;
		case R.id.navbar_next_button_tv:
			String getpd_username_str = getpd_username.getText().toString();
			String getpd_mail_str = getpd_mail.getText().toString();
			int validateUsernamecode = NVBusinessUtil.validateUsername(getpd_username_str);
			// Any non-zero code from validateUsername is an error, shown as its mapped message,
			// and no request is sent.
			if (validateUsernamecode != 0) {
				NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validateUsernamecode,mainActivity),mainActivity).show();
				break;
			}
			// a reset was requested recently; wait until the server allows the next one
			if((fogetPasswordRes != null) && (System.currentTimeMillis() < fogetPasswordRes.next)){
				NVBusinessUtilA.getErrorAlertDialogWithMessage(mainActivity.getString(R.string.changepassword_error),mainActivity).show();
				break;
			}
			List<String> data = new ArrayList<String>();
			
			data.add(getpd_username_str);
			data.add(getpd_mail_str);
			// Without a network nothing is started.
			if(NVBusinessUtilA.isNetworkOk(this))
				startSubmitGetpasswordTask(data);
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Cancels a running earlier task with interruption before making a new one, so at most one
	 * request is in flight from here.
	 */
	public void startSubmitGetpasswordTask(List<String> data) {
		if (submitGetpasswordTask != null) {
			try {
				submitGetpasswordTask.cancel(true);
				submitGetpasswordTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if ((pd != null) && (pd.isShowing())) {
			pd.dismiss();
		}
		submitGetpasswordTask = new AsyncTask<List<String>, Void, Boolean>() {
			// This task's own dialog, separate from the activity's pd field; it is shown in
			// onPreExecute and dismissed in onPostExecute.
			ProgressDialog pd ;

			NVAPIException nVAPIException ;
				@Override
				protected void onPreExecute() {
					pd  = new ProgressDialog(mainActivity);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(RecoverPasswordActivity.this.mainActivity.getResources().getString(R.string.pull_to_refresh_refreshing_label));
					pd.show();
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(List<String>... params) {
					// params[0] is the list given to execute, and the request is built from its
					// first entry, the user name.
					NVRestAPICreateUserPasswordResetRequest request = new NVRestAPICreateUserPasswordResetRequest(params[0].get(0));
					try {
						// Stored in the static field before returning, so onPostExecute and later
						// clicks can read it.
						fogetPasswordRes = NVRestFactory.getRestClient().createUserPasswordReset(request);
					} catch (NVAPIException e) {
						e.printStackTrace();
						this.nVAPIException = e;
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if ((pd != null) && (pd.isShowing())) {
						pd.dismiss();
					}
					if (result) {
						new AlertDialog.Builder(mainActivity)
		              	.setTitle(R.string.util_info_alert_title_str)
	            		.setMessage(mainActivity.getString(R.string.recoverpassword_success_str)+ " "+fogetPasswordRes.emailMask)
	            		.setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener(){
	            			@Override
	            			public void onClick(
	            					DialogInterface dialog,
	            					int which) {
	            				// Only sets the result code; the activity stays open after OK.
	            				setResult(RESULT_OK);
	            			}
	            		}).show();
					} else {
						// Only an NVAPIException is recorded, so a false result without one shows
						// no dialog.
						if (nVAPIException != null) {
							NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity), mainActivity).show();
						}
					}
					
					super.onPostExecute(result);
				}

		};

		submitGetpasswordTask.execute(data);
	
	}

}

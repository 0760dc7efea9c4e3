/*
 * Guides the user through three on-screen steps while an NVDeviceConfigManager, started in
 * onCreate, checks whether the current camera has joined the Wi-Fi network chosen on the list
 * screen. The manager reports through the anonymous subclass at the end: a non-null live-info
 * response goes to cloudDeviceScuess, a null one to localDeviceScuess, and onUIStartLocalConfig to
 * startLocalDeviceConfig. The first offline cloud reply, or the first local-start callback, shows
 * step 2 and schedules step 3 four seconds later, each path at most once through flag_cloud and
 * flag_local. Later replies are judged by isConfigScuess against the old and chosen SSIDs, closing
 * the flow on success or showing a failure alert after enough time.
 */
package com.melsatra;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awox.camlight.R;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.camera.cmdunit.ack.ClientBroadcastWiFiConfigAck;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceConfigManager;
import com.melsatra.misc.NumChanageTextView;

public class ConfigWifiStatusActivity extends NVBaseActivity implements View.OnClickListener {
	private TextView wifihelp_msg = null;
	private TextView wifihelp_back_button_id = null;
	private TextView wifihelp_navbar_label_id = null;
	private TextView wifihelp_next_button_id = null;
	private NumChanageTextView wifihelp_msg_bytime = null;
	private ImageView wifihelp_isonline_image = null;
	private TextView wifihelp_isonline_msg = null;
	private ImageView wifihelp_msg_image = null;
	private LinearLayout wifihelp_online_layout = null;
	/**
	 * SSID picked on the Wi-Fi list screen; compared, trimmed, with the SSID the camera reports.
	 */
	private String currSSID;
	private NVDeviceNode cameraNode = null;
	private ConfigWifiStatusActivity mainActivity = null;
	private TextView titleTextView;
	private String errorMsg = null;
	private final int STEP_1 = 1, STEP_2 = 2, STEP_3 = 3;
	/**
	 * True until the first offline cloud reply has moved the screen to step 2.
	 */
	private boolean flag_cloud = true;
	private String TAG = ConfigWifiStatusActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		setContentView(R.layout.wifihelp_main_layout);
		cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
		// Without a current device the activity closes before the manager is started.
		if (cameraNode == null) {
			finish();
			return;
		}
		currSSID = getIntent().getStringExtra(ConfigWifiWifiListActivity.KEY_WIFISSID);
		initview();
		startStep(STEP_1, 0);
		// Step 1 is only queued above; results of this detection arrive through the manager
		// callbacks.
		manager.detectDeviceIsOnline(cameraNode, this);
	}

	private void initview() {
		wifihelp_msg = (TextView) findViewById(R.id.wifihelp_msg);
		wifihelp_msg_bytime = (NumChanageTextView) findViewById(R.id.wifihelp_msg_bytime);
		wifihelp_isonline_msg = (TextView) findViewById(R.id.wifihelp_isonline_msg);
		wifihelp_msg_image = (ImageView) findViewById(R.id.wifihelp_msg_image);
		wifihelp_isonline_image = (ImageView) findViewById(R.id.wifihelp_isonline_image);
		titleTextView = (TextView) findViewById(R.id.navbar_label_tv);
		wifihelp_back_button_id = (TextView) findViewById(R.id.navbar_back_button_tv);
		wifihelp_next_button_id = (TextView) findViewById(R.id.navbar_next_button_tv);
		wifihelp_next_button_id.setText(getString(R.string.navbar_button_done_str));
		wifihelp_next_button_id.setClickable(false);
		wifihelp_back_button_id.setOnClickListener(this);
		wifihelp_next_button_id.setOnClickListener(this);
		wifihelp_online_layout = (LinearLayout) findViewById(R.id.wifihelp_online_layout);
		titleTextView.setText(getString(R.string.config_title) + " 1/3");
	}


	/**
	 * Runs setStatusView for step after time milliseconds through the counter view's message
	 * queue; a step other than 1, 2 or 3 does nothing.
	 */
	private void startStep(final int step, int time) {
		wifihelp_msg_bytime.postDelayed(new Runnable() {
			@Override
			public void run() {
				ConfigWifiStatusActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (step == STEP_1) {
							setStatusView(STEP_1);
						} else if (step == STEP_2) {
							setStatusView(STEP_2);
						} else if (step == STEP_3) {
							setStatusView(STEP_3);
						}
					}

				});
			}
		}, time);
	}

	private void setStatusView(int step) {
		switch (step) {
		case STEP_1:
			wifihelp_msg_image.setBackgroundResource(R.drawable.guide_image_1);
			wifihelp_msg_bytime.startTextNumChange(6, 0, NumChanageTextView.MODE_DES);
			wifihelp_msg_bytime.setVisibility(View.VISIBLE);
			wifihelp_msg.setText(getString(R.string.wifihelp_step1_title));
			// Step 1 always starts with the red offline dot.
			setOnlineView(false);
			break;
		case STEP_2:
			wifihelp_msg.setText("");
			wifihelp_msg_image.setVisibility(View.GONE);
			wifihelp_msg.setText(getResources().getString(R.string.wifihelp_step2_title));
			wifihelp_msg_bytime.setVisibility(View.VISIBLE);
			wifihelp_online_layout.setVisibility(View.VISIBLE);
			titleTextView.setText(getString(R.string.config_title) + " 2/3");
			break;
		case STEP_3:
			wifihelp_msg_image.setVisibility(View.GONE);
			wifihelp_msg_bytime.startTextNumChange(180, 0, NumChanageTextView.MODE_DES);
			wifihelp_msg.setText("");
			wifihelp_msg.setText(getResources().getString(R.string.wifihelp_step3_title));
			wifihelp_msg_bytime.setVisibility(View.VISIBLE);
			wifihelp_online_layout.setVisibility(View.VISIBLE);
			titleTextView.setText(getString(R.string.config_title) + " 3/3");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.finish();
	}

	private void setOnlineView(boolean isScuess) {
		if (isScuess) {
			wifihelp_isonline_image.setImageResource(R.drawable.green_dot);
			wifihelp_isonline_msg.setText(getResources().getString(R.string.camera_status_online));
			Log.w(TAG, "green");
		} else {
			wifihelp_isonline_image.setImageResource(R.drawable.red_dot);
			wifihelp_isonline_msg.setText(getResources().getString(R.string.camera_status_offline));
			Log.w(TAG, "red");
		}
	}

	/**
	 * wifiSSID is tested for null first so the later trim calls are made on a value. A null SSID,
	 * the previous SSID or the fixed value below count as failure only once manager.getTotalTime()
	 * reaches 4 * 30 * 1000 = 120000; before that the reply only sets the status dot. A match with
	 * currSSID closes both screens.
	 */
	private void isConfigScuess(NVRestAPIGetDeviceLiveinfoResponse res) {
		String message = "";
		boolean isShow = false;
		setOnlineView(res.liveinfo.online);
		if (res.liveinfo.wifiSSID == null) {
			if (manager.getTotalTime() >= 4 * 30 * 1000) {
				isShow = true;
				message = mainActivity.getString(R.string.alert_connection_failed);
			}
		}
		// 仍连接在原来的wifi上
		else if (cameraNode.wifiSSID.equals(res.liveinfo.wifiSSID.trim())) {
			if (manager.getTotalTime() >= 4 * 30 * 1000) {
				isShow = true;
				message = mainActivity.getString(R.string.alert_connection_failed);
			}
		}
		// 恢复默认值的现象
		else if (res.liveinfo.wifiSSID.equals("\n\n\n")) {
			if (manager.getTotalTime() >= 4 * 30 * 1000) {
				isShow = true;
				message = mainActivity.getString(R.string.alert_connection_failed);
			}
		}
		// 连接上正确wifi
		else if (currSSID.trim().equals(res.liveinfo.wifiSSID.trim())) {
			message = mainActivity.getString(R.string.alert_successfully_connected);
			setOnlineView(true);
			ConfigWifiWifiListActivity.mainActivity.finish();
			finish();
		}

		if (isShow) {
			manager.finish();
			NVBusinessUtilA.getErrorAlertDialogWithMessage(message, mainActivity).show();
		}
	}

	/**
	 * The first call shows a notice, switches to step 2 now and schedules step 3 after 4000 ms;
	 * flag_local makes later calls do nothing.
	 */
	private void startLocalDeviceConfig() {
		if (flag_local) {
			Toast.makeText(mainActivity, R.string.wifihelp_step2_toast, Toast.LENGTH_SHORT).show();
			setStatusView(STEP_2);
			startStep(STEP_3, 4000);
			flag_local = false;
		}
	}

	/**
	 * A config callback without a live-info response is treated as success: the dot turns green,
	 * the screen held in ConfigWifiWifiListActivity.mainActivity is closed, and an alert is shown
	 * before this one finishes.
	 */
	private void localDeviceScuess() {
		setOnlineView(true);
		ConfigWifiWifiListActivity.mainActivity.finish();
		NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.alert_successfully_connected), mainActivity).show();
		finish();
	}

	/**
	 * A null response is ignored. The first offline reply only moves to step 2 and is not judged;
	 * every later reply, and any online one, goes to isConfigScuess.
	 */
	private void cloudDeviceScuess(NVRestAPIGetDeviceLiveinfoResponse res) {
		if (res != null) {
			Log.w(TAG, "isonline" + res.liveinfo.online);
			if (!res.liveinfo.online && flag_cloud) {
				Toast.makeText(mainActivity, R.string.wifihelp_step2_toast, Toast.LENGTH_SHORT).show();
				setStatusView(STEP_2);
				startStep(STEP_3, 4000);
				flag_cloud = false;
			} else {
				isConfigScuess(res);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes only this screen, while the done button also closes the list screen.
		switch (v.getId()) {
		case R.id.navbar_back_button_tv:
			finish();
			break;
		case R.id.navbar_next_button_tv:
			gotoSettingActivity();
			break;
		default:
			break;
		}
	}

	// 完成按钮：关闭本页和wifi列表页
	private void gotoSettingActivity() {
		finish();
		ConfigWifiWifiListActivity.mainActivity.finish();
	}

	/**
	 * Built as a field with this activity, so it exists before onCreate calls
	 * detectDeviceIsOnline. onUIError and onUIStop leave the screen unchanged.
	 */
	NVDeviceConfigManager manager = new NVDeviceConfigManager(this) {
		@Override
		public void onUIConfigScuess(NVRestAPIGetDeviceLiveinfoResponse res, String deviceId, String wifiSSID, NVDeviceNode nvDeviceNode,
				ClientBroadcastWiFiConfigAck req) {
			if (res != null)
				ConfigWifiStatusActivity.this.cloudDeviceScuess(res);
			else
				ConfigWifiStatusActivity.this.localDeviceScuess();
		}

		@Override
		public void onUIStartLocalConfig() {
			ConfigWifiStatusActivity.this.startLocalDeviceConfig();
		}

		@Override
		public void onUIError(NVAPIException e) {
		}

		@Override
		public void onUIStop() {
		}
	};

	/**
	 * Same role as flag_cloud for the local path: lets startLocalDeviceConfig switch steps only
	 * once.
	 */
	boolean flag_local = true;
}

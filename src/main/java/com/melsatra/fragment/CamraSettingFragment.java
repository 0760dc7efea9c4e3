/*
 * Runs the settings screen for one camera: its name and ID, its online status, SD card state,
 * Wi-Fi, and three alarm switches (motion, audio, temperature and humidity). onCreateView takes
 * the current node from NVAppManager and then calls findView, which binds the views and listeners,
 * before initLocalOrCloudOrFriendView, which reads fields set by findView and picks which rows to
 * show from the node's reachability. For any reach other than LOCAL it creates an
 * NVDeviceSettingManager; every callback of that manager dismisses the shared progress dialog and
 * writes its result into the views. Switch changes flow through changeAlertState into the shared
 * currFunctionSetting and out as a set request. change() repeats the same two binding calls on the
 * view inflated earlier.
 */
package com.melsatra.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awox.camlight.R;
import com.netview.business.NVBusinessUtil;
import com.melsatra.ConfigWifiWifiListActivity;
import com.melsatra.GetLocalWiFiListActivity;
import com.melsatra.PushSettingActivity;
import com.melsatra.TemperatureAndWetSettingActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.NVUtils;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSettingMotion;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSettingSP;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSettingTH;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceSettingManager;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.SwitchButton;

import org.json.JSONException;

public class CamraSettingFragment extends Fragment {
	
	/**
	 * Node being shown; onCreateView takes it from NVAppManager and change() replaces it. Only
	 * onCreateView checks it for null, and the binding methods read it freely.
	 */
	private NVDeviceNode cameraNode;
	private TextView camera_status_im;
	private TextView camera_status_tv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Because the parent is null, the root element's layout_* attributes are not applied.
		View view=inflater.inflate(R.layout.ocam_setting_main_layout, null);
		cameraNode=NVAppManager.getInstance().getCurrentDeviceNode();
		// Kept so change() can rebind a new camera onto the same view tree without inflating
		// again.
		mView=view;
		// A single dialog is shared by all request callbacks, which check isShowing before
		// dismissing it.
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		pd.setMessage(
				getActivity().getResources().getString(R.string.pd_message_loading_str));
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
		backView=view.findViewById(R.id.navbar_back_button_tv);
		
		// With no current node the layout comes back unbound: no listeners are set, no manager is
		// made and no request is sent.
		if (cameraNode != null) {
			findView(view);
			initLocalOrCloudOrFriendView(view);
		}
		
		return view;
	}
	
	/**
	 * Does nothing if called before onCreateView, since backView is still null then.
	 */
	public void setBackOnClikListener(View.OnClickListener l) {
		if(backView!=null)
			backView.setOnClickListener(l);
	}

	/**
	 * Needs mView from onCreateView; it rebinds the existing views instead of creating new ones.
	 */
	public void change(NVDeviceNode cameraNode) {
		this.cameraNode=cameraNode;
		// The previous camera's setting is not sent to or shown for this one.
		currFunctionSetting=null;
		findView(mView);
		initLocalOrCloudOrFriendView(mView);
	}	
	
	private ProgressDialog pd;
	TextView camid,disname;
	SwitchButton th_sb, aduio_sb,move_sb;
	View backView;
	View setting_audio_alert_rl,setting_temp_wet_rl;
	private TextView romVersion,storageText;
	private View setting_caminfo_rl,camera_status_rl,storage_rl,setting_localfunc_audio_tv;;
	private TextView setting_push_tv;
	String romVer;
	View mView;
	NVDeviceSettingManager manager;
	private final boolean isShowAlarmSetting=true;
	
	
	/**
	 * Must run before initLocalOrCloudOrFriendView, which uses setting_caminfo_rl,
	 * camera_status_rl, storage_rl and the Wi-Fi views assigned here.
	 */
	private void findView(View view) {
		th_sb = (SwitchButton) view.findViewById(R.id.setting_thstate_sb);
		th_sb.setOnCheckedChangeListener(checkChaneglitenster);
		romVer=cameraNode.currentFirmware;
		
		camid = (TextView) view.findViewById(R.id.setting_caminfo_textView2);
		camid.setText(getResources().getString(
				R.string.setting_caminfo_id_pre)
				+ cameraNode.serialNumber);
		
		disname = (TextView) view.findViewById(R.id.setting_caminfo_textView3);
		String name;
		// With no name, the serial number is shown in its place.
		if (cameraNode.deviceName != null) {
			name = cameraNode.deviceName;
		} else {
			name = cameraNode.serialNumber;
		}
		disname.setText(getResources().getString(
				R.string.setting_caminfo_name_pre)
				+ name);
		
		romVersion=(TextView)view.findViewById(R.id.setting_caminfo_version);
		romVersion.setText(getString(R.string.addCamstep4_firmware_version_pre)+ " "+cameraNode.currentFirmware);
		camera_status_tv = (TextView) view.findViewById(R.id.camera_status_tv);
		connect_ssid_tv = (TextView) view.findViewById(R.id.connect_ssid_tv);
		
		camera_status_im = (TextView) view.findViewById(R.id.camera_status_im);
		camera_status_im.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.drawable.green_dot),null, null);
		// This green "online" state is only a default; refreshOnline below replaces it using
		// node.online.
		camera_status_tv.setText(R.string.camera_status_online);
		
		
		storage_rl=view.findViewById(R.id.camera_storage_rl);
		storageText=(TextView)view.findViewById(R.id.setting_storage_tv);
		boolean sdExisted = false;
		// sdcard is a Boolean that can be null, and null counts as no card.
		if(cameraNode.sdcard!=null&&cameraNode.sdcard){
			sdExisted=true;
		}
		if (sdExisted) {
			storageText.setText(getString(R.string.setting_sd_card_available));
		} else {
			storageText.setText(getString(R.string.setting_sd_card_unavailbale));
		}
		
		// storageText and camera_status_tv must already be bound here. If node.online is null,
		// this also replaces the SD text set just above with "storage unavailable".
		refreshOnline(cameraNode);
		setting_temp_wet_rl=view.findViewById(R.id.setting_temp_wet_rl);
		
		
		setting_audio_alert_rl=view.findViewById(R.id.setting_audio_alert_rl);
		move_sb = (SwitchButton) view.findViewById(R.id.setting_localfunc_motion_box1);
		aduio_sb = (SwitchButton) view.findViewById(R.id.setting_audio_alert_box);
		// Same id as before, so this is the same switch whose listener was set above.
		th_sb = (SwitchButton) view.findViewById(R.id.setting_thstate_sb);
		setting_caminfo_rl=view.findViewById(R.id.setting_caminfo_rl);
		
		wifi_status_rl=(RelativeLayout)view.findViewById(R.id.wifi_status_rl);
		wifi_status_tv=(TextView)view.findViewById(R.id.wifi_status_tv);
		
		setting_caminfo_rl.setOnClickListener(onClick);
		view.findViewById(R.id.setting_qrcode_rl).setOnClickListener(onClick);
		view.findViewById(R.id.setting_camera_wifi_rl).setOnClickListener(onClick);
		view.findViewById(R.id.setting_musicplayback_rl).setOnClickListener(onClick);
		
		camera_status_rl = view.findViewById(R.id.camera_status_rl);
		camera_status_rl.setOnClickListener(onClick);	
		view.findViewById(R.id.setting_push_tv).setOnClickListener(onClick);
		
		// Always true, so the alarm row is always shown here and initAlarmView always runs;
		// initLocalOrCloudOrFriendView may hide the row afterwards.
		if(isShowAlarmSetting){
			view.findViewById(R.id.alarm_ll).setVisibility(View.VISIBLE);
			initAlarmView(view);
		}
		
	}
	
	/**
	 * Relies on findView having already found move_sb, aduio_sb and th_sb.
	 */
	private void initAlarmView(View v){
		v.findViewById(R.id.setting_audio_alert_tv).setOnClickListener(onClick);
		v.findViewById(R.id.setting_temp_wet_tv).setOnClickListener(onClick);
		
		move_sb.setOnCheckedChangeListener(checkChaneglitenster);
		aduio_sb.setOnCheckedChangeListener(checkChaneglitenster);
		th_sb.setOnCheckedChangeListener(checkChaneglitenster);
	}

	
	/**
	 * Example: a LOCAL node whose serial starts with "0408" shows a blue dot, the local-device
	 * label and the Wi-Fi row, but no alarm or push rows; a CLOUD node shows all of these and, if
	 * it is the user's own node, starts a settings fetch.
	 */
	private void initLocalOrCloudOrFriendView(View v){
		if (cameraNode.reachable==NVDeviceNode.NodeReachable.LOCAL) {
			goneControlView(v);

			camera_status_im
					.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.blue_dot), null, null);
			camera_status_tv.setText(getString(R.string.local_dev_str));
			
			if (cameraNode.serialNumber.startsWith("0408")) {
				v.findViewById(R.id.setting_camera_wifi_rl).setVisibility(
						View.VISIBLE);
			} else {
				v.findViewById(R.id.setting_camera_wifi_rl).setVisibility(
						View.GONE);
			}
			storage_rl.setVisibility(View.VISIBLE);
		}else{
			// Every call through manager depends on it, on any reach but LOCAL (findView's status
			// row and switches too); a local node gets none, as its controls are hidden.
			initRequsetManager();
			
			// Any reach that is neither of these still gets a manager, but no row visibility
			// changes and no fetch is made here.
			if(cameraNode.reachable==NVDeviceNode.NodeReachable.BOTH_CLOUD_LOCAL||cameraNode.reachable==NVDeviceNode.NodeReachable.CLOUD){
				//远程或者both
				v.findViewById(R.id.setting_camera_wifi_rl).setVisibility(
						View.VISIBLE);	
				v.findViewById(R.id.alarm_ll).setVisibility(View.VISIBLE);
				setting_caminfo_rl.setEnabled(true);
				camera_status_rl.setEnabled(true);
				storage_rl.setEnabled(true);
				v.findViewById(R.id.setting_push_rl).setVisibility(View.VISIBLE);
				storage_rl.setVisibility(View.VISIBLE);
				
				// Only the user's own node has its settings fetched; for any other node the alarm
				// and push rows are hidden, while the Wi-Fi and storage rows set visible above
				// stay shown.
				if(NVAppManager.getInstance().isMyDeviceNode()){
					manager.getDeviceSettingInfoRequest();
				}else{
					goneControlView(v);
				}
			}
		}
		
		// This runs for every reach, local ones included: the Wi-Fi row shows only when the node
		// reports an SSID.
		if(cameraNode.wifiSSID!=null){
			wifi_status_rl.setVisibility(View.VISIBLE);
			connect_ssid_tv.setText(""+cameraNode.wifiSSID);
			wifi_status_tv.setText(""+ getActivity().getString(R.string.addCamstep3_wifi));
		}
		else{
			wifi_status_rl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaves the Wi-Fi and storage rows as they are, so callers set those separately.
	 */
	private void goneControlView(View v){
		v.findViewById(R.id.alarm_ll).setVisibility(View.GONE);
		v.findViewById(R.id.setting_push_rl).setVisibility(View.GONE);
		setting_caminfo_rl.setEnabled(false);
		camera_status_rl.setEnabled(false);
	}
	
	/**
	 * Each call builds a new manager bound to the current deviceID, so after change() requests go
	 * to the new camera.
	 */
	private void initRequsetManager(){
		manager=new NVDeviceSettingManager(getActivity(), cameraNode.deviceID) {
			
			@Override
			public void onUIRequestStart() {
				// Stops a second show while a request is already displaying the spinner.
				if (!pd.isShowing()) {
					pd.show();
				}
			}
			
			@Override
			public void onUIRequestError(NVAPIException e,int mode) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				
				// With a null exception the mode-specific handling below still runs, but no
				// WarningDialog appears.
				boolean hasError= e!=null?true:false;
				
				
				switch (mode) {
				case NVDeviceSettingManager.MODE_GET_LIVEINFO:
					Toast.makeText(getActivity(),
							getResources().getString(
									R.string.fail_str),
							Toast.LENGTH_SHORT).show();
					break;
				case NVDeviceSettingManager.MODE_SET_SETTING:
					// revert the motion switch without triggering another request
					move_sb.setOnCheckedChangeListener(null);
					move_sb.setChecked(!move_sb.isChecked()?true:false);
					move_sb.setOnCheckedChangeListener(checkChaneglitenster);
					
					break;

				default:
					break;
				}
				if(hasError){
					// getActivity() is null once the fragment is detached, and the dialog needs a
					// context.
					if(getActivity()!=null){
						new WarningDialog(getActivity(), e).show();
					}
				}
			}
			
			@Override
			public void onUIGetDeviceSettingScuess(
					NVRestAPIGetDeviceFunctionSettingResponse res) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				// Kept so later switch changes edit the server's full setting, and so the
				// temperature and humidity screen can open.
				currFunctionSetting=res.functionSetting;
				refreshView(res);
			}
			
			@Override
			public void onUIGetDeviceLiveScuess(
					NVRestAPIGetDeviceLiveinfoResponse res) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				// Updates both the status dot and the storage text from the live info.
				refreshOnlineOrSdView(res);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.succ_str),
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onUIGetPushSettingScuess(
					NVRestAPIGetDevicePNSSettingResponse res) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				Toast.makeText(getActivity(),
						getResources().getString(R.string.succ_str),
						Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onUIChangeNameScuess(String newCameraName) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				// Stored on the node so that later rebinding and refreshView show the new name.
				cameraNode.deviceName=newCameraName;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.succ_str),
						Toast.LENGTH_SHORT).show();
				
				disname.setText(getResources().getString(
						R.string.setting_caminfo_name_pre)
						+ newCameraName);
			}
			
			@Override
			public void onUISetPushSettingScuess() {
				if (pd != null && pd.isShowing())
					pd.dismiss();
			}
			
			@Override
			public void onUISetDeviceSettingScuess() {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				
				// currFunctionSetting is the object changeAlertState just sent, so the switches
				// settle on the values that were saved.
				setAlarmView(currFunctionSetting);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.succ_str),
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * A null response changes nothing. Otherwise the name and ID text are redrawn from cameraNode,
	 * not from the response, and then the three switches are set.
	 */
	private void refreshView(NVRestAPIGetDeviceFunctionSettingResponse res) {
		if(res!=null){
			
			boolean spOn=res.functionSetting.spSetting.on.booleanValue();
			disname.setText(getActivity().getResources().getString(
					R.string.setting_caminfo_name_pre)
					+ (cameraNode.deviceName != null ? cameraNode.deviceName : cameraNode.serialNumber));
			camid.setText(getActivity().getResources().getString(
					R.string.setting_caminfo_id_pre) 
					+ cameraNode.serialNumber);
			setAlarmView(res.functionSetting);
		}
	}

	 /**
	  * Null until a settings fetch succeeds or a switch is first changed, and change() resets it.
	  * It is shared by the switch handlers, the set-success callback and the temperature and
	  * humidity launch.
	  */
	 NVDeviceFunctionSetting currFunctionSetting;
	/**
	 * Example: turning motion on while audio is off and temperature/humidity is on sends
	 * motion=true, sp=false, th=true. On the first toggle with no fetched setting, a new setting
	 * holds only these three flags.
	 */
	protected void changeAlertState(boolean moveCheck, boolean spCheck, boolean thCheck, SwitchButton sb){
		
		if(currFunctionSetting==null){
			currFunctionSetting=new NVDeviceFunctionSetting();
			currFunctionSetting.motionSetting=new NVDeviceFunctionSettingMotion();
			currFunctionSetting.spSetting=new NVDeviceFunctionSettingSP();
			currFunctionSetting.thSetting=new NVDeviceFunctionSettingTH();
		}
		
		currFunctionSetting.motionSetting.on=moveCheck;
		currFunctionSetting.spSetting.on=spCheck;
		currFunctionSetting.thSetting.on=thCheck;
		
		// Needs manager to be non-null, and it is only created for reaches other than LOCAL; the
		// LOCAL branch hides the alarm row holding these switches.
		manager.setDeviceSettingRequset(currFunctionSetting);
	}
	
	/**
	 * Listeners are detached so that setChecked does not fire changeAlertState and send the same
	 * setting back. Each on flag is unboxed here, so none of them may be null.
	 */
	private void setAlarmView(NVDeviceFunctionSetting setting){
		move_sb.setOnCheckedChangeListener(null);
		aduio_sb.setOnCheckedChangeListener(null);
		th_sb.setOnCheckedChangeListener(null);
		move_sb.setChecked(setting.motionSetting.on);
		aduio_sb.setChecked(setting.spSetting.on);
		th_sb.setChecked(setting.thSetting.on);
		move_sb.setOnCheckedChangeListener(checkChaneglitenster);
		aduio_sb.setOnCheckedChangeListener(checkChaneglitenster);
		th_sb.setOnCheckedChangeListener(checkChaneglitenster);
	}

	CompoundButton.OnCheckedChangeListener checkChaneglitenster=new CompoundButton.OnCheckedChangeListener() {
		
		 @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			 // The toggled switch supplies its new value and the other two supply their current
			 // states, so every request carries all three flags.
			 switch (buttonView.getId()) {
			case R.id.setting_localfunc_motion_box1:
				changeAlertState(isChecked, aduio_sb.isChecked(),th_sb.isChecked(),move_sb);
			
				break;
			case R.id.setting_audio_alert_box:
				changeAlertState(move_sb.isChecked(), isChecked, th_sb.isChecked(),aduio_sb);
			
				break;
			case R.id.setting_thstate_sb:
				changeAlertState(move_sb.isChecked(), aduio_sb.isChecked(), isChecked,th_sb);
				break;

			default:
				break;
			}
        }
	};
	
	/**
	 * The name is validated only after OK is pressed and the dialog is closed; Cancel does
	 * nothing.
	 */
	public void changeCameraName() {
		final EditText cameditText = new EditText(getActivity());
		cameditText.setSingleLine(true);
		AlertDialog.Builder ab = new AlertDialog.Builder(
				getActivity())
				.setMessage(R.string.changeCamName_title_str)
				.setView(cameditText)
				.setPositiveButton(R.string.ok_str,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								String newCameraName = cameditText
										.getText().toString();

								// Check if camera name legal
								final int validateCameraNamecode = NVBusinessUtil
										.validateCameraName(newCameraName);

								// A code of 0 is treated as valid. Any other code is turned into a
								// message by getMessageByUtilCode and shown in an error dialog.
								if (validateCameraNamecode == 0) {
									startChangeCamNameTask(newCameraName);
								} else {
									NVBusinessUtilA
											.getErrorAlertDialogWithMessage(
													NVBusinessUtilA
															.getMessageByUtilCode(
																	validateCameraNamecode,
																	getActivity()),
													getActivity()).show();
								}
							}
						}).setNegativeButton(R.string.cancel_str, null);
		ab.show();
	}

	TextView connect_ssid_tv;
	RelativeLayout wifi_status_rl;
	TextView wifi_status_tv;
	private int[] data={18, 25, 40, 60};
	private final String TAG="MycamSettingNewActivity";
	
	
	View.OnClickListener onClick =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_push_tv:{
				Intent i=new Intent(getActivity(),PushSettingActivity.class);
				startActivity(i);
				break;
			}
			case R.id.setting_audio_alert_tv:
				// Forwards the tap on the label to the row that contains it.
				setting_audio_alert_rl.performClick();
				break;
			case R.id.setting_temp_wet_tv:
				
				setting_temp_wet_rl.performClick();
				Intent intent=new Intent(getActivity(),TemperatureAndWetSettingActivity.class);
				// The screen opens only once a setting exists. The setting is handed over through
				// the static TemperatureAndWetSettingActivity.currSetting, not through an intent
				// extra.
				if (currFunctionSetting==null) {
					return;
				}else{
					TemperatureAndWetSettingActivity.currSetting=currFunctionSetting;
					startActivity(intent);
				}
				
				break;
			case R.id.camera_status_rl: {
				getDeviceOnlineOnStorgeState(cameraNode.deviceID);
				break;
			}
			case R.id.setting_caminfo_rl: {
				changeCameraName();
				break;
			}
			case R.id.setting_qrcode_rl:{
				Intent qrcodeIntent = new Intent(getActivity(),
						GetLocalWiFiListActivity.class);
				// "configtype" is what makes this launch differ from the music-playback one below,
				// since both open GetLocalWiFiListActivity. It is written even when the firmware
				// check below then blocks the launch.
				try {
					NVAppManager.getInstance().getsKVDB()
							.put("configtype", "qrcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Nothing opens if supportMusicConfig rejects romVer, the firmware string taken
				// from the node in findView.
				if (NVUtils.supportMusicConfig(romVer,getActivity())) {
					startActivity(qrcodeIntent);
				}
			
				break;
			}
			case R.id.setting_musicplayback_rl:{
				
				Intent musicIntent = new Intent(getActivity(),
						GetLocalWiFiListActivity.class);
				try {
					NVAppManager.getInstance().getsKVDB()
							.put("configtype", "musicplay");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (NVUtils.supportMusicConfig(romVer,getActivity())) {
					startActivity(musicIntent );
				}
				break;
			}
			case R.id.setting_camera_wifi_rl:
				// A LOCAL node always opens Wi-Fi setup. Any other reach needs online to be
				// exactly TRUE, so null counts as offline.
				if (cameraNode.reachable.name().equals(NVDeviceNode.NodeReachable.LOCAL.name())) {
					Intent it = new Intent(getActivity(),
							ConfigWifiWifiListActivity.class);
					getActivity().startActivity(it);
				}else{
					if(Boolean.TRUE.equals(cameraNode.online)){
						Intent it = new Intent(getActivity(),
								ConfigWifiWifiListActivity.class);
						getActivity().startActivity(it);
					}else{
						NVBusinessUtilA.getErrorAlertDialogWithMessage(
								getActivity().getString(R.string.error_notonline_str), getActivity()).show();
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The result comes back through onUIGetDeviceLiveScuess, or through onUIRequestError with
	 * MODE_GET_LIVEINFO.
	 */
	private void getDeviceOnlineOnStorgeState(Long deviceId){
		manager.getDeciceLiveInfo();
	}
	
	
	
	/**
	 * Three states: null gives a gray dot with "unknown" and "storage unavailable", true gives
	 * green "online", and false gives red "offline".
	 */
	private void refreshOnline(NVDeviceNode cameraNode){
		if(cameraNode.online==null){
			camera_status_im
					.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.gray_dot), null, null);
			camera_status_tv.setText(R.string.camera_status_unknown);
			storageText.setText(R.string.setting_storage_unavailable);
		}else{
			if (cameraNode.online) {
				
				camera_status_im
						.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.green_dot), null, null);
				
				camera_status_tv.setText(getString(R.string.camera_status_online));
			} else {
				
				camera_status_im
						.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.red_dot), null, null);
				
				camera_status_tv.setText(getString(R.string.camera_status_offline));
			}
		}
	}
	
	/**
	 * A null response is shown as unknown, the same as a null online flag in refreshOnline.
	 * Otherwise both status and storage come from res.liveinfo.
	 */
	private void refreshOnlineOrSdView(NVRestAPIGetDeviceLiveinfoResponse res) {
		if(res==null){
			camera_status_im
					.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.gray_dot), null, null);
			
			camera_status_tv.setText(R.string.camera_status_unknown);
			storageText.setText(R.string.setting_storage_unavailable);
		}else{
			if (res.liveinfo.online) {
				
				camera_status_im
						.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.green_dot), null, null);
				
				camera_status_tv.setText(getString(R.string.camera_status_online));
			} else {
				
				camera_status_im
						.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.red_dot), null, null);
				
				camera_status_tv.setText(getString(R.string.camera_status_offline));
			}
			
			
			if (res.liveinfo.sdcard) {
				storageText.setText(getString(R.string.setting_sd_card_available));
			} else {
				storageText.setText(getString(R.string.setting_sd_card_unavailbale));
			}
		}
	}


	
	/**
	 * Called only after validation in changeCameraName; on success onUIChangeNameScuess updates
	 * the node and the name label.
	 */
	public void startChangeCamNameTask(String newCameraName) {
		manager.changeDeviceNameRequset(newCameraName);
	}
	
	
}

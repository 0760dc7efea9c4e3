/*
 * Shows a QR code holding the Wi-Fi name and password saved in the "qrcodeconfig" preferences, on
 * a screen kept on at full brightness. onCreate reads both values, turns them into one message
 * with NVBusinessUtilA.getWiFiConfigMessage, draws it with generateQRCodeBit and puts the bitmap
 * in the image view. The done button finishes the screen, or, while the static needGetDeviceInfo
 * flag is set, calls getDeviceInfo. getDeviceInfo asks registManager for the device's info, and
 * registManager's callbacks drive the progress dialog pd and then open AddCameraStep2Activity or a
 * WarningDialog.
 */
package com.melsatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.awox.camlight.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.manager.NVDeviceRegistManager;
import com.melsatra.misc.WarningDialog;

public class QRCodeConfigWifiGuideActivity extends NVBaseActivity {
	
	private QRCodeConfigWifiGuideActivity mainActivity = null;
	private ProgressDialog pd;
	/**
	 * Public and static, so it can be set from outside before this screen opens; the done button
	 * clears it after one lookup.
	 */
	public static boolean needGetDeviceInfo = false;
	private final String TAG = "QRCodeConfigWifiGuide3Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrcode_config_wifi_guide_layout);
		setEnvironment();
		mainActivity = this;
		pd = NVBusinessUtilA.getProgressDialogWithMessage(null, this);
		// Cancelable, so the user can dismiss the spinner while a device lookup is still running.
		pd.setCancelable(true);
		View backBtn = findViewById(R.id.navbar_back_button_tv);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetLocalWiFiListActivity.qrcodeConfigWifi(mainActivity);
				QRCodeConfigWifiGuideActivity.this.finish();
			}
		});

		TextView okBtn = (TextView) findViewById(R.id.navbar_next_button_tv);
		okBtn.setText(getString(R.string.navbar_button_done_str));
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(needGetDeviceInfo){
					getDeviceInfo();
					// Cleared right after the lookup starts, so a second tap on done finishes the
					// screen instead of sending the request again.
					needGetDeviceInfo = false;
				}else{
					QRCodeConfigWifiGuideActivity.this.finish();
				}
			}

		});
		TextView help_tv = (TextView) findViewById(R.id.help_tv);
		help_tv.setText(Html.fromHtml("<u>"+getString(R.string.config_smartdevice_need_help)+"</u>"));
		help_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mainActivity,CamHelpActivity.class);
				// The help screen's mode is a static field, so it is set before startActivity for
				// CamHelpActivity to read.
				CamHelpActivity.mode=CamHelpActivity.MODE_WIFI_CONFIG_HELP;
				startActivity(it);
			}
		});
		ImageView qrcodeImage=(ImageView)findViewById(R.id.generate_qrimage_iv);
		SharedPreferences sp=getSharedPreferences("qrcodeconfig", Context.MODE_PRIVATE);
		// A missing key yields the four-letter text "null", not a Java null, so the encoder always
		// gets a string.
		String ssid=sp.getString("ssid", "null");
		String password=sp.getString("password", "null");
		Bitmap qrCodeBitmap = null;
        Log.e(TAG, "ssid: "+ssid);
        DisplayMetrics outMetrics = new DisplayMetrics ();   
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
        try {
			// On WriterException qrCodeBitmap stays null, and setImageBitmap(null) leaves the
			// image view empty.
			qrCodeBitmap = generateQRCodeBit(NVBusinessUtilA.getWiFiConfigMessage(ssid, password));
		} catch (WriterException e) {
			e.printStackTrace();
		}
        qrcodeImage.setImageBitmap(qrCodeBitmap);
	}

	/**
	 * Keeps the display awake and sets window brightness to 1.0f, the top of the 0 to 1 range,
	 * while this window is shown.
	 */
	private void setEnvironment() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 1.0f;
		getWindow().setAttributes(lp);
		
	}

	/**
	 * Callbacks for the async device lookup: show pd when a request starts, cancel it when the
	 * request ends, then move on or report the error.
	 */
	NVDeviceRegistManager registManager = new NVDeviceRegistManager() {

		@Override
		public void onUIStartRquets() {
			if(!pd.isShowing()){
				pd.show();
			}
		}

		@Override
		public void onUIRegistDeviceToUserScuess() {
		}

		@Override
		public void onUIGetDeviceInfoScuess(
				NVRestAPIGetDeviceOpenInfoResponse resInfo, String deviceID) {
			try{
				// Guarded and wrapped, since the dialog may already be gone when the result
				// arrives.
				if(pd!=null){if(pd.isShowing()) {pd.cancel();}}
			}catch(Exception e){};
			
			
			// The lookup's device ID and reported firmware go on to the next add-camera step, with
			// the serial number from step one.
			AddCameraStep2Activity.goToAddCameraStep2Activity(
					QRCodeConfigWifiGuideActivity.this,
					deviceID,
					AddCameraStep1Activity.serialNumber, 
					AddCameraStep1Activity.serialNumber, 
					resInfo.currentFirmware);
		}

		@Override
		public void onUIRqeustError(NVAPIException e) {
			try{
				if(pd!=null){if(pd.isShowing()) {pd.cancel();}}
			}catch(Exception e1){};
			
			new WarningDialog(QRCodeConfigWifiGuideActivity.this, e).show();
		}
	};
	/**
	 * Checks the serial number entered in AddCameraStep1Activity with validateCameraID and starts
	 * the async lookup only when it is valid; otherwise it shows the matching error message.
	 */
	private void getDeviceInfo() {
		// mode 13: nothing to look up, just close
		if(AddCameraStep1Activity.mode == 13){
			finish();
			return;
		}
		final String code = AddCameraStep1Activity.serialNumber;
		int errorCode = NVBusinessUtilA.validateCameraID(code);
		// Zero means the ID passed validation; any other code is mapped to a message with
		// getMessageByUtilCode.
		if (errorCode == 0) {
			registManager.asyncGetDeviceInfo(code);
		} else {
			NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(
					errorCode, QRCodeConfigWifiGuideActivity.this),
					QRCodeConfigWifiGuideActivity.this).show();
		}
	}
	/**
	 * Encodes content as a 300 by 300 QR matrix, then copies it into an ARGB pixel array row by
	 * row: a set module at (x=5, y=2) with w=300 lands at index 2*300+5=605. Set modules become
	 * opaque black, and the rest keep the array's default 0, which is fully transparent.
	 */
	public  Bitmap generateQRCodeBit(String content) throws WriterException
	{
		BitMatrix bm = new MultiFormatWriter().encode(content,BarcodeFormat.QR_CODE,300, 300);
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w*h];
		for(int y= 0;y<h;y++)
		{
			for(int x= 0;x<w;x++)
			{
				if(bm.get(x, y))
				{
					pixels[y*w+x] = 0xff000000;
				}
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
	
}

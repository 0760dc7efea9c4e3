/*
 * Plays a recorded video whose path comes in the "videoPath" intent extra and offers three actions
 * on it. The share button and mail icon each build an ACTION_SEND intent with the file's Uri and
 * open a chooser. The save icon copies the file under NVAppConfig.ROOT on a new thread, naming it
 * from the current time, and reports the outcome through showMessage. showMessage posts its toast
 * to the UI thread, so the save threads can call it.
 */
package com.melsatra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.awox.camlight.R;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVAppConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordShareActivity extends NVBaseActivity {
	private VideoView recordVideo;
	private String videoFilepath,videoName;
	private MediaController mc;
	private RecordShareActivity mainActivity = null;
	/**
	 * The pattern goes down to whole seconds, so two saves in the same second get the same file
	 * name.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SharedPreferences mPrefs;
	public static final String TAG = "RecordShare";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = getPreferences(MODE_PRIVATE);

		mPrefs.getString("fb_access_token", null);
		mPrefs.getLong("fb_access_expires", 0);
		setContentView(R.layout.record_main_layout);
		videoFilepath =getIntent().getStringExtra("videoPath");
		videoName=getIntent().getStringExtra("videoName");
		// Without a path there is nothing to play, so the screen closes and return skips the rest
		// of the setup.
		if(videoFilepath==null) {
			this.finish();
			return;
		}
		recordVideo=(VideoView)findViewById(R.id.record_video_id);
	     // The false argument builds the controller without fast-forward and rewind buttons.
	     mc = new MediaController(this,false);
		recordVideo.setVideoPath(videoFilepath);
	    recordVideo .setMediaController(mc);
	    mc .setMediaPlayer(recordVideo);
		// The controller is anchored to the video view so its bar shows over the playing video.
		mc . setAnchorView(recordVideo);
        buildMainView();
        recordVideo.start();

	}

	public void buildMainView(){
		  TextView backButton=(TextView)findViewById(R.id.navbar_back_button_tv);
		  backButton.setVisibility(View.VISIBLE);
		  TextView shareButton=(TextView)findViewById(R.id.navbar_next_button_tv);
		  shareButton.setText(R.string.capture_main_shareto_str);
		  shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoFilepath)));
					shareIntent.setType("video/mp4");
					startActivity(Intent.createChooser(shareIntent, getResources()
							.getText(R.string.capture_main_share_chooser_str)));
				}
			});
		  backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//finish current activity
					mainActivity.finish();	
				}
			});
		  ImageView iv_mail = (ImageView) findViewById(R.id.record_opt_mail_id);
		  iv_mail.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(
							R.drawable.shareicon_03_active,
							 this.mainActivity));
		  iv_mail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The mail intent carries a blank recipient, a subject and text from
					// resources, and the video as an attachment.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
					intent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getResources().getString(R.string.email_video_subject));
					intent.putExtra(Intent.EXTRA_TEXT, "\n\n"+mainActivity.getResources().getString(R.string.email_video_texttail));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoFilepath)));
					mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getResources().getString(R.string.email_chooser_str)));				
				}
			});
		  
		  ImageView iv_save = (ImageView) findViewById(R.id.record_opt_save_id);
		  iv_save.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(
					R.drawable.shareicon_05_active,
					 this.mainActivity));

		  iv_save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				// The copy runs off the UI thread; its result is reported only through
				// showMessage.
				new Thread(new Runnable() {
					public void run() {
						Date curDate = new Date(System.currentTimeMillis());
						String savePath;
						// The formatter is not thread-safe, and each save runs on its own thread.
						synchronized (formatter) {
							formatter.format(curDate);
							
							savePath =  NVAppConfig.ROOT + "/" + formatter.format(curDate) + ".mp4";
						}
						boolean isScucc = false;
						try {
							// An IOException leaves isScucc false, so the failure toast is shown.
							isScucc = NVBusinessUtilA.copyFile(videoFilepath, savePath, false);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (isScucc) {
							showMessage(RecordShareActivity.this.getString(R.string.file_is_save) + " " + savePath);
						} else {
							showMessage(RecordShareActivity.this.getString((R.string.failed_str)));
						}
					}
				}).start();
				}
			});
	}
	/**
	 * Wraps the toast in runOnUiThread, so any thread can call this method.
	 */
	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(RecordShareActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}

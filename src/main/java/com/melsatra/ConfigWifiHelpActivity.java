/*
 * Walks the user through a three-step camera Wi-Fi setup guide driven by a one-second countdown,
 * and returns the camera's last seen online state to the caller. A TimeThread runnable, posted on
 * mHandler and reposting itself every second, lowers totle and sends it to handleMessage.
 * handleMessage updates the counter and, at zero, moves to the next step through nextByFirst and
 * nextBySecond or ends the guide through configWifiSuccess. While the online status row is shown,
 * handleMessage starts a CheckCameraOnlineTask about every five ticks, and its result updates the
 * status row and step flags, which can advance or end the guide early. Each step change removes
 * the pending tick before posting a new one, so only one countdown runs.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awox.camlight.R;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;

import java.util.ArrayList;

public class ConfigWifiHelpActivity extends Activity implements View.OnClickListener
{
    private TextView wifihelp_msg = null;
    private TextView wifihelp_back_button_id = null;
    private TextView wifihelp_navbar_label_id = null;
    private TextView wifihelp_next_button_id = null;
    private TextView wifihelp_msg_bytime = null;
    private ImageView wifihelp_isonline_image = null;
    private TextView wifihelp_isonline_msg = null;

    private ImageView wifihelp_msg_image = null;

    private LinearLayout wifihelp_online_layout = null;

    /**
     * Seconds left in the current step; set by each step method and lowered only by
     * TimeThread.run.
     */
    private int totle;
    /**
     * The tick currently queued: TimeThread.run stores its successor here before posting it, so
     * removeCallbacks(timeThread) targets the next pending tick.
     */
    private TimeThread timeThread;
    private CheckCameraOnlineTask checkCameraOnlineTask = null;
    private NVDeviceNode cameraNode = null;
    private String cameraId = null;

    /**
     * Latest status seen by CheckCameraOnlineTask; returned as the "status" extra on a type 1
     * result.
     */
    private boolean isOnline;

    private ArrayList<String> data;

    /**
     * 0 during step 1, 1 during step 2, 2 during step 3; reset to 0 when the guide ends.
     */
    private int stepIndex = 0;
    /**
     * Step 1 length in ticks: the first tick runs at once, the counter shows 4, 3, 2, 1, and the
     * tick that reaches 0 starts step 2, about four seconds in.
     */
    private final int NEXT_FROM_FIRST = 5;
    /**
     * Step 3 length: 180 ticks of DELAYED_TIME milliseconds, about three minutes.
     */
    private final int NEXT_FROM_THIRD = 3 * 60;
    private final int DELAYED_TIME = 1000;
    private final int ZERO = 0;

    /**
     * Marks a message as a countdown tick; handleMessage ignores messages with any other arg1.
     */
    private final int FIRSTBYTIME = 1;
    private final int THIRDBYTIME = 2;

    /**
     * True only during step 2; lets an offline reply schedule the switch to step 3.
     */
    private boolean step2Flag = false;
    /**
     * Set when step 3 starts and cleared by the first offline reply during step 3.
     */
    private boolean step3Flag = false;
    private boolean step2IsOffline = false;
    /**
     * Set once the camera has been seen offline in step 3; the next online reply then ends the
     * guide with a type 1 result.
     */
    private boolean step3IsOffline = false;

    private boolean offlineFlag = false;

    private ConfigWifiHelpActivity mainActivity = null;

    /**
     * Message of the last failed status request; cleared when a later request gets a response, and
     * returned as "errorMsg" on a type 1 result.
     */
    private String errorMsg = null;

    /**
     * Built as a field on the main thread, so it uses the main looper: TimeThread.run executes on
     * the UI thread even though TimeThread extends Thread, and may touch views.
     */
    Handler mHandler = new Handler()
    {
        // Counts ticks handled while the status row is visible; never reset, so the check cadence
        // carries over from step 2 into step 3.
        int requesttime;

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.arg1 == FIRSTBYTIME)
            {
                int totle = msg.what;
                if (totle > ZERO)
                {
                    wifihelp_msg_bytime.setText(String.valueOf(totle));
                    if (wifihelp_online_layout.getVisibility() == View.VISIBLE)
                    {
                        // Checks fire on counts 0, 5, 10 and so on; in step 2 the 59 ticks from 59
                        // down to 1 give 12 checks, about one every five seconds.
                        if (requesttime % 5 == 0)
                        {
                            startCheckCameraOnlineTask();
                        }
                        requesttime++;
                    }
                } else
                {
                    // At zero, step 1 moves to step 2, step 2 to step 3, and step 3 finishes with
                    // a type 1 result; stepIndex is raised here because nextByFirst and
                    // nextBySecond leave it unchanged.
                    if (stepIndex == 0)
                    {
                        nextByFirst();
                        stepIndex++;
                    } else if (stepIndex == 2 && wifihelp_online_layout.getVisibility() == View.VISIBLE)
                    {
                        configWifiSuccess(1);
                    }

                    else if (stepIndex == 1)
                    {
                        nextBySecond();
                        stepIndex++;
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, and the title feature is requested before
        // setContentView, as Android requires for window features.
        setTheme(android.R.style.Theme_Holo);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainActivity = this;
        setContentView(R.layout.wifihelp_main_layout);
        // Every status request uses the deviceID of this node.
        cameraNode = NVAppManager.getInstance().getCurrentDeviceNode();
        if(cameraNode == null) {
            finish();
        }
        initview();

        configWifiBytime();
    }


    private void initview()
    {
        wifihelp_msg = (TextView) findViewById(R.id.wifihelp_msg);
        wifihelp_msg_bytime = (TextView) findViewById(R.id.wifihelp_msg_bytime);
        // Shows the full step 1 count before the first tick lowers it to 4.
        wifihelp_msg_bytime.setText(String.valueOf(NEXT_FROM_FIRST));
        wifihelp_back_button_id = (TextView) findViewById(R.id.navbar_back_button_tv);
        wifihelp_back_button_id.setOnClickListener(this);
        wifihelp_next_button_id = (TextView) findViewById(R.id.navbar_next_button_tv);
        wifihelp_next_button_id.setVisibility(View.INVISIBLE);
        wifihelp_next_button_id.setClickable(false);
        wifihelp_navbar_label_id = (TextView) findViewById(R.id.navbar_label_tv);
        wifihelp_navbar_label_id.setText(R.string.navbar_label_wifi_help);
        wifihelp_msg_image = (ImageView) findViewById(R.id.wifihelp_msg_image);
        wifihelp_isonline_image = (ImageView) findViewById(R.id.wifihelp_isonline_image);
        wifihelp_isonline_msg = (TextView) findViewById(R.id.wifihelp_isonline_msg);
        wifihelp_online_layout = (LinearLayout) findViewById(R.id.wifihelp_online_layout);

    }


    private void configWifiBytime()
    {
        totle = NEXT_FROM_FIRST;
        timeThread = new TimeThread();
        // post rather than postDelayed, so the first decrement happens at once.
        mHandler.post(timeThread);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The hardware back key is swallowed in onKeyDown, so this is the only way to leave
            // the guide before its countdown ends.
            case R.id.navbar_back_button_tv:
                configWifiSuccess(2);
                break;
            case R.id.navbar_next_button_tv:
                if (stepIndex == 0)
                {
                    nextByFirst();
                    stepIndex++;
                } else if (stepIndex == 1)
                {
                    nextBySecond();
                    stepIndex++;
                    // A manual move to step 3 starts a check at once instead of waiting for the
                    // next fifth tick.
                    startCheckCameraOnlineTask();
                }
                break;
            default:
                break;
        }
    }

    protected void toastNotice(){
        Toast.makeText(mainActivity, R.string.wifihelp_step2_toast, Toast.LENGTH_LONG)
            .show();
    }

    /**
     * Moves from step 1 to step 2: cancels the pending tick, shows guide image 2 and the step 2
     * title with part of it in red, hides the counter, shows the status row and restarts the
     * countdown at 60. Callers raise stepIndex afterwards.
     */
    private void nextByFirst()
    {
        step2Flag = true;
        mHandler.removeCallbacks(timeThread);
        wifihelp_msg_image.setBackgroundResource(R.drawable.guide_image_2);
        wifihelp_msg.setText("");

        SpannableStringBuilder ss = new SpannableStringBuilder(getResources().getString(R.string.wifihelp_step2_title));
        // The red span covers characters 6 to 10 when the locale country is CN and 6 to 33
        // otherwise; setSpan throws if the translated title is shorter than the end offset, so
        // these numbers must follow the string resources.
        if (mainActivity.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn"))
        {
            ss.setSpan(new ForegroundColorSpan(Color.RED), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else
        {
            ss.setSpan(new ForegroundColorSpan(Color.RED), 6, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        wifihelp_msg.append(ss);
        wifihelp_msg.setMovementMethod(LinkMovementMethod.getInstance());
        wifihelp_msg_bytime.setVisibility(View.GONE);
        // Showing this row is what turns on the periodic status checks in handleMessage.
        wifihelp_online_layout.setVisibility(View.VISIBLE);

        totle = 60;
        timeThread = new TimeThread();
        mHandler.post(timeThread);
    }

    /**
     * Moves from step 2 to step 3: cancels the pending tick, shows guide image 3 and the step 3
     * title, shows the counter at 180 and restarts the countdown. Callers raise stepIndex
     * afterwards.
     */
    private void nextBySecond()
    {
        step3Flag = true;
        // Step 2 is over, so a later offline reply does not start step 3 again.
        step2Flag = false;
        mHandler.removeCallbacks(timeThread);
        wifihelp_msg_image.setBackgroundResource(R.drawable.guide_image_3);
        wifihelp_msg.setText(getResources().getString(R.string.wifihelp_step3_title));

        wifihelp_msg_bytime.setVisibility(View.VISIBLE);
        wifihelp_next_button_id.setVisibility(View.GONE);
        wifihelp_msg_bytime.setText(String.valueOf(NEXT_FROM_THIRD));

        totle = NEXT_FROM_THIRD;
        timeThread = new TimeThread();
        mHandler.post(timeThread);

    }

    // type 1: finished with online status, type 2: back pressed
    private void configWifiSuccess(int type)
    {
        // Stops the tick so no further message arrives, and returns RESULT_OK for both types; only
        // type 1 carries "status" and "errorMsg".
        stepIndex = ZERO;
        mHandler.removeCallbacks(timeThread);
        Intent intent = new Intent();
        intent.putExtra("type", type);
        if(type == 1) {
            intent.putExtra("status", isOnline);
            intent.putExtra("errorMsg", errorMsg);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used as a Runnable on mHandler, never started as a thread: each run lowers totle, reports it
     * to handleMessage and queues a fresh TimeThread DELAYED_TIME later, until removeCallbacks
     * drops the queued one.
     */
    class TimeThread extends Thread
    {

        @Override
        public void run()
        {
            totle--;
            Message msg = mHandler.obtainMessage();
            msg.arg1 = FIRSTBYTIME;
            msg.what = totle;
            mHandler.sendMessage(msg);
            // Stored before posting, so a removeCallbacks issued while handling the message sent
            // above cancels exactly this pending tick.
            timeThread = new TimeThread();
            mHandler.postDelayed(timeThread, DELAYED_TIME);
            super.run();
        }
    }

    // 开始检测Camera设备状态的线程
    public void startCheckCameraOnlineTask(){
        // Cancels a check still running so only the newest reply is applied; AsyncTask calls
        // onCancelled instead of onPostExecute for a cancelled task.
        if (checkCameraOnlineTask != null)
        {
            try
            {
                checkCameraOnlineTask.cancel(true);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            checkCameraOnlineTask = null;
        }
        checkCameraOnlineTask = new CheckCameraOnlineTask();
        checkCameraOnlineTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the display on while the guide is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("MyLog", "-----------onResume--------------->");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels an outstanding check and the queued tick so neither reaches the views after
        // destruction.
        if (checkCameraOnlineTask != null)
        {
            try
            {
                checkCameraOnlineTask.cancel(true);
                checkCameraOnlineTask = null;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        mHandler.removeCallbacks(timeThread);
        Log.e("MyLog", "-----------onPause--------------->");
        Log.e("MyLog", "-----------onDestroy--------------->");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key press, so the guide is left only by the navbar back button or by
        // finishing its steps.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One status request for the current device. doInBackground always returns true; the outcome
     * is carried in response, which stays null when the request throws NVAPIException.
     */
    class CheckCameraOnlineTask extends AsyncTask<Void, Integer, Boolean>
    {
        NVRestAPIGetDeviceLiveinfoResponse response;
        NVAPIException nVAPIException;
        @Override
        protected Boolean doInBackground(Void... params)
        {
            Log.i("---", "execute");
            try{

                NVRestAPIGetDeviceLiveinfoRequest request = new NVRestAPIGetDeviceLiveinfoRequest(cameraNode.deviceID);
                response = NVRestFactory.getRestClient().getDeviceLiveinfo(request);
                response.liveinfo.online.booleanValue();
            }catch(NVAPIException e){
                e.printStackTrace();
                errorMsg = e.getMessage();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            Log.i("onPostExecute", result.toString());
            // A null response means the request failed, and the status row and flags are left as
            // they were.
            if(response!=null){
                if (errorMsg!=null) {
                    errorMsg = null;
                }
                if(response.liveinfo.online)
                {
                    Log.i("---", "online");

                    wifihelp_isonline_image.setImageResource(R.drawable.green_dot);
                    wifihelp_isonline_msg.setText(getResources().getString(R.string.camera_status_online));
                    isOnline = true;
                    // The camera was offline during step 3 and is now back online, which ends the
                    // guide with a type 1 result.
                    if (step3IsOffline) {
                        configWifiSuccess(1);
                        Log.i("----", "do step3IsOffline...");
                        step3IsOffline = false;
                    }
                }
                else
                {
                    // Checks repeat every five ticks, so several offline replies in step 2 can
                    // each queue a delayed jump; nextBySecond clears step2Flag, so only the first
                    // queued jump acts.
                    if (step2Flag) {
                        Log.i("----", "do step2Flag...");
                        toastNotice();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(4000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nothing to do once the guide was left or step 2 ended.
                                        if (isFinishing() || !step2Flag) {
                                            return;
                                        }
                                        Log.i("----", "do step2Flag...");
                                        nextBySecond();
                                        stepIndex++;
                                        // Marks the camera as seen offline in step 3, so the next
                                        // online reply finishes the guide.
                                        step3IsOffline = true;
                                    }
                                });
                            }
                        }).start();
                    }
                    // Only the first offline reply in step 3 sets step3IsOffline here, since
                    // step3Flag is cleared with it.
                    if (step3Flag) {
                        step3IsOffline = true;
                        step3Flag = false;
                        Log.i("----", "do step3Flag...");
                    }
                    Log.i("---", "offline");
                    wifihelp_isonline_image.setImageResource(R.drawable.red_dot);
                    wifihelp_isonline_msg.setText(getResources().getString(R.string.camera_status_offline));
                    isOnline = false;
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

}

/*
 * Shows the user's devices in a pull-to-refresh list and sends each tap to the screen for that
 * device. onCreateView builds an NVDeviceNodeManager whose callbacks redraw the adapter and end
 * the refresh display. It then wires the top bar and list through setEvents and initMycamList,
 * adjusts the top bar for login or no-login mode, and starts the first owned-and-local load.
 * Pulling the list, or resuming while the static needRefresh flag is set, reloads through the same
 * manager, and pause and stop halt it. List position 0 never maps to a device: position n maps to
 * manager entry n-1.
 */
package com.melsatra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.awox.camlight.R;
import com.melsatra.AddCameraStep0Activity;
import com.melsatra.AddCameraStep1Activity;
import com.melsatra.AirQualityActivity;
import com.melsatra.GetLocalWiFiListActivity;
import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.MySocketActivity;
import com.melsatra.PIRActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.activity.account.AccountActivity;
import com.melsatra.activity.account.LoginNewActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.adapter.MyDeviceAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.misc.RemoveOwnCameraDialog;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List my camera
 * 
 */
public class MyCamFragment extends Fragment {
    private static final String TAG = "MycamActivity";
    /** Item height.*/
    public static int listItemHeight;
    /**
     * Static, so it outlives a single fragment instance. onResume refreshes once while it is true
     * and then clears it, and it starts true so the first resume also refreshes.
     */
    public static boolean needRefresh = true;

    private PullToRefreshListView mycamListView = null;
    /** Local and remote devices list adapter.*/
    private MyDeviceAdapter adapter;
    /**
     * Formats the month-day and 24-hour time appended to the last-update label whenever a refresh
     * is ended.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat ( "MM-dd HH:mm");

    /**
     * When set, a tapped device whose serial matches none of the routed prefixes is handed to this
     * listener instead of opening PhoneVideoActivity.
     */
    PadVideoActivity.onDeviceSelectChangeListener deciveSelectListener;

    /**
     * Assigned in onCreateView; onPause and onStop call stopRefresh on it without a null check, so
     * they rely on onCreateView having run.
     */
    private NVDeviceNodeManager nodeManager = null;

    /**
     * The three top bar views are assigned in setEvents, and setNoLoginModeView reads them, so it
     * must run after setEvents.
     */
    TextView topbarRightView;

    TextView topbarLeftView;

    TextView topbarCenterView;

    /** Click handler for the add device icon and button.*/
    View.OnClickListener addDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In login mode this opens AddCameraStep0Activity. Otherwise it goes straight to
            // AddCameraStep1Activity with add mode 13, the same intent the no-login top bar button
            // sends.
            switch (v.getId()) {
            case R.id.add_device_icon:
            case R.id.add_device_btn:
                if (NVAppManager.getInstance().isLoginMode(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(),
                            AddCameraStep0Activity.class));
                } else {
                    Intent netvueCamera = new Intent(getActivity(),
                            AddCameraStep1Activity.class);
                    netvueCamera.putExtra("key add mode", 13);
                    getActivity().overridePendingTransition(R.anim.in_right2left,
                            R.anim.out_right2left);
                    MyCamFragment.this.startActivity(netvueCamera);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycam_main_layout, container, false);
        // Created before setEvents because initMycamList hands this manager to MyDeviceAdapter.
        // The callbacks check isAdded so that a result arriving after detach does not call
        // getString or touch the views.
        nodeManager = new NVDeviceNodeManager(getActivity()) {
            @Override
            public void onSuccessUIRefresh(boolean isLocal) {
                if(MyCamFragment.this.isAdded() == true){
                    adapter.notifyDataSetChanged();
                    // In login mode a local-only result leaves the refresh display running until
                    // the remote result ends it. In no-login mode every successful result ends it.
                    if (false == isLocal) {
                        mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
                    }
                    if (!NVAppManager.getInstance().isLoginMode(getActivity())) {
                        mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
                    }
                }
            }
            @Override
            public void onRequestStartUIRefrsh() {
            }
            @Override
            public void onErrorUIRefresh(NVAPIException e) {
                if(MyCamFragment.this.isAdded() == true){
                    // The refresh display is ended even on error, so the list does not stay in its
                    // refreshing state.
                    new WarningDialog(getActivity(), e).show();
                    mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
                }
            }};
            // Order matters here: setEvents assigns the views and list that setNoLoginModeView and
            // the manager callbacks use, and the first load comes last.
            setEvents(view);
            measureListViewHeight(view);
            setNoLoginModeView();
            nodeManager.refreshOwnedAndLocalList();
            return view;
    }

    public void setOnDeviceSelectChangeListener(
            PadVideoActivity.onDeviceSelectChangeListener deciveSelectListener) {
        this.deciveSelectListener = deciveSelectListener;
    }

    /**
     * Deferred to an idle handler because the container has no height until layout has run.
     * Returning false removes the handler, so it runs once. For example, a 1200-pixel container
     * gives listItemHeight 200.
     */
    private void measureListViewHeight(final View view) {
        Looper.myQueue().addIdleHandler( new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                listItemHeight = view.findViewById(R.id.mycam_listview_parent_fl).getHeight() / 6;
                Log.i(TAG, "listView height: " + listItemHeight);
                return false;
            }
        });
    }

    /**
     * initialize all the views and click event handlers
     */
    public void setEvents(View view) {
        topbarRightView = (TextView) view.findViewById(R.id.navbar_next_button_tv);
        topbarLeftView = (TextView) view.findViewById(R.id.navbar_back_button_tv);
        topbarCenterView = (TextView) view.findViewById(R.id.navbar_label_im_tv);

        // By default the right button opens AddCameraStep1Activity with no add-mode extra;
        // setNoLoginModeView may replace this listener.
        topbarRightView.setText(R.string.navbar_button_add_str);
        topbarRightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        AddCameraStep1Activity.class);

                getActivity().overridePendingTransition(R.anim.in_right2left,
                        R.anim.out_right2left);
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.add_device_icon).setOnClickListener(addDeviceClickListener);
        view.findViewById(R.id.add_device_btn).setOnClickListener(addDeviceClickListener);

        initMycamList(view);
    }

    /**
     * In login mode the left button is hidden but still gets the login label and handler. In
     * no-login mode the right button becomes an add button sending add mode 13, and the left
     * button is shown.
     */
    private void setNoLoginModeView(){
        if (NVAppManager.getInstance().isLoginMode(getActivity())) {
            topbarLeftView.setVisibility(View.INVISIBLE);
        } else {
            topbarRightView.setVisibility(View.VISIBLE);
            topbarRightView.setText(getActivity().getString(R.string.add));
            topbarRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent netvueCamera = new Intent(getActivity(),
                            AddCameraStep1Activity.class);
                    netvueCamera.putExtra("key add mode", 13);
                    getActivity().overridePendingTransition(R.anim.in_right2left,
                            R.anim.out_right2left);
                    MyCamFragment.this.startActivity(netvueCamera);

                }
            });
            topbarLeftView.setVisibility(View.INVISIBLE);
            topbarLeftView.setVisibility(View.VISIBLE);
        }
        topbarLeftView.setText(getActivity().getString(R.string.button_login_str));
        topbarLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin(getActivity());
            }
        });
    }

    /**
     * Static so that any activity can offer the two Wi-Fi configuration choices. Item index 0 runs
     * musicConfigWifi and index 1 runs qrcodeConfigWifi, matching the order of the two strings.
     */
    public static void showWifiConfigView(final Activity activity){
        new AlertDialog.Builder(activity)
        .setTitle( activity.getString( R.string.wifi_config))
        .setItems(new String[] {
                activity.getString( R.string.addcam_step3_configue_select4),
                activity.getString( R.string.addcam_step3_configue_select3),
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    GetLocalWiFiListActivity.musicConfigWifi(activity);
                    break;
                case 1:
                    GetLocalWiFiListActivity.qrcodeConfigWifi(activity);
                    break;
                default:
                    break;
                }
            }
        })
        .setNegativeButton(activity.getString( R.string.cancel_str), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Finishes the calling activity and sets AccountActivity.isNeedLogin before opening
     * LoginNewActivity from that same activity.
     */
    public static void gotoLogin(final Activity activity){
        activity.finish();
        AccountActivity.isNeedLogin = true;
        Intent it = new Intent(activity, LoginNewActivity.class);
        activity.startActivity(it);
    }

    /**
     * initialize my camera list view and click event handler
     */
    public void initMycamList(View view) {

        // Any exception during setup is printed and swallowed; later lifecycle methods null-check
        // mycamListView.
        try {

            mycamListView = (PullToRefreshListView) view.findViewById(R.id.mycam_listview_id);
            mycamListView.setDividerHeight(0);
            mycamListView.setTextColor(getActivity().getResources().getColor(R.color.white));

            // The adapter shares nodeManager, so the notifyDataSetChanged call in
            // onSuccessUIRefresh shows whatever the manager last loaded.
            adapter = new MyDeviceAdapter(getActivity(),nodeManager);

            mycamListView.setAdapter(adapter);

            // 刷新系列数据.
            mycamListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Copies the current Wi-Fi enabled state into the adapter before each pulled
                    // reload.
                    WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                    adapter.isWifiEnabled = wifiManager.isWifiEnabled();
                    nodeManager.refreshOwnedAndLocalList();
                }
            });

            mycamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Position 0 is ignored; tapping position 3 opens nodeManager.get(2). If get
                    // throws, the error is printed, node stays null, and the tap does nothing.
                    if (position != 0) {

                        NVDeviceNode node = null;
                        try{
                            node = nodeManager.get(position - 1);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (node != null) {

                            // The node becomes the app's current device, and the settings flag is
                            // set, before any of the screens below is started.
                            NVAppManager.getInstance().setCurrentDeviceNode(node, true);
                            MySmartDeviceSettingActivity.invokeFromMycameraList = true;

                            // Routes by serial prefix, checked in this order: 2003 to PIRActivity,
                            // 2000 to SmartSwitchActivity, 2001 to WeatherStationActivity, 2002 to
                            // AirQualityActivity, 0300 to MySocketActivity. Any other node goes to
                            // the selection listener if one is set, otherwise to
                            // PhoneVideoActivity in my-device mode.
                            if (node.serialNumber.toString().startsWith("2003")) {
                                Intent intent = new Intent(getActivity(),PIRActivity.class);
                                getActivity().startActivity(intent);
                            }
                            else if (node.serialNumber.toString().startsWith("2000")) {
                                Intent intent = new Intent(getActivity(),SmartSwitchActivity.class);
                                getActivity().startActivity(intent);
                            }
                            else if (node.serialNumber.toString().startsWith("2001")) {
                                Intent intent = new Intent(getActivity(),WeatherStationActivity.class);
                                getActivity().startActivity(intent);
                            }
                            else if (node.serialNumber.toString().startsWith("2002")) {
                                Intent intent = new Intent(getActivity(),AirQualityActivity.class);
                                getActivity().startActivity(intent);
                            }
                            else if (node.serialNumber.toString().startsWith("0300")) {
                                Intent intent = new Intent(getActivity(),MySocketActivity.class);
                                getActivity().startActivity(intent);
                            }else if (deciveSelectListener != null) {
                                deciveSelectListener.onDeviceSelectChange(node, true);
                            }else{
                                Intent intent = new Intent(getActivity(),PhoneVideoActivity.class);
                                intent.putExtra(PhoneVideoActivity.MODE_KEY, PhoneVideoActivity.MODE_MY_DEVICE);

                                getActivity().startActivity(intent);
                            }
                        }
                    }

                }
            });

            mycamListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Position 0 returns false so the long press is not consumed. A missing node,
                    // in contrast, returns true so nothing else handles it.
                    if (position == 0) {
                        return false;
                    }

                    NVDeviceNode node = null;
                    try{
                        node = nodeManager.get(position - 1);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    if (null == node) {
                        return true;
                    }

                    // A node whose server address is null or blank after trimming cannot be
                    // removed; an error dialog is shown and the press is consumed.
                    if (node.serverAddr == null || node.serverAddr.trim().equals("")) {
                        NVBusinessUtilA.getErrorAlertDialogWithMessage(getResources().getString(R.string.err_local_camera_delete),
                                getActivity()).show();
                        return true;
                    }

                    // The removal dialog receives the zero-based index position-1 together with
                    // the adapter and manager, so it can act on the same list.
                    new RemoveOwnCameraDialog(getActivity(), mycamListView).setDialog(adapter, position - 1, nodeManager).show();

                    Log.d("DEBUG"," On long click  "  + position + " " + id   + " " + parent.toString() + " " + view.toString());
                    return true;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){

        // Only request code 2 with RESULT_OK and extra type 1 is handled. Status true shows a
        // success toast. Otherwise the errorMsg extra is shown, or the default Wi-Fi configuration
        // error when that extra is null.
        switch(requestCode){
        case 2:
            if(resultCode == Activity.RESULT_OK){
                int type = intent.getIntExtra("type", 0);
                if (type == 1){
                    boolean stauts = intent.getBooleanExtra("status", false);
                    String emsg =intent.getStringExtra("errorMsg");
                    if(stauts){
                        Toast.makeText(getActivity(), getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
                    }else{
                        if(emsg != null){
                            NVBusinessUtilA.getErrorAlertDialogWithMessage(emsg, getActivity()).show();
                        }else{
                            String err =  getResources().getString(R.string.setting_config_wifi_err);
                            NVBusinessUtilA.getErrorAlertDialogWithMessage(err, getActivity()).show();
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        // The flag is cleared even when the list is null, so each setting of needRefresh triggers
        // at most one refresh.
        if(needRefresh){
            if (mycamListView != null) {
                mycamListView.clickRefresh();
            }
            needRefresh = false;
            Log.w("Refresh", "Refresh........");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the manager and ends the refresh display with a fresh timestamp, so a reload in
        // progress does not leave the list in its refreshing state.
        nodeManager.stopRefresh();
        if (mycamListView != null) {
            mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
        }
        super.onPause();

    }

    @Override
    public void onStop() {
        // Repeats the pause cleanup, here ending the refresh display before stopping the manager.
        if (mycamListView != null) {
            mycamListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update) + formatter.format(new Date()));
        }
        nodeManager.stopRefresh();
        super.onStop();
    }
}

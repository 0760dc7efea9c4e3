/*
 * Shows the devices shared with the user in a pull-to-refresh list and routes taps and long
 * presses on its rows. initCameraList builds an NVDeviceNodeManager whose callbacks update the
 * ShareDeviceAdapter and close the refresh header. The adapter reads rows from that same manager.
 * Pulling down calls refreshSharedList, and onResume forces one refresh while the static
 * needRefresh flag is set. Taps open a screen chosen by serial-number prefix or hand the node to a
 * registered selection listener; long presses open a removal dialog, and onPause and onStop stop
 * the manager's refresh.
 */
package com.melsatra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.awox.camlight.R;
import com.melsatra.AirQualityActivity;
import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.PIRActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.activity.video.PadVideoActivity;
import com.melsatra.activity.video.PhoneVideoActivity;
import com.melsatra.adapter.ShareDeviceAdapter;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVAppManager;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.misc.RemoveFriendCameraDialog;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FriendCamFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and can be set from outside; onResume clears it
     * after forcing one refresh, so later resumes skip refreshing until it is set true again.
     */
    public static boolean needRefresh = true;
    //UI
    private PullToRefreshListView myviewListView = null;
    
    //Values
    private SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd HH:mm");
    
    /**
     * Only starts the manager's shared-list refresh; the pull header is closed later by
     * onSuccessUIRefresh or onErrorUIRefresh.
     */
    private PullToRefreshListView.OnRefreshListener listener = new PullToRefreshListView.OnRefreshListener() {
        
        @Override
        public void onRefresh() {
            deviceNodeManager.refreshSharedList();
        }
    };
    
    private ShareDeviceAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myview_main_layout, container, false);
        // INVISIBLE rather than GONE keeps the navbar buttons' space, so the label stays where the
        // layout puts it.
        view.findViewById(R.id.navbar_back_button_tv).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
        initCameraList(view);
        topbarCenterView=(TextView)view.findViewById(R.id.navbar_label_im_tv);
        topbarCenterView.setBackgroundColor(Color.parseColor("#1e1e1e"));
        topbarCenterView.setText(getActivity().getString(R.string.share_str));
        return view;
    }
    
    /**
     * When hide is true titleView is hidden, otherwise it is shown. titleView must already be
     * assigned before this is called.
     */
    public void hiddenAdsAndTitleView (boolean hide,View view) {
        if (hide) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Optional; when set, taps on devices matching none of the sensor prefixes go to this listener
     * instead of opening PhoneVideoActivity.
     */
    PadVideoActivity.onDeviceSelectChangeListener deciveSelectListener;
    public void setOnDeviceSelectChangeListener(PadVideoActivity.onDeviceSelectChangeListener deciveSelectListener) {
        this.deciveSelectListener = deciveSelectListener;
    }
    
    /**
     * Any exception during setup is only printed, so the view is still returned but the list may
     * lack its adapter or listeners, and deviceNodeManager may stay null.
     */
    public void initCameraList(View view) {
        try {
            myviewListView = (PullToRefreshListView)view.findViewById(R.id.myview_listview_id);
            myviewListView.setDividerHeight(0);
            myviewListView.setTextColor(getActivity().getResources().getColor(R.color.white));
            myviewListView.setOnRefreshListener(listener);
            // onSuccessUIRefresh always notifies the adapter but closes the header only when
            // isLocal is false; onErrorUIRefresh shows a WarningDialog and always closes the
            // header.
            deviceNodeManager = new NVDeviceNodeManager(getActivity()) {
                
                @Override
                public void onSuccessUIRefresh(boolean isLocal) {
                    adapter.notifyDataSetChanged();
                    if (!isLocal) {
                        // The header text is the last-update string followed by the current time
                        // in month-day hour:minute form.
                        myviewListView.onRefreshComplete(getActivity().getString(R.string.pulltorefresh_last_update)+formatter.format(new Date()));
                    }
                }
                
                @Override
                public void onRequestStartUIRefrsh() {
                }
                
                @Override
                public void onErrorUIRefresh(NVAPIException e) {
                    new WarningDialog(getActivity(), e).show();
                    myviewListView.onRefreshComplete(getActivity().getString(R.string.pulltorefresh_last_update)+formatter.format(new Date()));
                }
            };
            // Created right after the manager and backed by it; onSuccessUIRefresh dereferences
            // adapter, so it must exist before any refresh result arrives.
            adapter = new ShareDeviceAdapter(getActivity(), deviceNodeManager);
            myviewListView.setAdapter(adapter);
            myviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    //not include title view.
                    if(position!=0) {
                        // Row 0 is the list's header, so row n maps to manager index n-1; for
                        // example, tapping row 3 reads node 2, and a null node makes the tap do
                        // nothing.
                        final NVDeviceNode node = deviceNodeManager.get(position-1);
                        if (node != null) {
                            // The node becomes the app-wide current device before any screen is
                            // opened or the listener is called.
                            NVAppManager.getInstance().setCurrentDeviceNode(node,false);
                            MySmartDeviceSettingActivity.invokeFromMycameraList = false;
                            Intent intent ;
                            // Prefixes are tested in the order 200003, 200000, 200001, 200002.
                            // They differ in the sixth digit, so at most one matches, and anything
                            // else falls through to the listener or the video screen.
                            if(node.serialNumber.toString().startsWith("200003")) {
                                intent = new Intent (getActivity(),PIRActivity.class);
                                getActivity().startActivity(intent);
                            } else if(node.serialNumber.toString().startsWith("200000")){
                                intent = new Intent (getActivity(),SmartSwitchActivity.class);
                                getActivity().startActivity(intent);
                            } else if(node.serialNumber.toString().startsWith("200001")){
                                intent = new Intent (getActivity(),WeatherStationActivity.class);
                                getActivity().startActivity(intent);
                            } else if(node.serialNumber.toString().startsWith("200002")){
                                intent = new Intent (getActivity(),AirQualityActivity.class);
                                getActivity().startActivity(intent);
                            } else if (deciveSelectListener != null) {
                                deciveSelectListener.onDeviceSelectChange(node, false);
                            } else {
                                intent = new Intent (getActivity(),PhoneVideoActivity.class);
                                // The extra starts PhoneVideoActivity in its share-device mode.
                                intent.putExtra(PhoneVideoActivity.MODE_KEY, PhoneVideoActivity.MODE_SHARE_DEVICE);
                                getActivity().startActivity(intent);
                                Log.d("DEBUG", " On click  " + position +" " + id +" " + parent.toString()+" " + view.toString());
                            }
                        }
                    }
                }
            });
            // need posion - 1 because it include title view.
            myviewListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Returning false for the header row leaves the event unconsumed; any other
                    // row returns true even if its node is null, which consumes the long press so
                    // no click follows.
                    boolean processed = false;
                    //not include title view.
                    if(position==0) {
                       return processed;
                    }
                    processed = true;
                    final NVDeviceNode node = deviceNodeManager.get(position-1);
                    if (node != null) {
                        // The dialog receives the adapter, the zero-based manager index and the
                        // manager itself.
                        new RemoveFriendCameraDialog(getActivity(), myviewListView).setDialog(adapter,position-1,deviceNodeManager).show();
                    }
                    return processed;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        switch (requestCode) {
            case 5:
                if(resultCode == Activity.RESULT_OK && getActivity()!=null){
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Assigned only in initCameraList; onPause and onStop call stopRefresh on it without a null
     * check, so they rely on that assignment having happened.
     */
    NVDeviceNodeManager deviceNodeManager;
    
    View titleView;
    TextView topbarCenterView;
    @Override
    public void onResume() {
        // clickRefresh starts a refresh from code as if the user had pulled; the flag is cleared
        // even when the list is null, so no retry happens on the next resume.
        if (needRefresh) {
            if (myviewListView!=null) {
                myviewListView.clickRefresh();
            }
            needRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stopping the refresh and closing the header keeps a spinner from showing when the user
        // returns.
        deviceNodeManager.stopRefresh();
        if (myviewListView!=null) {
            myviewListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update)+formatter.format(new Date()));
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Repeats onPause's two steps in the opposite order.
        if (myviewListView!=null) {
            myviewListView.onRefreshComplete(getString(R.string.pulltorefresh_last_update)+formatter.format(new Date()));
        }
        deviceNodeManager.stopRefresh();
        super.onStop();
    }

}

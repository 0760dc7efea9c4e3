/*
 * Lets the user pick a past date and time for playback and reports it to a listener. findView sets
 * both pickers to ten minutes ago. Every date or time change rewrites nowCal from both pickers and
 * calls updateStartTime, which shows the moment and hides the playback button for future times. A
 * playback press, or a call to backToPlay, turns nowCal into a start time and an end time 30 days
 * later.
 */
package com.melsatra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.awox.camlight.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSelectFragment extends Fragment {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button backPlayBtn;
    private Button nowPlayBtn;
    private TextView timeTV;
    private static final String DAY_FORMAT = "%ta %tb%te";
    /**
     * Starts seven days back, but each playback press or backToPlay call overwrites it with
     * nowCal, which getStartTime then returns.
     */
    private Calendar startDate;
    private Calendar endDate;
    /**
     * The selected moment. Both picker listeners copy the date from the date picker and the time
     * from the time picker, with seconds zeroed, so changing one keeps the other's part.
     */
    private Calendar nowCal;
    private onTimeSetPlayListener listener;
    private static final SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm E");

    public interface onTimeSetPlayListener{
        public void onTimeSetPlaybackPress(Calendar startCal, Calendar endCal);
        public void onNowPlay();
    }

    public TimeSelectFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        View view =  inflater.inflate(R.layout.fg_time_select, container, false);
        findView(view);
        return view;
    }

    public void setOnTimeSetPlayListener(onTimeSetPlayListener l){
        listener = l;
    }

    private void findView(View view){
        datePicker = (DatePicker) view.findViewById(R.id.dpPicker);
        timePicker = (TimePicker) view.findViewById(R.id.tpPicker);
        backPlayBtn = (Button) view.findViewById(R.id.back_play);
        nowPlayBtn = (Button) view.findViewById(R.id.now_play);
        timeTV = (TextView) view.findViewById(R.id.select_time_tv);
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        nowCal = Calendar.getInstance();
        Calendar tmpCal = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_YEAR, -7);
        // tmpCal and nowCal both start ten minutes ago, so the pickers open at a past moment and
        // the playback button starts visible.
        tmpCal.add(Calendar.MINUTE, -10);
        nowCal.add(Calendar.MINUTE, -10);
        // timeTV and backPlayBtn are already assigned above, so this call works before the pickers
        // are set up and shows the initial moment.
        updateStartTime();
        datePicker.init(tmpCal.get(Calendar.YEAR),
                tmpCal.get(Calendar.MONTH),
                tmpCal.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        nowCal.set(Calendar.YEAR, year);
                        nowCal.set(Calendar.MONTH, monthOfYear);
                        nowCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        nowCal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
                        nowCal.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());
                        nowCal.set(Calendar.SECOND, 0);
                        updateStartTime();

                    }
                });
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(tmpCal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(tmpCal.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        nowCal.set(Calendar.YEAR, year);
                        nowCal.set(Calendar.MONTH, month);
                        nowCal.set(Calendar.DAY_OF_MONTH, day);
                        nowCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        nowCal.set(Calendar.MINUTE, minute);
                        nowCal.set(Calendar.SECOND, 0);
                        updateStartTime();
                    }
                });
        backPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != listener){
                    startDate.setTimeInMillis(nowCal.getTimeInMillis());
                    endDate.setTimeInMillis(nowCal.getTimeInMillis());
                    // Picking 09:30 gives a start at 09:30 and an end at 09:30 thirty days later.
                    // The same two Calendar objects are overwritten and passed on every press.
                    endDate.add(Calendar.DAY_OF_YEAR, 30);
                    listener.onTimeSetPlaybackPress(startDate,endDate);
                }

            }
        });

        nowPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onNowPlay();;
                }

            }
        });
        nowPlayBtn.setVisibility(View.GONE);
    }

    /**
     * Produces the same start and end as a playback press, returned as the Calendar extras stime
     * and etime. It needs findView to have run, since it reads startDate, endDate and nowCal.
     */
    public Intent backToPlay(){
        Intent intent = new Intent();
        startDate.setTimeInMillis(nowCal.getTimeInMillis());
        endDate.setTimeInMillis(nowCal.getTimeInMillis());
        endDate.add(Calendar.DAY_OF_YEAR, 30);
        intent.putExtra("stime", startDate);
        intent.putExtra("etime", endDate);
        return intent;
    }

    public long getStartTime(){
        return startDate.getTimeInMillis();
    }

    public void updateStartTime(){
        if (timeTV != null) {
            timeTV.setText(sdfFull.format(nowCal.getTime()));
        }
        // Compared against the wall clock on each change: a moment one minute ahead hides the
        // playback button, while one minute back shows it.
        if(nowCal.getTimeInMillis() > System.currentTimeMillis()){
            backPlayBtn.setVisibility(View.INVISIBLE);
        }else{
            backPlayBtn.setVisibility(View.VISIBLE);
        }
    }
}

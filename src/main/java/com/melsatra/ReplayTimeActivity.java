/*
 * Hosts a TimeSelectFragment for choosing a replay time range and hands the chosen range back to
 * the calling activity. The back button just finishes; when the fragment reports a playback press,
 * backToPlay returns both Calendars as the result.
 */
package com.melsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.awox.camlight.R;
import com.melsatra.fragment.TimeSelectFragment;

import java.util.Calendar;

public class ReplayTimeActivity extends NVBaseActivity {
    TimeSelectFragment timeSelectFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        // Hidden, not gone, so the unused next button still keeps its place in the navbar layout.
        findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);

        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeSelectFragment = (TimeSelectFragment)getSupportFragmentManager().findFragmentById(R.id.time_replay);
        timeSelectFragment.setOnTimeSetPlayListener(new TimeSelectFragment.onTimeSetPlayListener() {

            @Override
            public void onNowPlay() {

            }

            @Override
            public void onTimeSetPlaybackPress(Calendar startDate, Calendar endDate) {
                backToPlay(startDate,endDate);

            }
        });
    }

    /**
     * Puts the start and end Calendars in as Serializable extras under "stime" and "etime", sets
     * RESULT_OK and finishes.
     */
    private void backToPlay(Calendar startDate, Calendar endDate) {
        Intent intent = new Intent();
        intent.putExtra("stime", startDate);
        intent.putExtra("etime", endDate);
        setResult(RESULT_OK, intent);
        finish();
    }


}

/*
 * Checks the replay time picker. A past date and time makes the play button visible. Play then
 * finishes the screen with RESULT_OK, a start calendar at the picked day, hour and minute, and an
 * end exactly 30 days later. A future time hides the button.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.awox.camlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReplayTimeActivityTest {

    @Test
    public void pastTimeReturnsThirtyDayWindow() {
        ReplayTimeActivity activity = Robolectric.buildActivity(ReplayTimeActivity.class).setup().get();
        Calendar picked = Calendar.getInstance();
        // Thirty hours back is in the past and may fall on an earlier day, so the day check is not
        // trivially today.
        picked.add(Calendar.HOUR_OF_DAY, -30);
        pick(activity, picked);

        View play = activity.findViewById(R.id.back_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Calendar start = (Calendar) result.getSerializableExtra("stime");
        Calendar end = (Calendar) result.getSerializableExtra("etime");
        // Only day, hour and minute are compared, because pick sets the pickers only down to the
        // minute.
        assertEquals(picked.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(picked.get(Calendar.HOUR_OF_DAY), start.get(Calendar.HOUR_OF_DAY));
        assertEquals(picked.get(Calendar.MINUTE), start.get(Calendar.MINUTE));
        // The end is checked to the millisecond as start plus 30 days, e.g. a start on day 100
        // gives an end on day 130 at the same time.
        Calendar expectedEnd = (Calendar) start.clone();
        expectedEnd.add(Calendar.DAY_OF_YEAR, 30);
        assertEquals(expectedEnd.getTimeInMillis(), end.getTimeInMillis());
    }

    private static void pick(Activity activity, Calendar time) {
        ((DatePicker) activity.findViewById(R.id.dpPicker)).updateDate(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = (TimePicker) activity.findViewById(R.id.tpPicker);
        // setHour takes the 24-hour value, matching HOUR_OF_DAY.
        timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(time.get(Calendar.MINUTE));
    }

    @Test
    public void futureTimeHidesPlay() {
        ReplayTimeActivity activity = Robolectric.buildActivity(ReplayTimeActivity.class).setup().get();
        Calendar future = Calendar.getInstance();
        future.add(Calendar.HOUR_OF_DAY, 2);
        pick(activity, future);
        // INVISIBLE, not GONE: the button keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back_play).getVisibility());
    }
}

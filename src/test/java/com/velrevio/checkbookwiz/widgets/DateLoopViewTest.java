/*
 * Drags DateLoopView's month wheel with raw touch events and reads back the date its time listener
 * reports. The view gets English names and the time 31 January 2023 10:00. It is then measured 700
 * px wide and laid out, so its wheels have real heights. The listener keeps the reported millis,
 * which a Calendar turns back into year, month and day.
 */
package com.velrevio.checkbookwiz.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.utils.customview.DateLoopView;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateLoopViewTest {

    /** Moving the month wheel from 31 January to February reports 28 February and moves the day wheel there. */
    @Test
    public void monthWheelReportsTheDateAndShortensTheMonth() {
        DateLoopView view = new DateLoopView(RuntimeEnvironment.getApplication());
        view.initLoopView(Locale.ENGLISH, "");
        Calendar c = Calendar.getInstance();
        c.set(2023, Calendar.JANUARY, 31, 10, 0, 0);
        view.initLoopViewPosition(c.getTimeInMillis());
        // A one-slot array, so the listener lambda can store the reported millis.
        long[] reported = {0};
        view.setTimeListener(dateTime -> reported[0] = dateTime);
        // Before measure and layout the wheel's height is 0, so the touch points would all sit at
        // 0 and the drag would not move the wheel.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());

        LoopView month = view.findViewById(R.id.date1_lpv);
        // A seventh of the height is one row when the wheel is as tall as the seven rows LoopView
        // asks for.
        float itemHeight = month.getHeight() / 7f;
        float y = month.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The drag of one row up must exceed the touch slop, or release counts as a tap on the
        // middle row. LoopView turns an offset of -itemHeight into one step, from index 0 to 1.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y - itemHeight, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y - itemHeight, 0));

        assertEquals(1, month.getSelectedItem());
        c.setTimeInMillis(reported[0]);
        assertEquals(2023, c.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        // 2023 is not a leap year, so day 31 falls back to 28.
        assertEquals(28, c.get(Calendar.DATE));
        // The day wheel counts from zero: index 27 is day 28.
        assertEquals(27, ((LoopView) view.findViewById(R.id.date2_lpv)).getSelectedItem());
    }
}

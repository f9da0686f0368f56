/*
 * Exercises weekly reminders: the settings screen that stores them and arms alarms, and the
 * receiver that fires them. edit() drives ReminderActivity like a user and returns the stored
 * reminder row, and the tests compare that row with the alarms ShadowAlarmManager holds. Because
 * each edit opens a new screen over the same database, later calls begin from what earlier calls
 * saved, so unticking or switching off acts on existing alarms. The receiver test calls onReceive
 * directly and checks the notification and the re-armed alarm.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.suke.widget.SwitchButton;
import com.velrevio.checkbookwiz.castreceiver.ClockReceiver;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_REMINDER;
import com.velrevio.checkbookwiz.ui.activity.setting.ReminderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Weekly reminders from ReminderActivity, and the alarm's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderTest {
    private Application app;
    /**
     * Shadow of the real alarm service, so it sees alarms the screen and the receiver set or
     * cancel.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDb.fresh(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Opens the screen, taps the given day rows (0 = Sunday) and the switch if asked, then Back. */
    private ZCB_REMINDER edit(boolean tapSwitch, int... days) {
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        if (tapSwitch) {
            ((SwitchButton) screen.findViewById(R.id.sb_reminder_sb)).toggle(false);
        }
        // Row order matches day numbers, Sunday first, so days[] indexes it directly.
        int[] rows = {R.id.llayout_reminder_sun, R.id.llayout_reminder_mon, R.id.llayout_reminder_tue,
                R.id.llayout_reminder_wed, R.id.llayout_reminder_thu, R.id.llayout_reminder_fri, R.id.llayout_reminder_sat};
        for (int day : days) {
            screen.findViewById(rows[day]).performClick();
        }
        // Leaving through the back button is what saves the reminder and arms or cancels its
        // alarms.
        screen.findViewById(R.id.titleleft_llayout).performClick();
        // Reads the first reminder row through the app's shared helper instance.
        return CheckBookSqliteOpenHelper.Companion.getInstance().queryZCB_REMINDERList().get(0);
    }

    @Test
    public void weeklyReminderIsSavedAndArmedOnTheChosenDays() {
        ZCB_REMINDER reminder = edit(true, 1, 3);
        assertEquals(1, reminder.getZSWITCHSTATUS());
        // One character per day from Sunday; days 1 and 3 set positions 1 and 3: "0101000" is
        // Monday and Wednesday.
        assertEquals("0101000", reminder.getZREPEATTIME());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        Calendar when = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            when.setTimeInMillis(alarm.getTriggerAtMs());
            int day = when.get(Calendar.DAY_OF_WEEK);
            assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
            // Each alarm lies ahead of now, on one of the two chosen weekdays.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        }
    }

    @Test
    public void untickingADayOrSwitchingOffCancelsItsAlarms() {
        edit(true, 1, 3);
        // Without touching the switch, unticking Wednesday leaves only Monday's alarm.
        edit(false, 3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The switch was on from the first edit, so this toggle turns it off and every alarm is
        // cancelled.
        ZCB_REMINDER off = edit(true);
        assertEquals(0, off.getZSWITCHSTATUS());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void receiverPostsTheNotificationAndArmsNextWeek() {
        // The extras are what the receiver reads: the text to show, a code, and how many days
        // ahead to arm the next alarm.
        Intent alarm = new Intent(app, ClockReceiver.class)
                .putExtra("content", "Pay the rent").putExtra("remindercode", 3).putExtra("nextDayNum", 7);
        long before = System.currentTimeMillis();
        new ClockReceiver().onReceive(app, alarm);

        // The notification is read back by id 1.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Pay the rent", shadowOf(posted).getContentText().toString());
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs();
        // The next alarm is bracketed by the clock before and after onReceive, each plus 7 days,
        // since the receiver reads the time between them.
        assertTrue(next >= before + 7 * 86400000L && next <= System.currentTimeMillis() + 7 * 86400000L);
    }
}

/*
 * Checks that RecurringService turns recurring rules into transaction rows. Each test seeds a
 * fresh database with one checking account and inserts an expense rule: 25.5, named Rent, with a
 * chosen period code and start time. The test then starts the service and drains its worker
 * looper, so generation completes before any assert. A Z_PK extra of 0 is a plain catch-up run,
 * while a rule's key rebuilds that rule's rows. Repeated runs must not add duplicates. The period
 * codes are used as the tests pass them: 5 in the monthly test and 1 in the weekly ones.
 */
package com.velrevio.checkbookwiz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecurringServiceTest {
    private Application context;
    private CheckBookSqliteOpenHelper helper;
    private int account;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        helper = TestDb.fresh(context);
        ZCB_ACCOUNT checking = new ZCB_ACCOUNT();
        checking.setZNAME("Checking");
        checking.setZCURRENCY("USD--US Dollar--$");
        checking.setZSTARTBALANCE(0.0);
        checking.setZATTRIBUTE0("ON");
        // The new account's key is kept so each rule can name it and the generated rows can be
        // checked against it.
        account = (int) helper.insertZCB_ACCOUNT(checking);
    }

    /** An expense rule as AddRecurringActivity saves it; returns its Z_PK. */
    private int addRule(int period, long start) {
        ZCB_RECURRING rule = new ZCB_RECURRING();
        rule.setZTYPE(0);
        rule.setZRECURRING(period);
        // ZRECURRINGTIME starts at 0; the monthly test expects 3 after three rows, so it tracks
        // generated occurrences.
        rule.setZRECURRINGTIME(0);
        rule.setZRECURRINGMONEY("25.5");
        rule.setZISCLEARED(0);
        rule.setZREL_EXPENSEACCOUNT(account);
        rule.setZREL_CATEGORY(2);
        rule.setZREL_PAYEE(1);
        rule.setZTRANSACTIONNAME("Rent");
        // The start is stored in the database's own time format through StorageTime, and the tests
        // read it back with StorageTime.getTime.
        rule.setZSTARTDATE(StorageTime.getSaveTime(start));
        helper.insertZCB_RECURRING(rule);
        // The insert's return value is unused; the newest row by Z_PK descending is the rule just
        // added.
        return helper.queryZCB_RECURRINGList("Z_PK DESC").get(0).getZ_PK();
    }

    /** Starts the service with the extra AddRecurringActivity sends and waits for its worker. */
    private void runService(int zpk) {
        Intent intent = new Intent(context, RecurringService.class).putExtra("Z_PK", zpk);
        RecurringService service = Robolectric.buildService(RecurringService.class, intent)
                .create().startCommand(0, 1).get();
        // The service does its work on its own looper, held in the private field mServiceLooper.
        // Idling that looper, not the main one, runs the queued start to completion before the
        // test reads the database.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
    }

    /**
     * Returns the given day's instant at hour:minute with seconds and milliseconds zeroed, in the
     * default time zone, working on a clone so the passed calendar is unchanged.
     */
    private static long at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void monthlyRuleGeneratesEachMonthUpToTodayOnce() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The 1st of the month two months back, so the rule is due on that 1st, the next one and
        // this month's 1st.
        first.add(Calendar.MONTH, -2);
        int rule = addRule(5, at(first, 9, 30));

        // Two catch-up runs in a row: the second must add nothing, leaving three rows.
        runService(0);
        runService(0);

        // the 1st of two months ago, of last month and of this month, at the rule's time
        ArrayList<ZCB_TRANSACTION> rows = helper.queryZCB_TRANSACTIONList(null, null);
        assertEquals(3, rows.size());
        for (int i = 0; i < 3; i++) {
            // The rows are read in reverse: rows.get(2) is expected to be the first month and
            // rows.get(0) the latest.
            ZCB_TRANSACTION row = rows.get(2 - i);
            Calendar month = (Calendar) first.clone();
            month.add(Calendar.MONTH, i);
            assertEquals(at(month, 9, 30), StorageTime.getTime(row.getZDATE()));
            assertEquals(25.5, row.getZAMOUNT(), 0);
            assertEquals(account, (int) row.getZREL_EXPENSEACCOUNT());
            assertEquals("Rent", row.getZDESCRIPTIONNAME());
            assertEquals(1, (int) row.getZISRECURRING());
            // Each row carries the rule's key as text in ZATTRIBUTE0, which ties it back to its
            // rule.
            assertEquals(String.valueOf(rule), row.getZATTRIBUTE0());
        }
        assertEquals(3, (int) helper.queryZCB_RECURRINGList("Z_PK").get(0).getZRECURRINGTIME());
    }

    @Test
    public void editingARuleWithOnePastOccurrenceRebuildsIt() {
        Calendar start = Calendar.getInstance();
        // Three days ago is within one week, so only the start date itself is due.
        start.add(Calendar.DAY_OF_MONTH, -3);
        int rule = addRule(1, at(start, 8, 0));
        runService(0);
        assertEquals(1, helper.queryZCB_TRANSACTIONList(null, null).size());

        // saving an edit starts the service with the rule's key: its rows are rebuilt
        runService(rule);
        ArrayList<ZCB_TRANSACTION> rows = helper.queryZCB_TRANSACTIONList(null, null);
        assertEquals(1, rows.size());
        // The rebuilt row keeps the original date, and a later catch-up run still adds no second
        // row.
        assertEquals(at(start, 8, 0), StorageTime.getTime(rows.get(0).getZDATE()));
        runService(0);
        assertEquals(1, helper.queryZCB_TRANSACTIONList(null, null).size());
    }

    @Test
    public void weeklyRuleKeepsItsWeekdayAcrossTheClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped so the calendars and the service see New York's clock
        // change; the finally block restores it so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // a Wednesday just after midnight, four days before the clocks went back
            Calendar start = Calendar.getInstance();
            start.set(2025, Calendar.OCTOBER, 29);
            // 00:30 is the time at risk: stepping a fixed 7 × 24 hours across the change from
            // Wednesday 00:30 would land on Tuesday 23:30 once the clocks go back an hour.
            addRule(1, at(start, 0, 30));
            runService(0);

            ArrayList<ZCB_TRANSACTION> rows = helper.queryZCB_TRANSACTIONList(null, null);
            // More than two rows ensures that occurrences after the clock change are among those
            // checked.
            assertTrue(rows.size() > 2);
            for (ZCB_TRANSACTION row : rows) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(StorageTime.getTime(row.getZDATE()));
                assertEquals(Calendar.WEDNESDAY, day.get(Calendar.DAY_OF_WEEK));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

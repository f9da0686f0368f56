/*
 * Tests recurring templates end to end: screens save a template or forecast setting and ask for
 * RecurringService, and runStartedService() takes that Intent from the application shadow and runs
 * it synchronously. Generated transactions are then counted through Entries.generated by template
 * key. Each test starts on a fresh database with one Checking account in USD. monthlyTemplate()
 * inserts a monthly expense directly, while the other tests go through AddRecurringActivity,
 * opened by open() with activityType 3 to add or 4 to edit.
 */
package com.velrevio.checkbookwiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.suke.widget.SwitchButton;
import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.base.ExpandUtilsKt;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING;
import com.velrevio.checkbookwiz.service.RecurringService;
import com.velrevio.checkbookwiz.ui.activity.recurring.AddRecurringActivity;
import com.velrevio.checkbookwiz.ui.activity.recurring.RecurringActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup.ForeCastActivity;
import com.velrevio.checkbookwiz.utils.dateutil.StorageTime;
import com.weigan.loopview.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecurringScreensTest {
    private Application context;
    private Entries entries;
    private int account;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        entries = new Entries(TestDb.fresh(context));
        account = entries.account("Checking");
    }

    /** Runs the RecurringService start the screen asked for. */
    private Intent runStartedService() {
        // Robolectric records service starts instead of running them; this takes the latest one,
        // so it must follow the click that asked for it, and a null Intent means none was asked
        // for.
        Intent intent = shadowOf(context).getNextStartedService();
        // handleIntent runs the work on the test thread, so its results are in the database when
        // this returns.
        Robolectric.buildIntentService(RecurringService.class, intent).create().handleIntent();
        return intent;
    }

    /** A monthly expense template started about three months ago: three occurrences are due. */
    private int monthlyTemplate() {
        ZCB_RECURRING rule = new ZCB_RECURRING();
        rule.setZTYPE(0);
        // 5 is the monthly period. With a start of fromToday(-2, -15) on 20 June, occurrences fall
        // on 5 April, 5 May and 5 June, all on or before today.
        rule.setZRECURRING(5);
        rule.setZRECURRINGTIME(0);
        rule.setZRECURRINGMONEY("25.5");
        rule.setZISCLEARED(0);
        rule.setZREL_EXPENSEACCOUNT(account);
        rule.setZREL_CATEGORY(2);
        rule.setZREL_PAYEE(1);
        rule.setZSTARTDATE(StorageTime.getSaveTime(Entries.fromToday(-2, -15)));
        entries.helper.insertZCB_RECURRING(rule);
        // The new template is the one with the highest Z_PK.
        return entries.helper.queryZCB_RECURRINGList("Z_PK DESC").get(0).getZ_PK();
    }

    @Test
    public void forecastGeneratesUpToItsDate() {
        int template = monthlyTemplate();
        ForeCastActivity activity = Robolectric.buildActivity(ForeCastActivity.class).setup().get();
        ((SwitchButton) activity.findViewById(R.id.sb_forecast)).setChecked(true);
        // Advances the main looper a second so work posted by the switch runs before the date row
        // is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.sv_forecast_date).performClick();
        long target = Entries.fromToday(2, 0);
        // Positions the date wheel on the target day; the tap below commits that position.
        activity.getDateLoopView().initLoopViewPosition(target);
        Entries.tap(activity.getDateLoopView().findViewById(R.id.date2_lpv));
        activity.findViewById(R.id.titleright_llayout).performClick();

        // The save starts the service with ForecastFlag set, and running it generates entries up
        // to the forecast date.
        assertTrue(runStartedService().getBooleanExtra("ForecastFlag", false));
        List<ZCB_TRANSACTION> rows = entries.generated(template);
        // three due ones and the next two months, up to the forecast day
        assertEquals(5, rows.size());
        for (ZCB_TRANSACTION row : rows) {
            // Compared with the end of the target day, so an occurrence on that day itself counts.
            assertTrue(Entries.javaTime(row) <= ExpandUtilsKt.toEndTime(target));
        }
    }

    private AddRecurringActivity open(int activityType, int zpk) {
        Intent intent = new Intent(context, AddRecurringActivity.class)
                .putExtra("activityType", activityType).putExtra("zpk", zpk);
        return Robolectric.buildActivity(AddRecurringActivity.class, intent).setup().get();
    }

    private static long startDay(ZCB_RECURRING rule) {
        // Reduced to the start of the day so the comparison ignores the time of day.
        return ExpandUtilsKt.toStartTime(StorageTime.getTime(rule.getZSTARTDATE()));
    }

    @Test
    public void monthlyTemplateGeneratesOnceAndEditingRegenerates() {
        AddRecurringActivity add = open(3, 0);
        ((EditText) add.findViewById(R.id.et_transaction_amount)).setText("25.5");
        ((EditText) add.findViewById(R.id.et_transaction_addpayee)).setText("Landlord");
        add.findViewById(R.id.llayout_recurring).performClick();
        LoopView period = add.findViewById(R.id.lpv_transaction_recurring);
        // Position 5 of the period wheel is the monthly choice, stored as ZRECURRING 5 below; the
        // tap reports it to the screen.
        period.setCurrentPosition(5);
        Entries.tap(period);
        add.findViewById(R.id.llayout_transaction_date).performClick();
        // Lets the date picker opened by the click run its posted setup before its wheel is
        // positioned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        long start = Entries.fromToday(-2, -15);
        add.getDateLoopView().initLoopViewPosition(start);
        Entries.tap(add.getDateLoopView().findViewById(R.id.date2_lpv));
        add.findViewById(R.id.titleright_llayout).performClick();

        // A new template's service start carries Z_PK 0, and the service still generates the three
        // due entries.
        assertEquals(0, runStartedService().getIntExtra("Z_PK", -1));
        ZCB_RECURRING rule = entries.helper.queryZCB_RECURRINGList("Z_PK DESC").get(0);
        assertEquals(5, (int) rule.getZRECURRING());
        assertEquals(3, entries.generated(rule.getZ_PK()).size());
        // the next start of the app runs the service again
        Robolectric.buildIntentService(RecurringService.class, new Intent(context, RecurringService.class)).create().handleIntent();
        // A second run adds nothing, because occurrences already generated are not duplicated.
        assertEquals(3, entries.generated(rule.getZ_PK()).size());

        AddRecurringActivity edit = open(4, rule.getZ_PK());
        // Toggles the cleared flag, so regenerated entries come out cleared (1).
        edit.findViewById(R.id.iv_transaction_clear).performClick();
        ((EditText) edit.findViewById(R.id.et_transaction_amount)).setText("40");
        edit.findViewById(R.id.titleright_llayout).performClick();

        // An edit starts the service with the template's own key.
        assertEquals(rule.getZ_PK(), runStartedService().getIntExtra("Z_PK", -1));
        // The template's start day survives the edit, so regeneration covers the same three dates.
        assertEquals(startDay(rule), startDay(entries.helper.queryZCB_RECURRING(rule.getZ_PK())));
        List<ZCB_TRANSACTION> rows = entries.generated(rule.getZ_PK());
        // Still three rows, now all 40 and cleared: the old entries were replaced, not added to.
        assertEquals(3, rows.size());
        for (ZCB_TRANSACTION row : rows) {
            assertEquals(40.0, row.getZAMOUNT(), 0);
            assertEquals(1, (int) row.getZISCLEARED());
        }
    }

    @Test
    public void deletingATemplateRemovesItsFutureEntries() {
        int template = monthlyTemplate();
        ZCB_SETTING setting = entries.helper.queryZCB_SETTING();
        // ZATTRIBUTE3 holds the forecast date, set two months ahead; with ForecastFlag the service
        // generates the three due entries plus two more, giving 5.
        setting.setZATTRIBUTE3(String.valueOf(StorageTime.getSaveTime(Entries.fromToday(2, 0))));
        entries.helper.updateZCB_SETTING(setting);
        Robolectric.buildIntentService(RecurringService.class,
                new Intent(context, RecurringService.class).putExtra("ForecastFlag", true)).create().handleIntent();
        assertEquals(5, entries.generated(template).size());

        RecurringActivity list = Robolectric.buildActivity(RecurringActivity.class).setup().get();
        // Lays out the recurring list and takes its first row; the first child of that row's
        // swipe_right area is the delete action clicked next.
        ViewGroup row = (ViewGroup) Entries.rows(list.findViewById(R.id.srv_recurring)).get(0);
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();

        // The template is gone, and of its five entries only the three dated today or earlier
        // remain.
        assertTrue(entries.helper.queryZCB_RECURRINGList("Z_PK DESC").isEmpty());
        List<ZCB_TRANSACTION> rows = entries.generated(template);
        assertEquals(3, rows.size());
        for (ZCB_TRANSACTION kept : rows) assertFalse(Entries.javaTime(kept) > System.currentTimeMillis());
    }

    @Test
    public void aTransferBetweenCurrenciesWithTheRateClearedIsSaved() {
        // A second account, in EUR, so the transfer crosses currencies.
        int euros = TestDb.account("Euros", "EUR--Euro--€", 0);
        AddRecurringActivity add = open(3, 0);
        add.findViewById(R.id.tv_transaction_transfer).performClick();
        add.findViewById(R.id.llayout_transaction_toaccount).performClick();
        // Feeds back the account picker's result, 1003 with the euro account's key, as if that
        // account had been chosen.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 1003, new Intent().putExtra("zpk", euros));
        ((EditText) add.findViewById(R.id.et_transaction_amount)).setText("10");
        ((EditText) add.findViewById(R.id.et_transaction_rate)).setText("");
        // The rate field was left empty, and the template is still saved.
        add.findViewById(R.id.titleright_llayout).performClick();

        ZCB_RECURRING rule = entries.helper.queryZCB_RECURRINGList("Z_PK DESC").get(0);
        // Type 2 is stored for the transfer, with the picked account as its destination.
        assertEquals(2, (int) rule.getZTYPE());
        assertEquals(euros, (int) rule.getZREL_TOACCOUNT());
    }
}

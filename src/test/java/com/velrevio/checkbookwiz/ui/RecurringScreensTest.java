package com.velrevio.checkbookwiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.suke.widget.SwitchButton;
import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.base.ExpandUtilsKt;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.service.RecurringService;
import com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup.ForeCastActivity;
import com.velrevio.checkbookwiz.utils.dateutil.StorageTime;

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
        Intent intent = shadowOf(context).getNextStartedService();
        Robolectric.buildIntentService(RecurringService.class, intent).create().handleIntent();
        return intent;
    }

    /** A monthly expense template started about three months ago: three occurrences are due. */
    private int monthlyTemplate() {
        ZCB_RECURRING rule = new ZCB_RECURRING();
        rule.setZTYPE(0);
        rule.setZRECURRING(5);
        rule.setZRECURRINGTIME(0);
        rule.setZRECURRINGMONEY("25.5");
        rule.setZISCLEARED(0);
        rule.setZREL_EXPENSEACCOUNT(account);
        rule.setZREL_CATEGORY(2);
        rule.setZREL_PAYEE(1);
        rule.setZSTARTDATE(StorageTime.getSaveTime(Entries.fromToday(-2, -15)));
        entries.helper.insertZCB_RECURRING(rule);
        return entries.helper.queryZCB_RECURRINGList("Z_PK DESC").get(0).getZ_PK();
    }

    @Test
    public void forecastGeneratesUpToItsDate() {
        int template = monthlyTemplate();
        ForeCastActivity activity = Robolectric.buildActivity(ForeCastActivity.class).setup().get();
        ((SwitchButton) activity.findViewById(R.id.sb_forecast)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.sv_forecast_date).performClick();
        long target = Entries.fromToday(2, 0);
        activity.getDateLoopView().initLoopViewPosition(target);
        Entries.tap(activity.getDateLoopView().findViewById(R.id.date2_lpv));
        activity.findViewById(R.id.titleright_llayout).performClick();

        assertTrue(runStartedService().getBooleanExtra("ForecastFlag", false));
        List<ZCB_TRANSACTION> rows = entries.generated(template);
        // three due ones and the next two months, up to the forecast day
        assertEquals(5, rows.size());
        for (ZCB_TRANSACTION row : rows) {
            assertTrue(Entries.javaTime(row) <= ExpandUtilsKt.toEndTime(target));
        }
    }
}

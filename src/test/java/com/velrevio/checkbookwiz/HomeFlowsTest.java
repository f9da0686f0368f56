/*
 * Drives whole user jobs that begin on the home screen, each starting from a fresh database and a
 * launched MainActivity. Each test taps a view, pops the intent the current screen started and
 * builds that screen with it through next(), so the tests move from screen to screen the way a
 * user would. When a child screen saves, resume() replays pause and resume on the screen below so
 * it reloads from the database before the assertions read its list or labels. The checks then read
 * both the views and CheckBookSqliteOpenHelper, so each job is confirmed on screen and in storage.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.velrevio.checkbookwiz.base.ExpandUtilsKt;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.service.RecurringService;
import com.velrevio.checkbookwiz.ui.activity.calendar.CalendarActivity;
import com.velrevio.checkbookwiz.ui.activity.home.MainActivity;
import com.velrevio.checkbookwiz.ui.activity.reports.ReportsActivity;
import com.velrevio.checkbookwiz.utils.adutil.AdUtils;
import com.velrevio.checkbookwiz.viewmodel.AccountViewModel;
import com.weigan.loopview.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The jobs the home screen starts, from the app's start and through the home screen's own taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowsTest {
    /**
     * The Application Robolectric built for this test; used to resolve string resources and the
     * started-service queue.
     */
    private Application app;
    /**
     * Helper over the database TestDb.fresh returns; the assertions query it directly instead of
     * trusting the screens.
     */
    private CheckBookSqliteOpenHelper helper;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        helper = TestDb.fresh(app);
        // No interstitial takes a tap here (HomeTest covers that).
        ReflectionHelpers.setStaticField(AdUtils.class, "clickNum", 0);
        // StartApp.launch returns the home activity; every test's first tap goes to it, and other
        // screens are reached only through its intents.
        main = StartApp.launch();
    }

    /** Opens the screen the activity just started, with the intent it started it with. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls return
        // two different starts; if nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is looked up by the name in the intent, so any screen can be built without the
        // test naming it; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Taps the home grid item that shows this label and opens the screen it started. */
    private Activity open(int label) throws Exception {
        // tap() acts only on the grid's current child views, so the label must be on a cell that
        // has been created.
        tap(label);
        return next(main);
    }

    /**
     * Clicks every grid cell whose label text matches the resource, passing the index as both
     * position and id.
     */
    private void tap(int label) {
        GridView grid = main.findViewById(R.id.gv_home);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // getText() is compared with the resolved string; a cell whose text differs in case or
            // spacing is not tapped.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.homegvitem_tv)).getText().equals(app.getString(label))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
    }

    /** Back on a screen after the one it opened has finished. */
    private static void resume(Activity activity) {
        // Pause then resume makes the screen run its resume code again, which is where it reloads
        // after the child screen's save.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // Running the main looper's queued tasks lets posted list updates land before the test
        // reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * RecyclerView creates row views only during a layout pass, so getChildAt(0) would be null
     * without this; the tall 6000 px box makes room for every row these tests add.
     */
    private static RecyclerView laid(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Counts adapter items rather than child views, so it needs no layout and reflects the day the
     * home list shows.
     */
    private int homeRows() {
        return ((RecyclerView) main.findViewById(R.id.srv_home)).getAdapter().getItemCount();
    }

    /**
     * Inserts through the view model the app's screens use, not TestDb, so the account is stored
     * the way a user-created one is.
     */
    private void account() {
        ZCB_ACCOUNT account = new ZCB_ACCOUNT();
        account.setZNAME("Checking");
        account.setZCURRENCY("USD--US Dollar--$");
        account.setZSTARTBALANCE(100.0);
        account.setZATTRIBUTE0("ON");
        new AccountViewModel().insertAccount(account);
    }

    /** Today's uncleared 12.50 at Grocer, in the default category (Food). */
    private void todaysExpense() {
        account();
        // The account's Z_PK is read back from the database because the insert does not hand it to
        // the test.
        TestDb.entry(0, helper.queryZCB_ACCOUNTList().get(0).getZ_PK(), 12.5, 0, System.currentTimeMillis(), 1, TestDb.payee("Grocer"));
    }

    @Test
    public void addEntryAfterTheAccountItAsksForShowsOnHome() throws Exception {
        // With no account yet, Add Entry shows the error dialog instead of starting a screen; its
        // enter button starts the add-account screen.
        tap(R.string.AddEntry);
        main.getErrorDialog().getEnterTv().performClick();
        Activity addAccount = next(main);
        type(addAccount, R.id.et_account_name, "Checking");
        // The title's right button saves; the account name alone is enough for the add-entry flow
        // that follows.
        addAccount.findViewById(R.id.titleright_llayout).performClick();

        Activity entry = open(R.string.AddEntry);
        type(entry, R.id.et_transaction_amount, "12.5");
        type(entry, R.id.et_transaction_addpayee, "Grocer");
        entry.findViewById(R.id.titleright_llayout).performClick();
        // Only after main reloads does the new entry appear in its day list.
        resume(main);

        assertEquals(1, homeRows());
        ZCB_TRANSACTION saved = helper.queryZCB_TRANSACTIONList(null, null).get(0);
        assertEquals(12.5, saved.getZAMOUNT(), 0.001);
        // The entry must link to the one account created above, through its expense-account
        // column.
        assertEquals(helper.queryZCB_ACCOUNTList().get(0).getZ_PK(), (int) saved.getZREL_EXPENSEACCOUNT());
    }

    @Test
    public void accountsAddsOneAndOpensItsRegister() throws Exception {
        Activity accounts = open(R.string.Accounts);
        // The accounts screen's title icon starts add-account; resume(accounts) later makes the
        // list reload with the new row.
        accounts.findViewById(R.id.titleright1_iv).performClick();
        Activity addAccount = next(accounts);
        type(addAccount, R.id.et_account_name, "Checking");
        type(addAccount, R.id.et_account_startbalance, "100");
        addAccount.findViewById(R.id.titleright_llayout).performClick();
        resume(accounts);

        laid(accounts.findViewById(R.id.srv_accounts)).getChildAt(0).performClick();
        Activity register = next(accounts);
        // The register shows the 100 start balance with the dollar symbol from the USD currency
        // string.
        assertEquals("$100.00", text(register.getWindow().getDecorView(), R.id.tv_account_balanaccount));
    }

    @Test
    public void recurringMonthlyTemplateShowsTodaysEntryOnHome() throws Exception {
        account();
        Activity recurring = open(R.string.Recurring);
        recurring.findViewById(R.id.titleright_llayout).performClick();
        Activity add = next(recurring);
        type(add, R.id.et_transaction_amount, "25");
        type(add, R.id.et_transaction_addpayee, "Landlord");
        // Tapping the recurring row shows the period picker; position 5 is stored as ZRECURRING,
        // which the assertion below checks.
        add.findViewById(R.id.llayout_recurring).performClick();
        LoopView period = add.findViewById(R.id.lpv_transaction_recurring);
        period.setCurrentPosition(5);
        long t = SystemClock.uptimeMillis();
        // A down and up at the picker's vertical centre, 50 ms apart, make a tap that commits
        // position 5.
        period.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, period.getHeight() / 2f, 0));
        period.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, period.getHeight() / 2f, 0));
        add.findViewById(R.id.titleright_llayout).performClick();
        // Saving starts RecurringService; the test pulls that start from the queue and runs the
        // service's intent handling inline, so today's occurrence is written before the lists
        // reload.
        Robolectric.buildIntentService(RecurringService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        resume(recurring);
        assertEquals(1, laid(recurring.findViewById(R.id.srv_recurring)).getChildCount());
        // Ordering by Z_PK descending reads the newest template.
        assertEquals(5, (int) helper.queryZCB_RECURRINGList("Z_PK DESC").get(0).getZRECURRING());

        // The left title button leaves the recurring screen, and main is then resumed to reload
        // today's list.
        recurring.findViewById(R.id.titleleft_llayout).performClick();
        resume(main);
        // The first home row is the occurrence the service created from the template.
        assertEquals("Landlord", text(laid(main.findViewById(R.id.srv_home)).getChildAt(0), R.id.tv_transactionitem_payee));
    }

    @Test
    public void searchFindsTheExpense() throws Exception {
        todaysExpense();
        Activity search = open(R.string.Search);
        ((SearchView) search.findViewById(R.id.sv_search_search)).setQuery("Grocer", false);
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.srv_search_transaction)).getAdapter().getItemCount());
    }

    @Test
    public void reportsCategoryPageShowsTheExpense() throws Exception {
        todaysExpense();
        ReportsActivity reports = (ReportsActivity) open(R.string.Reports);
        // The category page's index is derived from the fragment count; for example 7 fragments
        // give 1 + (7 − 5) / 2 = 2, and 5 give 1.
        int position = 1 + (reports.getFragmentList().size() - 5) / 2;
        ((ViewPager) reports.findViewById(R.id.vp_report_fragment)).setCurrentItem(position);
        // Idling lets the pager create and attach the selected fragment before requireView().
        shadowOf(Looper.getMainLooper()).idle();
        View page = reports.getFragmentList().get(position).requireView();
        assertEquals("12.50", text(page, R.id.tv_secondfragment_amount));
        // Food is the category todaysExpense records.
        assertEquals("Food", text(laid(page.findViewById(R.id.rv_secondfragment)).getChildAt(0), R.id.tv_item_secondfragment_name));
    }

    @Test
    public void calendarDayTappedBecomesTheHomeDay() throws Exception {
        todaysExpense();
        // Stepping to yesterday first means the calendar pick must bring the home day back to
        // today for the row to show.
        main.findViewById(R.id.iv_home_last).performClick();
        assertEquals(0, homeRows());
        main.findViewById(R.id.titleright_iv).performClick();
        // peek leaves the intent queued, so next(main) can still pop it, and the same intent is
        // later handed to receiveResult as the original request.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        CalendarActivity calendar = (CalendarActivity) next(main);
        int today = 0;
        // Walks the calendar cells to the first one with date type 1 whose start of day equals
        // today's; if no cell matches, the index runs past the list.
        while (calendar.getDataList().get(today).getDateType() != 1
                || ExpandUtilsKt.toStartTime(calendar.getDataList().get(today).getDate()) != ExpandUtilsKt.toStartTime(System.currentTimeMillis())) {
            today++;
        }
        GridView grid = calendar.findViewById(R.id.gv_calendar);
        // The cell view comes from the adapter, since the grid has not laid out children for every
        // cell.
        grid.performItemClick(grid.getAdapter().getView(today, null, grid), today, 0);
        // Delivers the calendar's result code and intent to main as the answer to its request,
        // which is how main learns the chosen day.
        shadowOf(main).receiveResult(opened, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());

        assertEquals(1, homeRows());
        assertEquals(app.getString(R.string.Today), text(main.getWindow().getDecorView(), R.id.tv_home_time));
    }
}

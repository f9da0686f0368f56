/*
 * Seeds a fresh database with four entries dated today in one Checking account, then opens
 * ReportsActivity and checks the category, payee, cash flow and balance report pages through their
 * views. The category and payee tests also click through into drill-down screens. Each click
 * records an intent, and `started()` takes that intent so Robolectric can build the next activity
 * from it. `page()` moves the pager the way a swipe does and finds the fragment at that position.
 * The data must be written before the activity is built, because the activity reads it while it is
 * being set up.
 */
package com.velrevio.checkbookwiz.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.base.ExpandUtilsKt;
import com.velrevio.checkbookwiz.base.ui.BaseFragment;
import com.velrevio.checkbookwiz.ui.activity.reports.AmountByCategoryActivity;
import com.velrevio.checkbookwiz.ui.activity.reports.ReportsActivity;
import com.velrevio.checkbookwiz.ui.activity.reports.secondreport.CategoryTransactionActivity;
import com.velrevio.checkbookwiz.ui.activity.reports.thirdreport.PayeeTransactionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportScreensTest {
    /**
     * Category keys passed to TestDb.entry. The reports show them by name: Groceries and
     * Restaurants roll up into Food, and Fuel into Transportation.
     */
    private static final int GROCERIES = 2, RESTAURANTS = 3, FUEL = 5, SALARY = 11;
    private Application context;
    private ReportsActivity reports;

    /** This month: Groceries 30 (cleared) and Restaurants 10 at Grocer, Fuel 60 and a salary of 200 from Acme. */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Entries wraps the helper for the fresh database; the TestDb calls below write into that
        // same database.
        Entries entries = new Entries(TestDb.fresh(context));
        int account = entries.account("Checking");
        int grocer = TestDb.payee("Grocer"), acme = TestDb.payee("Acme");
        // All four entries share one timestamp, so they fall in the period the reports show when
        // they first open.
        long today = Entries.fromToday(0, 0);
        // Arguments as used here: kind (0 expense, 1 income), account, amount, cleared flag (1 or
        // 0), time, category, payee.
        TestDb.entry(0, account, 30, 1, today, GROCERIES, grocer);
        TestDb.entry(0, account, 10, 0, today, RESTAURANTS, grocer);
        TestDb.entry(0, account, 60, 1, today, FUEL, acme);
        TestDb.entry(1, account, 200, 1, today, SALARY, acme);
        // Built only after the inserts, so the report fragments load the seeded entries during
        // setup.
        reports = Robolectric.buildActivity(ReportsActivity.class).setup().get();
    }

    /** Shows a report page (0..4) as a swipe does, whether or not ad pages lead the pager. */
    private View page(int report) {
        // The pager holds five report fragments plus any ad pages, which lead and trail in equal
        // numbers. With 5 fragments the offset is 0; with 7 it is (7 - 5) / 2 = 1, so report 2
        // sits at position 3.
        int position = report + (reports.getFragmentList().size() - 5) / 2;
        ((ViewPager) reports.findViewById(R.id.vp_report_fragment)).setCurrentItem(position);
        // Running the main looper's queue lets the page change and the fragment's view creation
        // finish, so requireView does not fail.
        shadowOf(Looper.getMainLooper()).idle();
        return reports.getFragmentList().get(position).requireView();
    }

    /**
     * Checks one row of the shared item layout used by the category page, the payee page and
     * AmountByCategoryActivity: name, amount and percentage text.
     */
    private static void assertRow(View row, String name, String amount, String pct) {
        assertEquals(name, Entries.text(row, R.id.tv_item_secondfragment_name));
        assertEquals(amount, Entries.text(row, R.id.tv_item_secondfragment_amount));
        assertEquals(pct, Entries.text(row, R.id.tv_item_secondfragment_pct));
    }

    private static Intent started() {
        // Takes the intent recorded by the last click; each call consumes one. Passing it to
        // buildActivity lets the extras choose what the next screen shows.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void categoryReportDrillsDownToSubcategoryAndItsTransactions() {
        View page = page(1);
        // Only expenses count: 30 + 10 + 60 = 100, and the 200 salary is left out. Rows come
        // largest first.
        assertEquals("100.00", Entries.text(page, R.id.tv_secondfragment_amount));
        List<View> rows = Entries.rows(page.findViewById(R.id.rv_secondfragment));
        assertRow(rows.get(0), "Transportation", "60.00", "60.00%");
        assertRow(rows.get(1), "Food", "40.00", "40.00%");

        // The edit icon opens the parent category's breakdown; Groceries is 30 / 40 = 75% of Food.
        rows.get(1).findViewById(R.id.iv_item_secondfragment_edit).performClick();
        AmountByCategoryActivity food = Robolectric.buildActivity(AmountByCategoryActivity.class, started()).setup().get();
        assertEquals("40.00", Entries.text(food.getWindow().getDecorView(), R.id.tv_amountbybategory_amount));
        rows = Entries.rows(food.findViewById(R.id.rv_amountbybategory));
        assertRow(rows.get(0), "Groceries", "30.00", "75.00%");
        assertRow(rows.get(1), "Restaurants", "10.00", "25.00%");

        // Tapping Restaurants lists its single entry, which is uncleared, so the cleared total is
        // $0.00 and the whole $10.00 is uncleared.
        rows.get(1).performClick();
        CategoryTransactionActivity restaurants = Robolectric.buildActivity(CategoryTransactionActivity.class, started()).setup().get();
        assertEquals(1, Entries.rows(restaurants.findViewById(R.id.srv_categorytransaction)).size());
        View screen = restaurants.getWindow().getDecorView();
        assertEquals("$10.00", Entries.text(screen, R.id.tv_categorytransaction_totalnum));
        assertEquals("$0.00", Entries.text(screen, R.id.tv_categorytransaction_cleardnum));
        assertEquals("$10.00", Entries.text(screen, R.id.tv_categorytransaction_unclearednum));
    }

    @Test
    public void payeeReportDrillsDownAndStepsByMonth() {
        // Payee totals count expenses only: Acme has Fuel 60 but not its 200 salary, and Grocer
        // has 30 + 10.
        View page = page(2);
        List<View> rows = Entries.rows(page.findViewById(R.id.rv_secondfragment));
        assertRow(rows.get(0), "Acme", "60.00", "60.00%");
        assertRow(rows.get(1), "Grocer", "40.00", "40.00%");
        // Tapping Acme opens its transaction list, which holds just the 60 Fuel entry.
        rows.get(0).performClick();
        PayeeTransactionActivity acme = Robolectric.buildActivity(PayeeTransactionActivity.class, started()).setup().get();
        assertEquals(1, Entries.rows(acme.findViewById(R.id.srv_categorytransaction)).size());
        assertEquals("$60.00", Entries.text(acme.getWindow().getDecorView(), R.id.tv_categorytransaction_totalnum));

        // with ad pages the payee report sits at pager position 3; its arrow still steps a month
        reports.findViewById(R.id.llayout_report_last).performClick();
        // The expected start of the shown period is the first moment of the previous calendar
        // month.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Uses the same ad offset as page() to find the payee fragment.
        BaseFragment payees = reports.getFragmentList().get(2 + (reports.getFragmentList().size() - 5) / 2);
        assertEquals(ExpandUtilsKt.toMonthStart(lastMonth.getTimeInMillis()), payees.getStartDate());
        assertEquals(View.VISIBLE, reports.findViewById(R.id.llayout_reports_date).getVisibility());
        // The view captured before the click is refreshed in place; no entries exist last month,
        // so its list is empty.
        assertEquals(0, Entries.rows(page.findViewById(R.id.rv_secondfragment)).size());
    }

    @Test
    public void cashFlowAndBalanceMonths() {
        // Calendar.MONTH is zero-based and serves directly as the row index among the twelve
        // monthly rows, January first.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        List<View> rows = Entries.rows(page(3).findViewById(R.id.rv_fourthfragment));
        assertEquals(12, rows.size());
        assertEquals("200.00", Entries.text(rows.get(month), R.id.tv_item_fourthfragment_income));
        // Expense is 30 + 10 + 60 = 100; income is the 200 salary.
        assertEquals("100.00", Entries.text(rows.get(month), R.id.tv_item_fourthfragment_expense));

        // The balance page also has one row per month, indexed the same way.
        rows = Entries.rows(page(4).findViewById(R.id.rv_fifthfragment));
        assertEquals(12, rows.size());
        // start balance 100, plus 200, less 100
        assertEquals("200.00", Entries.text(rows.get(month), R.id.tv_item_fifthfragment_income));
        assertEquals("100.00", Entries.text(rows.get(month), R.id.tv_item_fifthfragment_expense));
    }
}

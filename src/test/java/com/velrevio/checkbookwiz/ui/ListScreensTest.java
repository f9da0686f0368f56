/*
 * Checks the calendar screen and transaction search against four entries, all dated noon on the
 * 1st of the current month. The calendar test follows the Intent recorded when the income area is
 * tapped into CalendarTransactionActivity, then checks the result returned when a day is chosen.
 * The search test changes the query and reads the row count and totals after each change.
 */
package com.velrevio.checkbookwiz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.base.ExpandUtilsKt;
import com.velrevio.checkbookwiz.entity.CalendarGv;
import com.velrevio.checkbookwiz.ui.activity.calendar.CalendarActivity;
import com.velrevio.checkbookwiz.ui.activity.calendar.CalendarTransactionActivity;
import com.velrevio.checkbookwiz.ui.activity.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListScreensTest {
    private long day;

    /** On the 1st of this month: 30 (cleared) and 10 at Corner Shop, Fuel 60 and a salary of 200 from Acme. */
    @Before
    public void setUp() throws Exception {
        Entries entries = new Entries(TestDb.fresh(RuntimeEnvironment.getApplication()));
        int account = entries.account("Checking");
        int shop = TestDb.payee("Corner Shop"), acme = TestDb.payee("Acme");
        Calendar first = Calendar.getInstance();
        // The 1st at noon lies in this month whatever today is, so the calendar's default month
        // shows every entry.
        first.set(Calendar.DATE, 1);
        first.set(Calendar.HOUR_OF_DAY, 12);
        day = first.getTimeInMillis();
        // Expense total for the month: 30 + 10 + 60 = 100, and the one income entry is 200.
        TestDb.entry(0, account, 30, 1, day, 2, shop);
        TestDb.entry(0, account, 10, 0, day, 3, shop);
        TestDb.entry(0, account, 60, 1, day, 5, acme);
        TestDb.entry(1, account, 200, 1, day, 11, acme);
    }

    @Test
    public void calendarDaySumsIncomeListAndTheDayReturned() {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        View screen = calendar.getWindow().getDecorView();
        // Month totals carry the currency sign; the grid cells below show bare numbers.
        assertEquals("$200.00", Entries.text(screen, R.id.tv_calendar_income));
        assertEquals("$100.00", Entries.text(screen, R.id.tv_calendar_expense));

        int position = 0;
        while (calendar.getDataList().get(position).getDateType() != 1) position++;
        CalendarGv first = calendar.getDataList().get(position);
        GridView grid = calendar.findViewById(R.id.gv_calendar);
        // The adapter builds the cell view directly, so no grid layout is needed.
        View cell = grid.getAdapter().getView(position, null, grid);
        assertEquals("200.00", Entries.text(cell, R.id.tv_gvitem_income));
        assertEquals("100.00", Entries.text(cell, R.id.tv_gvitem_expense));

        calendar.findViewById(R.id.llayout_calendar_income).performClick();
        CalendarTransactionActivity income = Robolectric.buildActivity(CalendarTransactionActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        // Only the salary is income, so the list has one row.
        assertEquals(1, Entries.rows(income.findViewById(R.id.srv_calendartransaction)).size());
        View list = income.getWindow().getDecorView();
        assertEquals("Total Income", Entries.text(list, R.id.tv_calendartransaction_total));
        assertEquals("$200.00", Entries.text(list, R.id.tv_calendartransaction_totalnum));

        // Choosing a day returns it to the caller: result 1001, with selectTime set to the start
        // of that day.
        grid.performItemClick(cell, position, 0);
        assertTrue(calendar.isFinishing());
        assertEquals(1001, shadowOf(calendar).getResultCode());
        assertEquals(ExpandUtilsKt.toStartTime(first.getDate()),
                shadowOf(calendar).getResultIntent().getLongExtra("selectTime", 0));
    }

    @Test
    public void searchByPayeeByAmountAndEmpty() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View screen = search.getWindow().getDecorView();
        SearchView box = search.findViewById(R.id.sv_search_search);

        // Matches both Corner Shop entries; the 30 entry is cleared and the 10 entry is not, so
        // they land in separate totals.
        box.setQuery("Corner", false);
        assertEquals(2, Entries.rows(search.findViewById(R.id.srv_search_transaction)).size());
        assertEquals("$30.00", Entries.text(screen, R.id.tv_search_clearexpense));
        assertEquals("$10.00", Entries.text(screen, R.id.tv_search_unclearexpense));

        // A number matches amounts: only the 60 expense matches and the 200 salary does not, so
        // income shows $0.00.
        box.setQuery("60", false);
        assertEquals(1, Entries.rows(search.findViewById(R.id.srv_search_transaction)).size());
        assertEquals("$60.00", Entries.text(screen, R.id.tv_search_clearexpense));
        assertEquals("$0.00", Entries.text(screen, R.id.tv_search_clearincome));

        // An empty query lists nothing rather than every entry, and the totals drop to zero.
        box.setQuery("", false);
        assertEquals(0, Entries.rows(search.findViewById(R.id.srv_search_transaction)).size());
        assertEquals("$0.00", Entries.text(screen, R.id.tv_search_clearexpense));
    }
}

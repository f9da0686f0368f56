/*
 * Checks the day list, calendar month, search and payee view models against the standard Fixture
 * data. The day list must follow the show-cleared setting and mark OFF-account entries as not
 * counted. The calendar must sum income and expense in home currency and build a grid of whole
 * weeks. Search must match payee, split category, check number, account name and amount text.
 * Deleting a payee must also delete its entries. Each test writes or queries and then reads the
 * LiveData value straight away.
 */
package com.velrevio.checkbookwiz.viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListViewModelTest {
    private Fixture data;

    @Before
    public void setUp() throws Exception {
        data = new Fixture().standard();
    }

    @Test
    public void dayListFollowsTheShowClearedSetting() {
        MainViewModel viewModel = new MainViewModel();
        // February 12 has t5 in Euro and t6 in the OFF Hidden account.
        viewModel.queryTransactionList(Fixture.day(2024, 2, 12));
        List<ZCB_TRANSACTION> rows = Fixture.rows(viewModel.getTransactionList().getValue());
        assertEquals(new HashSet<>(Arrays.asList(data.t5, data.t6)), new HashSet<>(Fixture.keys(rows)));
        for (ZCB_TRANSACTION t : rows) {
            // the Hidden account is OFF, so its entry does not count
            assertEquals(t.getZ_PK() == data.t5, t.getIntoStats());
            // The amount unit is the symbol from the account's currency string.
            assertEquals(t.getZ_PK() == data.t5 ? "€" : "$", t.getAmountUnit());
        }
        // The stored transaction carries the payee name in ZDESCRIPTIONNAME.
        assertEquals("Grocer", data.helper.queryZCB_TRANSACTION(data.t5).getZDESCRIPTIONNAME());

        // With cleared entries hidden, only the uncleared t5 remains. The flag stays false because
        // the day still has a row.
        data.showCleared(0);
        viewModel.queryTransactionList(Fixture.day(2024, 2, 12));
        assertEquals(Arrays.asList(data.t5), Fixture.keys(viewModel.getTransactionList().getValue()));
        assertFalse(viewModel.getShowClearTipFlag());
        // January 5 holds only the cleared t1, so hiding cleared entries empties the day, and the
        // test expects the flag to turn on.
        viewModel.queryTransactionList(Fixture.day(2024, 1, 5));
        assertTrue(viewModel.getTransactionList().getValue().isEmpty());
        assertTrue(viewModel.getShowClearTipFlag());
    }

    @Test
    public void calendarMonthSumsInHomeCurrency() {
        CalendarViewModel viewModel = new CalendarViewModel();
        // With 0, income is t8's 75 and expense is 50 + 40 × 1.08 = 93.2.
        viewModel.queryTransactionData(Fixture.day(2024, 2, 15), 0);
        // income t8 75; expense t4 50 + t5 40 EUR * 1.08; no transfer, no OFF account
        assertArrayEquals(new Double[]{75.0, 93.2}, viewModel.getAmountData().getValue());
        List<ZCB_TRANSACTION> rows = viewModel.getTransactionData().getValue();
        assertEquals(new HashSet<>(Arrays.asList(data.t4, data.t5, data.t8)), new HashSet<>(Fixture.keys(rows)));
        for (ZCB_TRANSACTION t : rows) {
            // t5's rate amount is its home-currency value, 40 × 1.08 = 43.2.
            if (t.getZ_PK() == data.t5) assertEquals(43.2, t.getRateAmount(), 1e-9);
        }
        // With 1 instead of 0, the same month shows income 75 and expense 0.0.
        viewModel.queryTransactionData(Fixture.day(2024, 2, 15), 1);
        assertArrayEquals(new Double[]{75.0, 0.0}, viewModel.getAmountData().getValue());

        Calendar february = Calendar.getInstance();
        // Any instant inside February gives the same grid.
        february.setTimeInMillis(Fixture.day(2024, 2, 15));
        // Thursday the 1st: four days of January first, then 29 days, then Friday and Saturday
        assertEquals(35, viewModel.getGvDataList(february).size());
    }

    @Test
    public void searchMatchesPayeeCategoryCheckAccountAndAmount() {
        SearchViewModel viewModel = new SearchViewModel();
        viewModel.getSearchData();
        long start = Fixture.day(2024, 1, 1), end = Fixture.day(2024, 2, 29);
        // payee Grocer, or Groceries on a split line (t3)
        viewModel.querySearchData("groc", start, end);
        List<Integer> found = Fixture.keys(viewModel.getSearchData().getValue());
        // Market, t3's payee, does not match "groc"; t3 is found through its Groceries split line.
        assertEquals(new HashSet<>(Arrays.asList(data.t1, data.t3, data.t4, data.t5, data.t6)), new HashSet<>(found));
        // cleared income, uncleared income, cleared expense, uncleared expense; t6 is OFF
        assertEquals(Arrays.asList(0.0, 0.0, 230.0, 93.2), viewModel.getTotalListData().getValue());

        // Matches t2's check number.
        viewModel.querySearchData("1001", start, end);
        assertEquals(Arrays.asList(data.t2), Fixture.keys(viewModel.getSearchData().getValue()));
        // Case does not matter: "EURO" finds the Euro account's t5 and the transfer t7 into it.
        viewModel.querySearchData("EURO", start, end);
        assertEquals(new HashSet<>(Arrays.asList(data.t5, data.t7)), new HashSet<>(Fixture.keys(viewModel.getSearchData().getValue())));
        // Amount text matches only t8, as no other amount contains 75.
        viewModel.querySearchData("75", start, end);
        assertEquals(Arrays.asList(data.t8), Fixture.keys(viewModel.getSearchData().getValue()));
    }

    @Test
    public void payeeSearchAndDeleteWithItsEntries() {
        PayeeViewModel viewModel = new PayeeViewModel();
        // Payee search ignores case, so "ACME" finds "Acme Corp".
        viewModel.querySearchPayeeData("ACME");
        List<ZCB_PAYEE> payees = viewModel.getPayeeData().getValue();
        assertEquals(1, payees.size());
        assertEquals("Acme Corp", payees.get(0).getZNAME());

        viewModel.deletePayee(data.acme);
        viewModel.queryPayeeData();
        for (ZCB_PAYEE payee : viewModel.getPayeeData().getValue()) {
            assertFalse("Acme Corp".equals(payee.getZNAME()));
        }
        // A lookup of a deleted key returns a row whose key is 0, so t2 and t8 are gone along with
        // their payee.
        assertEquals(0, data.helper.queryZCB_TRANSACTION(data.t2).getZ_PK());
        assertEquals(0, data.helper.queryZCB_TRANSACTION(data.t8).getZ_PK());
    }
}

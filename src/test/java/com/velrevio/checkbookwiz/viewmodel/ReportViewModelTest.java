/*
 * Checks the report view models over all of 2024 with the standard Fixture data. The category
 * report must roll child categories and split lines into their parents. The payee report must sum
 * in home currency. The cash-flow view model must give monthly income, expense and running
 * balance. OFF accounts are left out everywhere, and EUR amounts are converted at 1.08.
 */
package com.velrevio.checkbookwiz.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.velrevio.checkbookwiz.entity.AccountTransactionEntity;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE;
import com.velrevio.checkbookwiz.viewmodel.report.FourthFragmentViewModel;
import com.velrevio.checkbookwiz.viewmodel.report.SecondFragmentViewModel;
import com.velrevio.checkbookwiz.viewmodel.report.ThirdFragmentViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportViewModelTest {
    private Fixture data;
    private final long start = Fixture.day(2024, 1, 1);
    /**
     * Fixture.day gives noon on December 31, so the range ends at midday that day.
     */
    private final long end = Fixture.day(2024, 12, 31);

    @Before
    public void setUp() throws Exception {
        data = new Fixture().standard();
    }

    @Test
    public void categoryReportRollsChildrenAndSplitsIntoParents() {
        SecondFragmentViewModel viewModel = new SecondFragmentViewModel();
        // Groceries counts t1 and t3's split line; Restaurants counts t5 converted.
        viewModel.queryCategoryData(0, start, end);
        List<ZCB_CATEGORY> categories = viewModel.getCategoryData().getValue();
        // Food: Groceries 200 + split 10 + Restaurants 40 EUR * 1.08; Transportation: Fuel 50;
        // Shopping: split 20 (the OFF account's 20 is left out). Total 323.2.
        String[][] expected = {{"Food", "253.2", "78.34%"}, {"Transportation", "50.0", "15.47%"}, {"Shopping", "20.0", "6.19%"}};
        assertEquals(3, categories.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], categories.get(i).getZNAME());
            assertEquals(Double.parseDouble(expected[i][1]), categories.get(i).getSplitAmount(), 1e-9);
            assertEquals(expected[i][2], categories.get(i).getPct());
        }
    }

    @Test
    public void payeeReportInHomeCurrency() {
        ThirdFragmentViewModel viewModel = new ThirdFragmentViewModel();
        // Payees with only income, and the OFF account's t6, are left out; rows come largest
        // first.
        viewModel.queryPayeesData(0, start, end);
        ArrayList<ZCB_PAYEE> payees = viewModel.getPayeesData().getValue();
        assertEquals(2, payees.size());
        // Grocer: 200 + 50 + 40 * 1.08; Market: the split 30
        assertEquals("Grocer", payees.get(0).getZNAME());
        assertEquals(293.2, payees.get(0).getReportAmount(), 1e-9);
        // 293.2 / 323.2 = 90.72% and 30 / 323.2 = 9.28%.
        assertEquals("90.72%", payees.get(0).getPct());
        assertEquals("Market", payees.get(1).getZNAME());
        assertEquals(30, payees.get(1).getReportAmount(), 1e-9);
        assertEquals("9.28%", payees.get(1).getPct());

        // With 1, the top payee is Acme Corp with 300 + 75.
        viewModel.queryPayeesData(1, start, end);
        assertEquals(375, viewModel.getPayeesData().getValue().get(0).getReportAmount(), 1e-9);
    }

    @Test
    public void cashFlowAndBalanceMonths() {
        FourthFragmentViewModel viewModel = new FourthFragmentViewModel();
        // ON start balances in USD: 1000 + 100 * 1.08 = 1108; transfers left out
        viewModel.queryFourthFragmentTransactionsData(start, end);
        ArrayList<AccountTransactionEntity> months = viewModel.getChartData().getValue();
        assertEquals(12, months.size());
        // January: 1108 + 300 - 230 = 1178. February: 1178 + 75 - 93.2 = 1159.8.
        assertMonth(months.get(0), "01/24", 300, 230, 1178);
        assertMonth(months.get(1), "02/24", 75, 93.2, 1159.8);
        // March has no entries, so its row reports no data.
        assertFalse(months.get(2).getHavedata());

        // The second query gives the same January and February, and carries the balance through
        // every later, empty month.
        viewModel.queryTransactionsData(start, end);
        months = viewModel.getChartData().getValue();
        assertMonth(months.get(0), "01/24", 300, 230, 1178);
        assertMonth(months.get(1), "02/24", 75, 93.2, 1159.8);
        for (int i = 2; i < 12; i++) {
            assertEquals(1159.8, months.get(i).getBalance(), 1e-9);
        }
    }

    /**
     * The month label has the form MM/yy. Amounts are compared to within 1e-9.
     */
    private static void assertMonth(AccountTransactionEntity month, String label, double income, double expense, double balance) {
        assertEquals(label, month.getDate());
        assertEquals(income, month.getIncome(), 1e-9);
        assertEquals(expense, month.getExpense(), 1e-9);
        assertEquals(balance, month.getBalance(), 1e-9);
    }
}

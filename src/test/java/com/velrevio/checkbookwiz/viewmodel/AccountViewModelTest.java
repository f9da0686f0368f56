/*
 * Checks AccountViewModel against the standard Fixture data: per-account all and cleared balances,
 * home-currency totals for ON accounts, and the Checking register. The register check covers
 * newest-first order, running balances, transfer fields, the summary amounts and the two-month
 * chart. Each assertion reads a LiveData value right after the query call, so the queries must
 * have set their values by the time they return.
 */
package com.velrevio.checkbookwiz.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.velrevio.checkbookwiz.entity.AccountTransactionEntity;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountViewModelTest {
    private Fixture data;
    private AccountViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        data = new Fixture().standard();
        viewModel = new AccountViewModel();
    }

    @Test
    public void accountBalancesAndHomeCurrencyTotals() {
        viewModel.queryAccountsData(true);
        List<ZCB_ACCOUNT> accounts = viewModel.getAccountsData().getValue();
        // Hidden is listed even though it is OFF; it is only left out of the totals below.
        assertEquals(3, accounts.size());
        for (ZCB_ACCOUNT account : accounts) {
            if (account.getZ_PK() == data.checking) {
                // 1000 - 200 + 300 - 30 - 50 - 100 + 75; cleared leaves out the uncleared 50
                assertEquals(995, account.getAllBalance(), 1e-9);
                assertEquals(1045, account.getClearBalance(), 1e-9);
            } else if (account.getZ_PK() == data.euro) {
                // 100 - 40 + 100 * 0.9 received
                assertEquals(150, account.getAllBalance(), 1e-9);
                assertEquals(190, account.getClearBalance(), 1e-9);
            } else {
                // Hidden: 500 less its cleared 20 Shopping entry.
                assertEquals(480, account.getAllBalance(), 1e-9);
            }
        }
        // ON accounts only, EUR at 1.08: 995 + 150 * 1.08, 1045 + 190 * 1.08
        ArrayList<Double> totals = viewModel.getAccountsTotalData().getValue();
        assertEquals(1157, totals.get(0), 1e-9);
        assertEquals(1250.2, totals.get(1), 1e-9);
    }

    @Test
    public void registerRunsTheBalanceFromTheOldestEntry() {
        // Only Checking's entries appear. t5 and t6 belong to other accounts, and t7 appears
        // because it transfers out of Checking.
        viewModel.queryTransactionsData(data.checking);
        List<ZCB_TRANSACTION> rows = Fixture.rows(viewModel.getTransactionsData().getValue());
        assertEquals(Arrays.asList(data.t8, data.t7, data.t4, data.t3, data.t2, data.t1), Fixture.keys(rows));
        double[] balances = {995, 920, 1020, 1070, 1100, 800};
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(balances[i], rows.get(i).getBalance(), 1e-9);
        }
        // Position 1 in the newest-first list is t7, the transfer.
        ZCB_TRANSACTION transfer = rows.get(1);
        // On the sending side the amount stays 100; only the Euro side applies the 0.9 rate.
        assertEquals(100, transfer.getRateAmount(), 1e-9);
        assertEquals("Checking", transfer.getZFROMACCOUNT());
        assertEquals("Euro", transfer.getZTOACCOUNT());
        // cleared income, uncleared income, cleared spend, uncleared spend, cleared balance
        assertEquals(Arrays.asList(375.0, 0.0, 330.0, 50.0, 1045.0), viewModel.getAmountsData().getValue());
        assertFalse(viewModel.getShowClearTipFlag());

        // The chart has one point per month that has entries. January: income 300, expense 200 +
        // 30, balance 1070. February: income 75, expense 50 + 100, balance 995.
        ArrayList<AccountTransactionEntity> chart = viewModel.getChartData().getValue();
        assertEquals(2, chart.size());
        assertEquals(new AccountTransactionEntity("01/24", 300, 230, 1070, 0, false), chart.get(0));
        assertEquals(new AccountTransactionEntity("02/24", 75, 150, 995, 0, false), chart.get(1));
    }
}

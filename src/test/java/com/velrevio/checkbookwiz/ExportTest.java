/*
 * Robolectric tests that call FilterViewModel directly to build the accounts CSV, the categories
 * HTML and the accounts PDF for the month from JAN_1 to FEB_1. setUp adds a USD account with 100.0
 * and a EUR account with 50.0. It then enters a cleared 30.0 expense and an uncleared 200.0 income
 * on the first account and a cleared €10 expense on the second. Finally it loads accounts,
 * categories and payees for that range, as ExportFilterActivity does before exporting. Every
 * expected figure follows from those entries and the 1.08 rate.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY;
import com.velrevio.checkbookwiz.viewmodel.FilterViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The three export formats, driven through FilterViewModel as ExportFilterActivity drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportTest {
    private static final String FILES = TestDb.APP_DIR + "/files/";
    private static final long JAN_1 = 1704067200000L;   // 2024-01-01 00:00 UTC, in ms
    /**
     * FEB_1 is JAN_1 plus 31 days: 1704067200000 + 31 × 86400000 = 1706745600000.
     */
    private static final long FEB_1 = 1706745600000L;
    private static final long DAY_MS = 86400000L;

    private Application context;
    private FilterViewModel viewModel;
    private int checking;
    private int euro;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestDb.fresh(context); // with the first start's copy of the bundled rates (EUR -> USD is 1.08)
        checking = TestDb.account("Checking", "USD--US Dollar--$", 100.0);
        euro = TestDb.account("Euro", "EUR--Euro--€", 50.0);
        int shop = TestDb.payee("Shop");
        int employer = TestDb.payee("Employer");
        TestDb.entry(0, checking, 30.0, 1, january(10), 2, shop);       // Food: Groceries
        TestDb.entry(1, checking, 200.0, 0, january(15), 11, employer); // Salary, uncleared
        TestDb.entry(0, euro, 10.0, 1, january(20), 5, shop);           // Transportation: Fuel, €10 = $10.80

        viewModel = new FilterViewModel();
        viewModel.queryAccounts();
        viewModel.queryCategorys(JAN_1, FEB_1);
        viewModel.queryPayeeData(JAN_1, FEB_1);
    }

    /** Noon (UTC) of that day of January 2024. */
    private static long january(int day) {
        // Example: day 10 gives JAN_1 + 9 × 86400000 + 43200000, a noon that stays on the same
        // date in any zone less than twelve hours from UTC.
        return JAN_1 + (day - 1) * DAY_MS + DAY_MS / 2;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void accountCsvIsWrittenBeforeTheCallReturns() throws Exception {
        // With these two zero arguments, the call writes files/accounts.csv, which the test reads
        // as soon as the call returns.
        viewModel.getHtmlData(JAN_1, FEB_1, context, 0, 0, new ArrayList<>(Arrays.asList(checking, euro)), "accounts");

        // The first character is dropped before splitting on CRLF, and the limit -1 keeps trailing
        // empty strings, so the line positions stay exact.
        List<String> lines = Arrays.asList(read(FILES + "accounts.csv").substring(1).split("\r\n", -1));
        // summary in dollars: balances 270 + €40 × 1.08, cleared 70 + 43.20
        assertEquals("Summary", lines.get(0));
        assertEquals("Total Balance: $313.20", lines.get(1));
        assertEquals("Cleared Balance: $113.20", lines.get(2));
        assertEquals(",Cleared,Uncleared,Total Amount", lines.get(3));
        assertEquals("Income,$0.00,$200.00,$200.00", lines.get(4));
        assertEquals("Expense,$40.80,$0.00,$40.80", lines.get(5));
        // the account's table, oldest first, with the running balance
        int table = lines.indexOf("Checking");
        // Checking runs 100 - 30 = 70, then + 200 = 270. Only the cleared expense counts toward
        // the 70 cleared, savings are 200 - 30 = 170, and √ marks a cleared row while × marks an
        // uncleared one.
        assertEquals("Total Balance: $270.00", lines.get(table + 1));
        assertEquals("Cleared Balance: $70.00", lines.get(table + 2));
        assertEquals("Cleared Status,Date,Payee/Payer,Category,Type,Amount,Balance,Check,Note", lines.get(table + 3));
        assertEquals("√,\"Jan 10, 2024\",Shop,Food: Groceries,Expense,$30.00,$70.00,,", lines.get(table + 4));
        assertEquals("×,\"Jan 15, 2024\",Employer,Salary,Income,$200.00,$270.00,,", lines.get(table + 5));
        assertEquals("Total Income: $200.00,Total Expense: $30.00,Savings:$170.00", lines.get(table + 6));
        // The euro account's own table stays in euros: 50 - 10 = 40.
        assertTrue(lines.contains("Total Balance: €40.00"));
    }

    @Test
    public void categoryHtmlFileHoldsThePageReturned() throws Exception {
        ArrayList<Integer> selected = new ArrayList<>();
        // Every category the view model loaded is selected.
        for (ZCB_CATEGORY category : viewModel.getFilterZcbCategoryList()) {
            selected.add(category.getZ_PK());
        }
        // The returned page and files/categories.html must be the same string.
        String html = viewModel.getHtmlData(JAN_1, FEB_1, context, 2, 1, selected, "categories");

        assertEquals(html, read(FILES + "categories.html"));
        assertTrue(html.contains("<b>Food: Groceries</b>"));
        assertTrue(html.contains("<td>Total Expense: $30.00</td>"));
        // the euro expense is shown in euros and counted in dollars
        assertTrue(html.contains("<td>€10.00</td>"));
        assertTrue(html.contains("<td>Total Expense: $10.80</td>"));
        assertTrue(html.contains("<td>Total Income: $200.00</td>"));
        // Both expenses are cleared, so the expense row reads 30 + 10.80 = 40.80 cleared and
        // nothing uncleared.
        assertTrue(html.contains("<td>Expense</td><td>$40.80</td><td>$0.00</td><td>$40.80</td>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = ShadowPdfDocument.class)
    public void accountPdfIsDrawnAndWritten() throws Exception {
        viewModel.creatPdf(JAN_1, FEB_1, context, 0, new ArrayList<>(Arrays.asList(checking, euro)), "report");

        // written to files/report.pdf, every page under the title with its number
        assertTrue(ShadowPdfDocument.writtenTo instanceof FileOutputStream);
        assertTrue(new File(FILES + "report.pdf").exists());
        List<List<String>> pages = ShadowPdfDocument.writtenPages;
        for (int i = 0; i < pages.size(); i++) {
            assertEquals(Arrays.asList("Checkbook Wiz", "By LINK LINKS", "Page " + (i + 1)), pages.get(i).subList(0, 3));
        }
        // the same summary as the other formats, then the shares of each account
        List<String> first = pages.get(0);
        int summary = first.indexOf("Summary");
        assertEquals(Arrays.asList("Total Balance: $313.20", "Cleared Balance: $113.20"), first.subList(summary + 1, summary + 3));
        int expense = first.indexOf("Expense by Accounts");
        // The shares of the $40.80 expense are 30 / 40.80 = 73.53% and 10.80 / 40.80 = 26.47%; all
        // income comes from Checking, hence 100.00%.
        assertEquals(Arrays.asList("Checking", "$30.00", "73.53%", "Euro", "$10.80", "26.47%", "Total Expense: $40.80"),
                first.subList(expense + 1, expense + 8));
        int income = first.indexOf("Income by Accounts");
        assertEquals(Arrays.asList("Checking", "$200.00", "100.00%", "Total Income: $200.00"), first.subList(income + 1, income + 5));
        assertTrue(first.containsAll(Arrays.asList("Balance: $270.00", "Cleared Balance: $70.00", "Savings: $170.00")));
    }
}

/*
 * Drives the currency settings screens under Robolectric against a local rate server started once
 * for the class, checking both the UI and the rates stored on disk. Each test gets a fresh
 * database from TestDb, whose home currency starts as USD. rates() reads the stored rates back
 * through ParseCurrencyPList, and rate() and rateIs() look up one pair in them. Choosing a home
 * currency or refreshing starts a fetch off the main thread, so tests wait with Screens.await on
 * rateIs before asserting. served() recomputes the expected value from the server's per-USD
 * figures, so the server must answer with those figures for the assertions to hold.
 */
package com.velrevio.checkbookwiz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList;
import com.velrevio.checkbookwiz.customview.SetItemView;
import com.velrevio.checkbookwiz.entity.ExchangeRate;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.ui.activity.setting.HomeCurrencyActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.exchangerate.EditRateActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.exchangerate.ExchangeRateActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Home currency, the currency picker, the rate list with its refresh, and the rate editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrencyScreensTest {
    /**
     * Currency entries in the same three-part form as the currencyArray items and the stored
     * setting, so they compare directly with getZHOMECURRENCY() and the rate pair fields.
     */
    private static final String USD = "USD--US Dollar--$";
    private static final String EUR = "EUR--Euro--€";
    private static final String JPY = "JPY--Japanese Yen--¥";
    private static Process server;

    private Application context;
    private CheckBookSqliteOpenHelper helper;

    /** The stand-in of the rate service (stubs/rates), and the setting that points the app at it. */
    @BeforeClass
    public static void startRateServer() throws Exception {
        // The script's first line of standard output must be the server URL; readLine below blocks
        // until that line arrives.
        server = new ProcessBuilder("python3", "stubs/rates/rate_server.py", "0").start();
        String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Set before any activity is built, so every fetch in this class goes to this server; a
        // null first line would make setProperty throw and fail the class setup.
        System.setProperty("rates.server", url);
    }

    @AfterClass
    public static void stopRateServer() {
        // The property is JVM-wide, so it is cleared before the process stops so that it does not
        // outlive this class.
        System.clearProperty("rates.server");
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fresh database per test keeps a home currency changed by one test from carrying into
        // the next.
        helper = TestDb.fresh(context);
    }

    private List<ExchangeRate> rates() {
        // Read anew on each call, so it reflects what the app has written so far.
        return new ParseCurrencyPList(context, 0).getExchangeRate();
    }

    private double rate(String from, String to) {
        // Linear scan for the first matching from/to pair; a missing pair throws AssertionError,
        // which rateIs treats as not yet written.
        for (ExchangeRate rate : rates()) {
            if (rate.getExchangeRateFrom().equals(from) && rate.getExchangeRateTo().equals(to)) {
                return rate.getExchangeRate();
            }
        }
        throw new AssertionError(from + " -> " + to);
    }

    /** True once the stored rate has that value (false while the file is still being written). */
    private boolean rateIs(String from, String to, double value) {
        try {
            // Compared within 1e-9 rather than with ==, since the value has gone through division
            // and parsing.
            return Math.abs(rate(from, to) - value) < 1e-9;
        } catch (RuntimeException | AssertionError e) {
            return false;
        }
    }

    /** What the app keeps from the stand-in's answer for base B: 1 / (units of X per B, to 6 places). */
    private static double served(double xPerUsd, double basePerUsd) {
        // The quotient is rounded to six decimals before inverting. For JPY with base EUR: 151.0 /
        // 0.92 = 164.1304347… rounds to 164.130435, so the expected rate is 1 / 164.130435 ≈
        // 0.0060927. With basePerUsd 1.0 it is just 1 / xPerUsd, for example 1 / 0.92 ≈ 1.0869565
        // for EUR to USD.
        return 1 / (Math.round(xPerUsd / basePerUsd * 1e6) / 1e6);
    }

    /** The Exchange Rate screen lists each currency once, with its rate to the home currency. */
    private void assertOneRowPerCurrency(String home) {
        // Built fresh each time, so the list reflects the setting and rates stored at this moment.
        List<ExchangeRate> rows = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get().getRateList();
        // A TreeSet drops duplicates and sorts, so the size check requires exactly one row per
        // distinct currency and the set equality that the same currencies appear.
        Set<String> currencies = new TreeSet<>(Arrays.asList(context.getResources().getStringArray(R.array.currencyArray)));
        assertEquals(currencies.size(), rows.size());
        Set<String> listed = new TreeSet<>();
        for (ExchangeRate row : rows) {
            listed.add(row.getExchangeRateFrom());
            assertEquals(home, row.getExchangeRateTo());
        }
        assertEquals(currencies, listed);
    }

    @Test
    public void choosingTheHomeCurrencyUpdatesTheSettingAndFetchesItsRates() throws Exception {
        // Precondition: the fresh database lists every currency against USD.
        assertOneRowPerCurrency(USD);
        HomeCurrencyActivity activity = Robolectric.buildActivity(HomeCurrencyActivity.class, new Intent()).setup().get();
        // Row 1 of the currency list is EUR, as the assertions below confirm; the choice only
        // takes effect once the dialog's right button confirms it.
        Screens.row(activity.findViewById(R.id.rv_currency), 1).performClick();
        activity.getCustomDialog().getRightTv().performClick();

        // Waiting on the JPY to EUR rate, which only the new fetch can produce, ensures the
        // background rewrite is done before any check.
        Screens.await(() -> rateIs(JPY, EUR, served(151.0, 0.92)));
        assertEquals(EUR, helper.queryZCB_SETTING().getZHOMECURRENCY());
        for (ExchangeRate rate : rates()) {
            assertEquals(EUR, rate.getExchangeRateTo());
        }
        // USD to EUR: 1.0 / 0.92 rounds to 1.086957, whose inverse is about 0.92.
        assertEquals(served(1.0, 0.92), rate(USD, EUR), 1e-6);
        assertEquals(served(151.0, 0.92), rate(JPY, EUR), 1e-9);
        assertOneRowPerCurrency(EUR);

        // Leaving through the title's back area finishes the screen without undoing the confirmed
        // choice.
        activity.findViewById(R.id.titleleft_llayout).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(EUR, helper.queryZCB_SETTING().getZHOMECURRENCY());
    }

    @Test
    public void choosingTheFirstHomeCurrencyAgainPointsTheRatesBackAtIt() throws Exception {
        HomeCurrencyActivity activity = Robolectric.buildActivity(HomeCurrencyActivity.class, new Intent()).setup().get();
        // First switch to EUR and wait for its rates, so the switch back to row 0, USD, starts
        // from a non-USD state.
        Screens.row(activity.findViewById(R.id.rv_currency), 1).performClick();
        activity.getCustomDialog().getRightTv().performClick();
        Screens.await(() -> rateIs(JPY, EUR, served(151.0, 0.92)));

        Screens.row(activity.findViewById(R.id.rv_currency), 0).performClick();
        activity.getCustomDialog().getRightTv().performClick();
        // JPY to USD equals served(151.0, 1.0) = 1 / 151.0 only after the second fetch finishes.
        Screens.await(() -> rateIs(JPY, USD, served(151.0, 1.0)));
        assertEquals(USD, helper.queryZCB_SETTING().getZHOMECURRENCY());
        assertOneRowPerCurrency(USD);
    }

    @Test
    public void thePickerForAnAccountReturnsTheCurrencyAndLeavesTheSetting() {
        // With activityType 1 the screen acts as a picker: the row tap returns at once, with no
        // confirm dialog.
        Intent intent = new Intent().putExtra("activityType", 1).putExtra("index", 3);
        HomeCurrencyActivity activity = Robolectric.buildActivity(HomeCurrencyActivity.class, intent).setup().get();
        Screens.row(activity.findViewById(R.id.rv_currency), 4).performClick();

        assertTrue(activity.isFinishing());
        // The picker finishes with result code 1002, and the caller reads the chosen entry from
        // the defaultCurrency extra.
        assertEquals(1002, shadowOf(activity).getResultCode());
        String[] currencies = context.getResources().getStringArray(R.array.currencyArray);
        assertEquals(currencies[4], shadowOf(activity).getResultIntent().getStringExtra("defaultCurrency"));
        // The home currency setting stays USD, so picking for a caller does not write it.
        assertEquals(USD, helper.queryZCB_SETTING().getZHOMECURRENCY());
    }

    @Test
    public void aRefreshOfTheSelectedRatesRewritesThemFromTheService() throws Exception {
        ExchangeRateActivity activity = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        // The first title icon is clicked before the second; only after both does the screen fetch
        // new rates, as the wait below requires.
        activity.findViewById(R.id.titleright1_iv).performClick();
        activity.findViewById(R.id.titleright_iv).performClick();

        // Waits for EUR to USD to equal 1 / 0.92 ≈ 1.0869565, a value that only the service's
        // answer gives.
        Screens.await(() -> rateIs(EUR, USD, served(0.92, 1.0)));
        assertEquals(served(0.92, 1.0), rate(EUR, USD), 1e-9);
        assertEquals(served(151.0, 1.0), rate(JPY, USD), 1e-9);
        // The home currency's rate to itself stays exactly 1.
        assertEquals(1.0, rate(USD, USD), 1e-9);
    }

    @Test
    public void editingARateWritesItForThatPair() {
        ExchangeRateActivity list = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_currency);
        int position = 0;
        // Walks the list to the EUR to USD row; with no such row, get() runs past the end and
        // throws.
        while (!list.getRateList().get(position).getExchangeRateFrom().equals(EUR)
                || !list.getRateList().get(position).getExchangeRateTo().equals(USD)) {
            position++;
        }
        ((SetItemView) Screens.row(rows, position).findViewById(R.id.sv_set_exchangerate_item)).performClick();
        // Robolectric records the started Intent instead of launching the activity, so the test
        // builds the editor from that Intent.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditRateActivity.class.getName(), edit.getComponent().getClassName());

        EditRateActivity editor = Robolectric.buildActivity(EditRateActivity.class, edit).setup().get();
        EditText amount = editor.findViewById(R.id.et_editrate_tocurrencynum);
        // The field is cleared and then the digits are appended; the stored 1.105 shows that the
        // digits 11050 are read with four decimal places.
        amount.setText("");
        amount.getText().append("11050");
        editor.findViewById(R.id.titleright_llayout).performClick();

        // After a save the editor finishes with 1001, the code that is handed back to the list
        // below.
        assertEquals(1001, shadowOf(editor).getResultCode());
        assertEquals(1.105, rate(EUR, USD), 1e-9);
        // Only the edited pair changes; the home currency's own rate stays 1.
        assertEquals(1.0, rate(USD, USD), 1e-9);

        // Handing the list the editor's result makes it reload, so its rows now equal what is
        // stored.
        shadowOf(list).receiveResult(edit, 1001, null);
        assertEquals(rates(), list.getRateList());
    }
}

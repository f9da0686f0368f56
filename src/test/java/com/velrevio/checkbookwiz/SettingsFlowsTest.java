/*
 * Runs jobs reached from the settings screen the way a user gets there: launcher start, then the
 * home grid's Settings cell. Once per class the app's first run is done and a local rate server
 * process is started, with the first line it prints stored in the rates.server system property; it
 * is removed and the process ended after the class. Each test opens a child screen from a settings
 * row, works it, then backTo() brings settings to the front again and returns the text its row
 * shows. For the currency job the child's result is delivered to settings by hand before the row
 * is read.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList;
import com.velrevio.checkbookwiz.customview.SetItemView;
import com.velrevio.checkbookwiz.entity.ExchangeRate;
import com.velrevio.checkbookwiz.ui.activity.home.MainActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.HomeCurrencyActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.SettingsActivity;
import com.velrevio.checkbookwiz.utils.adutil.AdUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Jobs started from the settings screen, reached from the launcher and the home grid; each screen comes back to settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowsTest {
    private static Process rates;
    /**
     * The controller, not just the activity, is kept so backTo() can drive the settings screen's
     * lifecycle.
     */
    private ActivityController<SettingsActivity> settings;

    @BeforeClass
    public static void firstRunAndRateServer() throws Exception {
        StartApp.firstRun();
        // readLine on the next line blocks until the server prints its first line.
        rates = new ProcessBuilder("python3", "stubs/rates/rate_server.py", "0").start();
        System.setProperty("rates.server", new BufferedReader(new InputStreamReader(rates.getInputStream())).readLine());
    }

    @AfterClass
    public static void stopRateServer() {
        System.clearProperty("rates.server");
        rates.destroy();
    }

    /** The launcher start, then the home grid's Settings cell. */
    @Before
    public void openSettings() throws Exception {
        ReflectionHelpers.setStaticField(AdUtils.class, "clickNum", 0);
        MainActivity main = StartApp.launch();
        GridView grid = main.findViewById(R.id.gv_home);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        // The settings screen is built from the intent the home grid started.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps a settings row and opens the screen it starts (the tap's intent is kept in started). */
    private Intent started;

    private Activity open(int row) throws Exception {
        settings.get().findViewById(row).performClick();
        started = shadowOf(settings.get()).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The screen has closed: settings comes to the front again and the row shows. */
    private String backTo(int row) {
        // Stop, restart and resume are the steps settings takes when a screen above it closes;
        // they make the rows refresh.
        settings.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return ((SetItemView) settings.get().findViewById(row)).getRightTv().getText().toString();
    }

    /**
     * True only when every parsed rate points to the given currency and is nonzero; an empty list
     * yields true.
     */
    private static boolean ratesTo(String currency) {
        for (ExchangeRate rate : new ParseCurrencyPList(RuntimeEnvironment.getApplication(), 0).getExchangeRate()) {
            if (!rate.getExchangeRateTo().equals(currency) || rate.getExchangeRate() == 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aNewHomeCurrencyFetchesItsRatesAndShowsOnTheRow() throws Exception {
        HomeCurrencyActivity currencies = (HomeCurrencyActivity) open(R.id.sv_set_homecurrency);
        RecyclerView list = currencies.findViewById(R.id.rv_currency);
        // Measured and laid out so the list creates the holder at position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The confirm dialog's right button accepts the new currency.
        currencies.getCustomDialog().getRightTv().performClick();
        // Polls up to 200 × 50 ms = 10 s for the rates to arrive, idling the main looper each time
        // so posted results land.
        for (int i = 0; i < 200 && !ratesTo("EUR--Euro--€"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ratesTo("EUR--Euro--€"));
        currencies.findViewById(R.id.titleleft_llayout).performClick();
        // The currency screen's result code and intent reach settings through the kept request
        // intent.
        shadowOf(settings.get()).receiveResult(started, shadowOf(currencies).getResultCode(), shadowOf(currencies).getResultIntent());
        assertEquals("EUR - Euro", backTo(R.id.sv_set_homecurrency));
    }

    @Test
    public void reminderPasscodeAndForecastSetOnTheirScreensShowOnTheirRows() throws Exception {
        Activity reminder = open(R.id.sv_set_reminder);
        ((SwitchButton) reminder.findViewById(R.id.sb_reminder_sb)).toggle(false);
        reminder.findViewById(R.id.llayout_reminder_mon).performClick();
        reminder.findViewById(R.id.titleleft_llayout).performClick();
        assertEquals(settings.get().getString(R.string.ON), backTo(R.id.sv_set_reminder));

        Activity passcode = open(R.id.sv_set_passcode);
        // The lock control is turned on, then key 1 is pressed eight times before Back; the row
        // then reads ON.
        passcode.findViewById(R.id.sc_passcode_lock).performClick();
        for (int i = 0; i < 8; i++) {
            passcode.findViewById(R.id.tv_passcode_key1).performClick();
        }
        passcode.findViewById(R.id.titleleft_llayout).performClick();
        assertEquals(settings.get().getString(R.string.ON), backTo(R.id.sv_set_passcode));

        Activity forecast = open(R.id.sv_default_forecast);
        ((SwitchButton) forecast.findViewById(R.id.sb_forecast)).toggle(false);
        forecast.findViewById(R.id.titleright_llayout).performClick();
        assertTrue(backTo(R.id.sv_default_forecast).startsWith(settings.get().getString(R.string.To) + " "));
    }
}

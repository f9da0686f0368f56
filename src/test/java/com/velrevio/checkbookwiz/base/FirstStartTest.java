/*
 * Checks the real Application's first launch against an empty app folder. StartApp.firstRun wipes
 * the folder once, before Robolectric builds the Application, and the test then polls until the
 * database copy reports done. It confirms the copied settings row, the exchange-rate plist written
 * into the databases folder and the open counter and start time in preferences. It also checks
 * that no service is started on this first run.
 */
package com.velrevio.checkbookwiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.StartApp;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList;
import com.velrevio.checkbookwiz.constant.Constants;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

/** The real Application start on a device where the app has never run. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** Empties the app's folder before Robolectric creates the Application for the test. */
    @BeforeClass
    public static void wipeTheApp() throws IOException {
        StartApp.firstRun();
    }

    @Test
    public void theFirstStartCopiesTheDatabaseAndTheRates() throws Exception {
        // The cast holds because this class, unlike the others here, sets no @Config application,
        // so the manifest's CheckBookApplacation is the one built.
        CheckBookApplacation app = (CheckBookApplacation) RuntimeEnvironment.getApplication();
        // Polls Constants.copyDbFlag up to 500 times with 10 ms sleeps, about five seconds, idling
        // the main looper each round so work posted back to it can run; the assert below fails if
        // the flag never turns true.
        for (int i = 0; i < 500 && !Constants.copyDbFlag; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Constants.copyDbFlag);
        // The home currency is stored as three parts joined by "--", the same shape as "USD--US
        // Dollar--$" on accounts, so splitting must give 3.
        assertEquals(3, CheckBookSqliteOpenHelper.Companion.getInstance().queryZCB_SETTING().getZHOMECURRENCY().split("--").length);
        assertTrue(new File(TestDb.APP_DIR + "/databases/exchangerate.plist").exists());
        // Every currency in the resource array must have a rate in the parsed plist, so the two
        // counts must match.
        int currencies = app.getResources().getStringArray(R.array.currencyArray).length;
        assertEquals(currencies, new ParseCurrencyPList(app, 0).getExchangeRate().size());

        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // A single start leaves openNum at 1 and stamps a positive startTime.
        assertEquals(1, prefs.getInt("openNum", 0));
        assertTrue(prefs.getLong("startTime", 0) > 0);
        // the recurring entries are generated only on later starts
        assertNull(shadowOf(app).getNextStartedService());
    }
}

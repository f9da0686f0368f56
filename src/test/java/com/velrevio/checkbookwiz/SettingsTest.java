/*
 * Drives the settings screen and the screens it opens under Robolectric, then checks either what
 * they stored or which intent they fired. Each test builds its activity with setup() and acts
 * through clicks, raw touch events or switch toggles. It then reads the result back from the
 * settings and account tables through the helper, or takes the intent Robolectric recorded as
 * started. setUp rebuilds the database before every test, so no saved setting carries from one
 * test to the next.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;


import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING;
import com.velrevio.checkbookwiz.ui.activity.setting.FeedbackActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.ReminderActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.SettingsActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.dropbox.DropboxActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.export.ExportFilterActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup.DefaultSetupActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup.MonthStartActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup.PrimaryAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings screen and the screens it opens that no other test covers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {
    /**
     * The Robolectric application, used here for string resources and display metrics in the
     * assertions.
     */
    private Application app;
    /**
     * Helper opened on the database that setUp copies; tests query the settings and account tables
     * through it to see what a screen saved.
     */
    private CheckBookSqliteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // fresh empties the app folders and copies the bundled database first, so every test
        // starts from the same stored settings.
        helper = TestDb.fresh(app);
    }

    /**
     * Takes the next started activity off the shadow's queue and returns its class name, so two
     * calls in a row see two starts in order; with nothing started, getNextStartedActivity gives
     * null and this call fails.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Also consumes the started entry, then unwraps the intent stored under EXTRA_INTENT, which is
     * how a chooser carries the intent it offers; if the start holds no such extra, the result is
     * null.
     */
    private static Intent chosen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackIsMailedWithTheDeviceDetails() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The right title-bar button sends the feedback.
        feedback.findViewById(R.id.titleright_llayout).performClick();
        Intent mail = chosen(feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail body must begin with the localized Model label followed by ": ", so the device
        // details come first.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.Model) + ": "));
    }

    @Test
    public void monthStartIsSavedAsSoonAsADayIsPicked() {
        MonthStartActivity month = Robolectric.buildActivity(MonthStartActivity.class,
                new Intent().putExtra("startdate", 1)).setup().get();
        View wheel = month.findViewById(R.id.dlpv_monthstart_start);
        // Touch height is half the wheel's height plus 64 pixels scaled by scaledDensity, a point
        // below the wheel's centre; with the wheel opened on day 1, the test expects this tap to
        // select day 3. Scaling by density keeps the same offset on any screen qualifier.
        float y = wheel.getHeight() / 2f + 2 * 2 * 16 * app.getResources().getDisplayMetrics().scaledDensity;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap rather than a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // The day is in the settings row before the screen is left, so the save happens on the
        // pick itself.
        assertEquals(3, helper.queryZCB_SETTING().getZMONTHSTARTDATE());
        month.findViewById(R.id.titleleft_llayout).performClick();
        // Leaving through the left title button hands the picked day back under startdate; the
        // default 0 would show if the extra were missing.
        assertEquals(3, shadowOf(month).getResultIntent().getIntExtra("startdate", 0));
    }

    @Test
    public void defaultSetupSavesThePickedPrimaryAccountAndTheSwitches() {
        ZCB_ACCOUNT account = new ZCB_ACCOUNT();
        account.setZNAME("Savings");
        account.setZCURRENCY("USD--US Dollar--$");
        // Inserted before the screen opens, so the primary-account list shows this one account in
        // its first row.
        int zpk = (int) helper.insertZCB_ACCOUNT(account);
        DefaultSetupActivity setup = Robolectric.buildActivity(DefaultSetupActivity.class).setup().get();
        setup.findViewById(R.id.sv_default_account).performClick();
        // The picker is built from the very intent the setup screen started, so it receives the
        // same extras.
        Intent pick = shadowOf(setup).getNextStartedActivity();
        PrimaryAccountActivity accounts = Robolectric.buildActivity(PrimaryAccountActivity.class, pick).setup().get();
        ((RecyclerView) accounts.findViewById(R.id.rv_primary_account)).getChildAt(0).performClick();
        // Feeds the picker's result code and intent back to the setup screen, as the system would
        // on return.
        shadowOf(setup).receiveResult(pick, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        ((SwitchButton) setup.findViewById(R.id.sb_default_chart)).toggle(false);
        // Leaving the screen is what saves the choice and the switch.
        setup.findViewById(R.id.titleleft_llayout).performClick();

        ZCB_SETTING setting = helper.queryZCB_SETTING();
        assertEquals(zpk, setting.getZREL_PRIMARYACCOUNT());
        // The link is checked both ways: the setting points at the account, and the account points
        // back at the setting's Z_PK.
        assertEquals(Integer.valueOf(setting.getZ_PK()), helper.queryZCB_ACCOUNT(zpk).getZREL_SETTING());
        // A single toggle of the chart switch from its start state is expected to store "NO".
        assertEquals("NO", setting.getZATTRIBUTE1());
    }

    @Test
    public void hideReconciledSwitchIsSavedAtOnce() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchButton hide = settings.findViewById(R.id.iv_setting_showclear);
        hide.toggle(false);
        // The stored flag is the inverse of the switch: checked stores 0, unchecked stores 1.
        // Reading isChecked after each toggle keeps the check valid whatever state the switch
        // starts in.
        assertEquals(hide.isChecked() ? 0 : 1, helper.queryZCB_SETTING().getZSHOWCLEARED());
        // The second toggle checks that the write also happens in the other direction.
        hide.toggle(false);
        assertEquals(hide.isChecked() ? 0 : 1, helper.queryZCB_SETTING().getZSHOWCLEARED());
    }

    @Test
    public void rowsOpenTheirScreensAndShareTheApp() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Parallel arrays: the row at index i must open the screen at index i, so reordering one
        // means reordering the other.
        int[] rows = {R.id.sv_set_print, R.id.sv_set_setup, R.id.sv_set_reminder, R.id.sv_set_dropbox, R.id.sv_set_feedback};
        Class<?>[] screens = {ExportFilterActivity.class, DefaultSetupActivity.class, ReminderActivity.class,
                DropboxActivity.class, FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // started() consumes each start, so every round sees only the activity its own click
            // opened.
            assertEquals(screens[i].getName(), started(settings));
        }
        settings.findViewById(R.id.sv_set_tell).performClick();
        // The share row offers its text through a chooser; the text must end with the store
        // details path for this package.
        assertTrue(chosen(settings).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.velrevio.checkbookwiz"));
        settings.findViewById(R.id.sv_set_rate).performClick();
        // The rate row starts the store page directly, not through a chooser, so the data string
        // of the started intent is compared.
        assertEquals("market://details?id=com.velrevio.checkbookwiz", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void unlimitedExportRowShowsTheChancesAndOffersTheVideo() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A freshly copied database is expected to show 5 export chances left.
        assertEquals("5", ((android.widget.TextView) settings.findViewById(R.id.tv_set_exportnum)).getText().toString());
        settings.findViewById(R.id.llayout_set_export).performClick();
        assertTrue(settings.getVideoDialog().isShowing());
    }
}

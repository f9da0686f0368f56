/*
 * Checks the home screen on its own, each test building MainActivity directly over a fresh
 * database. The plain Application in @Config keeps the app's own application class from running,
 * so a test sets up exactly the state it needs (rows from TestDb, settings, preferences, ad flags)
 * before building the activity. Tests cover stepping the day list, clearing, editing, copying and
 * deleting rows, the grid's screens, the ad and upgrade dialogs, the rate prompt, and the help
 * tabs. Intents are checked as they are queued rather than by building the next screen.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velrevio.checkbookwiz.constant.Constants;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING;
import com.velrevio.checkbookwiz.ui.activity.accounts.AddAccountActivity;
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity;
import com.velrevio.checkbookwiz.ui.activity.home.HelpActivity;
import com.velrevio.checkbookwiz.ui.activity.home.MainActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.SettingsActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.SubscribeActivity;
import com.velrevio.checkbookwiz.utils.adutil.AdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's day list and grid, and the help pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTest {
    private Application app;
    /**
     * Database helper for this test; tests edit its settings before building the activity and
     * check transaction rows after taps.
     */
    private CheckBookSqliteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        helper = TestDb.fresh(app);
    }

    /**
     * Creates an account and one transaction dated now, returning the transaction's key; the
     * cleared argument is passed through so a test can start from either state.
     */
    private int addTodaysExpense(int cleared) {
        int account = TestDb.account("Checking", "USD--US Dollar--$", 0);
        return TestDb.entry(0, account, 12.5, cleared, System.currentTimeMillis(), 2, 1);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Adapter count, not child count, so it reads the day's data without needing a layout pass.
     */
    private static int rows(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.srv_home)).getAdapter().getItemCount();
    }

    @Test
    public void dayListStepsByDayAndTheDateGoesBackToToday() {
        addTodaysExpense(0);
        // The entry is written before the activity is built, so the first load already contains
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, rows(main));
        assertEquals(app.getString(R.string.Today), text(main, R.id.tv_home_time));

        // One step back is yesterday, which has no entries, so the empty-day text appears.
        main.findViewById(R.id.iv_home_last).performClick();
        assertEquals(0, rows(main));
        assertTrue(text(main, R.id.tv_home_nodata).startsWith("No transaction on "));
        // Two steps forward from yesterday land on tomorrow, which is also empty.
        main.findViewById(R.id.iv_home_next).performClick();
        main.findViewById(R.id.iv_home_next).performClick();
        assertEquals(0, rows(main));
        // Tapping the date label jumps back to today.
        main.findViewById(R.id.tv_home_time).performClick();
        assertEquals(1, rows(main));
        assertEquals(app.getString(R.string.Today), text(main, R.id.tv_home_time));

        main.findViewById(R.id.titleright_iv).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        // Hands main a result for its calendar request: code 1001 with a selectTime three days
        // back (3 × 86,400,000 ms), on which there are no entries.
        shadowOf(main).receiveResult(calendar, 1001, new Intent().putExtra("selectTime", System.currentTimeMillis() - 3 * 86400000L));
        assertEquals(0, rows(main));
    }

    @Test
    public void clearingARowHidesItWithTheReconciledTip() {
        addTodaysExpense(0);
        ZCB_SETTING setting = helper.queryZCB_SETTING();
        // Hiding cleared rows is set in the stored settings before the activity reads them at
        // creation.
        setting.setZSHOWCLEARED(0);
        helper.updateZCB_SETTING(setting);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.srv_home);
        // The row has a layout here because setup() attached the activity's window.
        list.getChildAt(0).findViewById(R.id.llayout_transactionitem_clear).performClick();

        assertEquals(1, (int) helper.queryZCB_TRANSACTIONList(null, null).get(0).getZISCLEARED());
        assertEquals(0, rows(main));
        // With the only row hidden, the reconciled tip shows in its place.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home_showcleared).getVisibility());
    }

    @Test
    public void rowOpensForEditingAndSwipeCopiesAndDeletes() {
        int zpk = addTodaysExpense(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.srv_home);
        // Tapping a row starts the add-transaction screen for editing, carrying the row's key as
        // the zpk extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(zpk, open.getIntExtra("zpk", 0));

        // The swipe library's right-side menu: its first child copies, its second deletes.
        ViewGroup menu = list.getChildAt(0).findViewById(com.yanzhenjie.recyclerview.x.R.id.swipe_right);
        menu.getChildAt(0).performClick();
        // The edit intent was already popped above, so this reads the copy start, flagged by
        // copyFlag.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("copyFlag", false));
        menu.getChildAt(1).performClick();
        // Delete removes the row from the database and from the list.
        assertTrue(helper.queryZCB_TRANSACTIONList(null, null).isEmpty());
        assertEquals(0, rows(main));
    }

    @Test
    public void gridOpensScreensAndAddEntryFirstAsksForAnAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gv_home);
        // Grid position 5 starts settings; the clicked view and its id are taken from the same
        // index.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Position 0 is Add Entry; with no account it shows the error dialog, and the dialog's
        // enter button starts add-account.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(main.getErrorDialog().isShowing());
        main.getErrorDialog().getEnterTv().performClick();
        assertEquals(AddAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyThirdTapShowsAnAdAndThenTheUpgradeOffer() {
        // Ads are switched on and the tap counter is reset, so the count starts from zero in this
        // test.
        Constants.showInterstitialAd = true;
        ReflectionHelpers.setStaticField(AdUtils.class, "clickNum", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling first lets startup work posted by the activity finish before the taps are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        View help = main.findViewById(R.id.titleleft_llayout);
        help.performClick();
        help.performClick();
        // Two taps open no dialog; the third one does.
        assertEquals(null, ShadowDialog.getLatestDialog());
        help.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // After the ad dialog closes, idling lets the upgrade dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCustomDialog().isShowing());
        main.getCustomDialog().getRightTv().performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        // The upgrade button may start more than one activity, so queued intents are skipped until
        // the subscribe screen; if it never appears the queue empties and the loop throws.
        while (!SubscribeActivity.class.getName().equals(offer.getComponent().getClassName())) {
            offer = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("Reward_AdTime", offer.getStringExtra("reWardName"));
    }

    @Test
    public void theRatePromptOpensTheStorePage() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Eleven opens and a start six days ago are stored before creation, which is enough for
        // the rate prompt to show on start.
        prefs.edit().putInt("openNum", 11).putLong("startTime", System.currentTimeMillis() - 6 * 86400000L).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rate_rate).performClick();
        assertEquals("market://details?id=com.velrevio.checkbookwiz", shadowOf(main).getNextStartedActivity().getDataString());
        // Tapping rate also records isRate, so the prompt does not come back.
        assertTrue(prefs.getBoolean("isRate", false));
    }

    @Test
    public void helpShowsTheGuideTab() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.tv_help_guide).performClick();
        // The guide tab is page 1 of the help pager.
        assertEquals(1, ((ViewPager2) help.findViewById(R.id.vp_help_info)).getCurrentItem());
    }
}

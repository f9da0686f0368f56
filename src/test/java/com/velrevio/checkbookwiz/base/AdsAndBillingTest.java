/*
 * Drives the subscription and reward screen under Robolectric to check the rewarded-video and
 * billing paths. Each test starts from a freshly seeded database and reads the app's private
 * shared preferences. It then opens SubscribeActivity in one of two ways: with a reWardName extra,
 * which picks export-chances or ad-free-time mode, or with no extra for the purchase path. Rewards
 * are checked through the activity's export count, the reward time keys in preferences and the ad
 * flags. Billing is checked through the toast the purchase click ends in.
 */
package com.velrevio.checkbookwiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.constant.Constants;
import com.velrevio.checkbookwiz.ui.activity.setting.SubscribeActivity;
import com.velrevio.checkbookwiz.utils.SystemUtil;
import com.velrevio.checkbookwiz.utils.adutil.AdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsAndBillingTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Resets the database through TestDb before each test, so every case starts from the same
        // seeded data.
        TestDb.fresh(app);
    }

    /**
     * Builds SubscribeActivity through create, start and resume, with the reward mode named in the
     * reWardName extra; the tests pass Reward_ExportChances or Reward_AdTime.
     */
    private SubscribeActivity rewardScreen(String reWardName) {
        Intent intent = new Intent(app, SubscribeActivity.class).putExtra("reWardName", reWardName);
        return Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    }

    @Test
    public void exportChancesCountDownAndAWatchedVideoAddsFive() {
        SubscribeActivity activity = rewardScreen("Reward_ExportChances");
        // A fresh start shows 5 export chances, and the tip text formats that same count into its
        // string.
        assertEquals(5, activity.getExportNum());
        assertEquals(app.getString(R.string.exportchancesleftpleasetaptheWATCHVIDEObuttontogetmoreexportchancesforfree, 5),
                ((TextView) activity.findViewById(R.id.tv_activity_subscribe_watchtips)).getText().toString());

        // with 5 or fewer left, using one plays the loaded rewarded video, which pays 5 more
        activity.useExportChances();
        // Traced: 5 left, one used leaves 4, and the video pays 5, so 4 + 5 = 9.
        assertEquals(9, activity.getExportNum());
        activity.useExportChances();
        // At 9 the count is above five, so this use only decrements it, to 8.
        assertEquals(8, activity.getExportNum());

        // the ad and the congratulations are closed; the next ad loads
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Idling the main looper after the dismissals runs whatever they posted, so the reload is
        // done before the watch button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cv_activity_subscribe_watch).performClick();
        // A manual watch adds 5 to the 8 left, giving 13.
        assertEquals(13, activity.getExportNum());
    }

    @Test
    public void aWatchedVideoRemovesAdsFor48Hours() {
        SubscribeActivity activity = rewardScreen("Reward_AdTime");
        // An AdUtils built on the activity reports the ad-free state; before any reward, getADFlag
        // is false.
        AdUtils adUtils = new AdUtils(activity, activity);
        assertFalse(adUtils.getADFlag());

        // Taken before the click so the stored end time can be bracketed between this moment and
        // now, each plus 48 hours (172,800,000 ms).
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.cv_activity_subscribe_watch).performClick();
        long end = prefs.getLong(Constants.Reward_Time, 0);
        assertTrue(end >= before + 48 * 3600_000L && end <= System.currentTimeMillis() + 48 * 3600_000L);
        // The start time must be exactly the end minus 48 hours, so both keys come from one clock
        // reading.
        assertEquals(end - 48 * 3600_000L, prefs.getLong(Constants.Reward_StartTime, 0));
        // After the reward, the static Constants.Have_AdFlag is false while adUtils.getADFlag()
        // has turned true.
        assertFalse(Constants.Have_AdFlag);
        assertTrue(adUtils.getADFlag());
    }

    @Test
    public void billingAnswersUnpaid() {
        // Built without a reWardName extra, unlike the two reward tests.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        activity.findViewById(R.id.cv_activity_subscribe_sub).performClick();
        // The subscribe click must end in the connection-error toast, and neither SKU_SUBS nor
        // SKU_AD is recorded afterwards.
        assertEquals(app.getString(R.string.CannotconnecttointernetpleasechecksettingsforcellulardataorWiFi), ShadowToast.getTextOfLatestToast());
        assertFalse(SystemUtil.getADFlag(Constants.SKU_SUBS, app));
        assertFalse(SystemUtil.getADFlag(Constants.SKU_AD, app));
    }
}

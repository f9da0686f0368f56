/*
 * Drives the passcode settings, the unlock screen and the fingerprint lock through their real
 * views. Codes are entered by clicking digit keys. A return after some absence is simulated in
 * four steps: a launcher is put on top of the task list, the activity is stopped, the saved
 * stopTime is moved back, and the activity is restarted. The first test sets a code with a
 * one-minute auto-lock and checks that 30 s away does not lock while 61 s does. It then checks
 * that the unlock screen rejects a wrong code and ignores back. The second test scripts
 * Robolectric's fingerprint manager.
 */
package com.velrevio.checkbookwiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.ui.activity.setting.passcode.FingerprintActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.passcode.PassCodeActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.passcode.UnLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PassCodeLockTest {
    /**
     * Indexed by digit, so KEYS[d] is the view id of key d.
     */
    private static final int[] KEYS = {R.id.tv_passcode_key0, R.id.tv_passcode_key1, R.id.tv_passcode_key2,
            R.id.tv_passcode_key3, R.id.tv_passcode_key4, R.id.tv_passcode_key5, R.id.tv_passcode_key6,
            R.id.tv_passcode_key7, R.id.tv_passcode_key8, R.id.tv_passcode_key9};

    private static void type(Activity activity, String code) {
        for (char c : code.toCharArray()) {
            // c - '0' turns a digit character into its index, so codes must hold only the digits 0
            // to 9.
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Another app comes to the front and this screen stops; it came back seconds later. */
    private static void leaveApp(Context context, ActivityController<?> controller, int seconds) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // The running-task list is replaced by one task whose top activity is a launcher, not this
        // app, before the screen stops.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        controller.pause().stop();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Moving stopTime back by the given seconds makes the absence look that long on resume.
        // With 61 s against the 60,000 ms lock time the lock fires; with 30 s it does not. commit
        // writes synchronously, so the value is in place before the restart.
        prefs.edit().putLong("stopTime", prefs.getLong("stopTime", 0) - seconds * 1000L).commit();
        controller.restart().resume();
    }

    @Test
    public void theLockComesPastTheDelayAndOnlyTheRightCodeOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        ActivityController<PassCodeActivity> controller = Robolectric.buildActivity(PassCodeActivity.class).setup();
        PassCodeActivity settings = controller.get();

        settings.findViewById(R.id.sc_passcode_lock).performClick();
        type(settings, "1234");
        // A second entry that does not match the first shows the mismatch tip and leaves zAutolock
        // at 0.
        type(settings, "1243");
        assertEquals(app.getString(R.string.PasscodesdidnotmatchTryagain), ((TextView) settings.findViewById(R.id.tv_passcode_tips)).getText().toString());
        assertEquals(0, prefs.getInt("zAutolock", 0));
        type(settings, "1234");
        // A matching pair turns the lock on; the one-minute option then stores zAutolock 1 and
        // lockTime 60,000 ms.
        type(settings, "1234");
        settings.findViewById(R.id.rb_passcode_1minute).performClick();
        assertEquals(1, prefs.getInt("zAutolock", 0));
        assertEquals(60_000L, prefs.getLong("lockTime", 0));

        leaveApp(app, controller, 30);
        // 30 seconds is under the 60,000 ms lock time, so nothing is started.
        assertNull(shadowOf(settings).getNextStartedActivity());

        leaveApp(app, controller, 61);
        Intent lock = shadowOf(settings).getNextStartedActivity();
        assertEquals(UnLockActivity.class.getName(), lock.getComponent().getClassName());

        // The unlock screen is built from the exact intent the settings screen started.
        UnLockActivity unLock = Robolectric.buildActivity(UnLockActivity.class, lock).setup().get();
        type(unLock, "4321");
        assertEquals(app.getString(R.string.WrongpasscodeTryagain), ((TextView) unLock.findViewById(R.id.tv_passcode_tips)).getText().toString());
        // Back does not close the lock; the screen stays open until the right code is typed.
        unLock.onBackPressed();
        assertFalse(unLock.isFinishing());
        type(unLock, "1234");
        assertTrue(unLock.isFinishing());
    }

    @Test
    public void aRecognisedFingerprintOpensTheLock() {
        // Hardware and one enrolled fingerprint are set before the activity is built, so its setup
        // sees a device that can authenticate.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        FingerprintActivity lock = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        // A failed attempt keeps the screen open with the not-recognised tip; only the success
        // afterwards finishes it.
        fingerprints.authenticationFails();
        assertEquals(lock.getString(R.string.FingerprintnotrecognizedTryagain),
                ((TextView) lock.findViewById(R.id.tv_fingerprint_tips)).getText().toString());
        assertFalse(lock.isFinishing());
        fingerprints.authenticationSucceeds();
        assertTrue(lock.isFinishing());
    }
}

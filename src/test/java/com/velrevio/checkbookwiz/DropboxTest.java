/*
 * Robolectric tests that back up to Dropbox and restore from it through DropboxActivity and
 * DropboxFileActivity, with a DropboxServer serving a temporary folder. setUp points the client at
 * that server through the dropbox.server system property and clears the cached client and
 * AuthActivity.result, so a sign-in from an earlier test cannot carry over; tearDown stops the
 * server. Each test signs in through linked and then drives the screens by clicks. It hands
 * activity results back by hand, because Robolectric does not deliver them between screens.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.android.AuthActivity;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.stubs.dropbox.DropboxServer;
import com.velrevio.checkbookwiz.stubs.dropbox.SignInPage;
import com.velrevio.checkbookwiz.ui.activity.setting.dropbox.DropboxActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.dropbox.DropboxFileActivity;
import com.velrevio.checkbookwiz.utils.DropboxUtil.DropboxClientFactory;
import com.velrevio.checkbookwiz.utils.fileutil.ZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Dropbox backup and restore against the stand-in Dropbox server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DropboxTest {
    private Application app;
    private File folder;
    private DropboxServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDb.fresh(app);
        folder = Files.createTempDirectory("dropbox").toFile();
        server = new DropboxServer(folder, 0);
        System.setProperty("dropbox.server", server.getUrl());
        DropboxClientFactory.clearClient();
        AuthActivity.result = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 20 ms sleeps, about 20 seconds in all, and idles the main
        // looper on each pass so that callbacks posted by background work can run; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen, which signs in through the SDK's AuthActivity and the stand-in page. */
    private DropboxActivity linked() {
        // Sign-in runs as a chain: DropboxActivity starts AuthActivity, which starts SignInPage.
        // The intent the page starts is handed back to AuthActivity as a new intent. Pausing and
        // resuming the screen then lets it take up the result, which must leave access-token in
        // the dropbox-sample preferences.
        ActivityController<DropboxActivity> screen = Robolectric.buildActivity(DropboxActivity.class).setup();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SignInPage page = Robolectric.buildActivity(SignInPage.class,
                shadowOf(auth.get()).getNextStartedActivity()).setup().get();
        auth.newIntent(shadowOf(page).getNextStartedActivity());
        screen.pause().resume();
        assertTrue(app.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE).contains("access-token"));
        return screen.get();
    }

    /** The backup list of one Dropbox folder, once it has loaded. */
    private static DropboxFileActivity listed(Intent folder) throws Exception {
        // The list fills asynchronously, so this waits until the RecyclerView shows at least one
        // row.
        DropboxFileActivity files = Robolectric.buildActivity(DropboxFileActivity.class, folder).setup().get();
        RecyclerView list = files.findViewById(R.id.rv_dropfile);
        waitFor(() -> list.getChildCount() > 0);
        return files;
    }

    /** Taps the first row of the list and confirms (for a file). */
    private static void tapFirst(DropboxFileActivity files, boolean confirm) {
        ((RecyclerView) files.findViewById(R.id.rv_dropfile)).getChildAt(0).performClick();
        // A file row opens a confirm dialog whose right button confirms; a folder row opens
        // another DropboxFileActivity instead, so folders are tapped with confirm false.
        if (confirm) {
            files.getCustomDialog().getRightTv().performClick();
        }
    }

    /** Restore: picks the newest backup on the file screen, confirms, and hands it back. */
    private void restoreNewest(DropboxActivity dropbox) throws Exception {
        // The first row is taken as the newest backup, and the file screen's result intent goes
        // back to DropboxActivity with result code 1001.
        dropbox.findViewById(R.id.cv_dropbox_restore).performClick();
        Intent pick = shadowOf(dropbox).getNextStartedActivity();
        DropboxFileActivity files = listed(pick);
        tapFirst(files, true);
        shadowOf(dropbox).receiveResult(pick, 1001, shadowOf(files).getResultIntent());
    }

    private ArrayList<String> accountNames() {
        ArrayList<String> names = new ArrayList<>();
        // Reads through the shared helper instance that the activities use, so the names show what
        // a restore left in the database.
        for (ZCB_ACCOUNT account : CheckBookSqliteOpenHelper.Companion.getInstance().queryZCB_ACCOUNTList()) {
            names.add(account.getZNAME());
        }
        return names;
    }

    private void addAccount(String name) {
        ZCB_ACCOUNT account = new ZCB_ACCOUNT();
        account.setZNAME(name);
        account.setZCURRENCY("USD--US Dollar--$");
        CheckBookSqliteOpenHelper.Companion.getInstance().insertZCB_ACCOUNT(account);
    }

    @Test
    public void backupThenRestoreBringsTheDataBack() throws Exception {
        addAccount("Checking");
        DropboxActivity dropbox = linked();
        dropbox.findViewById(R.id.cv_dropbox_back).performClick();
        // A backup ends with the dialog titled Success and leaves Checkbook_Wiz_Android.zip in the
        // served folder.
        waitFor(() -> dropbox.getErrorDialog().isShowing());
        assertEquals(app.getString(R.string.Success), dropbox.getErrorDialog().getTitleTv().getText().toString());
        assertTrue(new File(folder, "Checkbook_Wiz_Android.zip").length() > 0);
        dropbox.getErrorDialog().disMiss();

        // Between backup and restore, Checking is removed and Savings is added, so getting exactly
        // [Checking] back shows that the restore replaced the database rather than merging into
        // it.
        CheckBookSqliteOpenHelper.Companion.getInstance().deleteZCB_ACCOUNT(
                CheckBookSqliteOpenHelper.Companion.getInstance().queryZCB_ACCOUNTList().get(0).getZ_PK());
        addAccount("Savings");
        restoreNewest(dropbox);
        waitFor(() -> dropbox.getErrorDialog().isShowing());
        assertEquals(app.getString(R.string.RestoreComplete), dropbox.getErrorDialog().getTitleTv().getText().toString());
        assertEquals("[Checking]", accountNames().toString());
    }

    @Test
    public void backupWithAnotherSchemaInAFolderIsRefusedThenSignOut() throws Exception {
        File other = Files.createTempDirectory("other").toFile();
        // A database whose ZCB_ACCOUNT table has only two columns is zipped to
        // Archive/Old_Backup.zip. That archive is the only thing in the served folder, so the
        // first row of the root list is the Archive folder.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(other, "Checkbook_Wiz.sqlite"), null);
        db.execSQL("CREATE TABLE ZCB_ACCOUNT (Z_PK INTEGER PRIMARY KEY, ZNAME VARCHAR)");
        db.close();
        new File(folder, "Archive").mkdirs();
        ZipUtils.ZipFolder(other.getPath(), new File(folder, "Archive/Old_Backup.zip").getPath());
        addAccount("Checking");

        DropboxActivity dropbox = linked();
        dropbox.findViewById(R.id.cv_dropbox_restore).performClick();
        Intent pick = shadowOf(dropbox).getNextStartedActivity();
        DropboxFileActivity root = listed(pick);
        tapFirst(root, false);
        // Results travel back one screen at a time: the archive list's result goes to the root
        // list, then the root list's result goes to DropboxActivity.
        Intent archive = shadowOf(root).getNextStartedActivity();
        DropboxFileActivity inArchive = listed(archive);
        tapFirst(inArchive, true);
        shadowOf(root).receiveResult(archive, 1001, shadowOf(inArchive).getResultIntent());
        shadowOf(dropbox).receiveResult(pick, 1001, shadowOf(root).getResultIntent());

        waitFor(() -> dropbox.getErrorDialog().isShowing());
        // The mismatched schema cancels the restore, the existing accounts stay, and nothing is
        // left in the files folder.
        assertEquals(app.getString(R.string.RestoreCancelled), dropbox.getErrorDialog().getTitleTv().getText().toString());
        assertEquals("[Checking]", accountNames().toString());
        assertEquals(0, new File(TestDb.APP_DIR + "/files").list().length);

        // Signing out removes the token and hides the sign-out button.
        dropbox.findViewById(R.id.cv_dropbox_signout).performClick();
        assertFalse(app.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE).contains("access-token"));
        assertEquals(View.GONE, dropbox.findViewById(R.id.cv_dropbox_signout).getVisibility());
    }
}

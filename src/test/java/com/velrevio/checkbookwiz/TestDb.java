package com.velrevio.checkbookwiz;

import android.content.Context;

import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Test helper: a fresh first run, with the bundled database copied as the app copies it. */
public final class TestDb {
    public static final String APP_DIR = "/data/data/com.velrevio.checkbookwiz";
    public static final String DB = APP_DIR + "/databases/Checkbook_Wiz.sqlite";

    private TestDb() {
    }

    /** Closes the helper and removes the app's folder, as before a first start. */
    public static void wipe() {
        CheckBookSqliteOpenHelper helper = CheckBookSqliteOpenHelper.Companion.getInstance();
        if (new File(DB).exists()) {
            helper.closeDb();
        }
        FileUtils.deleteDirectory(APP_DIR + "/databases");
        FileUtils.deleteDirectory(APP_DIR + "/files");
        new File(APP_DIR + "/databases").mkdirs();
        new File(APP_DIR + "/files").mkdirs();
    }

    /** Copies the bundled database and returns a helper opened on it. */
    public static CheckBookSqliteOpenHelper fresh(Context context) throws Exception {
        // Lets a copy that the Application started at its own start finish first.
        idle(100);
        wipe();
        final boolean[] done = {false};
        FileUtils.getInstance(context).copyAssetsToSD("Checkbook_Wiz.sqlite", DB)
                .setFileOperateCallback(new FileUtils.FileOperateCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onFailed(String error) {
                        throw new AssertionError(error);
                    }
                });
        for (int i = 0; i < 500 && !done[0]; i++) {
            idle(10);
        }
        CheckBookSqliteOpenHelper helper = CheckBookSqliteOpenHelper.Companion.getInstance();
        helper.updateDatabase();
        return helper;
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }
}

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
        wipe();
        FileUtils.getInstance(context).copyAssetsToSD("Checkbook_Wiz.sqlite", DB);
        for (int i = 0; i < 200 && new File(DB).length() == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        CheckBookSqliteOpenHelper helper = CheckBookSqliteOpenHelper.Companion.getInstance();
        helper.updateDatabase();
        return helper;
    }
}

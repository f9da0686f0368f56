/*
 * Shared setup for the Robolectric tests. fresh resets the app's data folders, copies the bundled
 * database asset, runs the helper's update on it and writes the exchange-rate file. The remaining
 * methods add accounts, payees and transactions through the same singleton helper. Each test must
 * call fresh first, since the row helpers use getInstance and expect the copied database. All
 * paths sit under the fixed package folder in APP_DIR.
 */
package com.velrevio.checkbookwiz;

import android.content.Context;

import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.utils.dateutil.StorageTime;
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Test helper: a fresh first run, with the bundled database and rates copied as the app copies
 * them, and rows written through the database helper.
 */
public final class TestDb {
    public static final String APP_DIR = "/data/data/com.velrevio.checkbookwiz";
    public static final String DB = APP_DIR + "/databases/Checkbook_Wiz.sqlite";

    private TestDb() {
    }

    /** Closes the helper and removes the app's folder, as before a first start. */
    public static void wipe() {
        CheckBookSqliteOpenHelper helper = CheckBookSqliteOpenHelper.Companion.getInstance();
        // The helper is closed only when the database file exists, so the folder is not deleted
        // under an open connection.
        if (new File(DB).exists()) {
            helper.closeDb();
        }
        FileUtils.deleteDirectory(APP_DIR + "/databases");
        FileUtils.deleteDirectory(APP_DIR + "/files");
        // Both folders are recreated empty, so the copy and later file writes find their parent
        // folders.
        new File(APP_DIR + "/databases").mkdirs();
        new File(APP_DIR + "/files").mkdirs();
    }

    /** Copies the bundled database and rates (EUR to USD is 1.08) and returns a helper opened on it. */
    public static CheckBookSqliteOpenHelper fresh(Context context) throws Exception {
        // Lets a copy that the Application started at its own start finish first.
        idle(100);
        wipe();
        // An array, so the anonymous callback can set the flag.
        final boolean[] done = {false};
        FileUtils.getInstance(context).copyAssetsToSD("Checkbook_Wiz.sqlite", DB)
                .setFileOperateCallback(new FileUtils.FileOperateCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onFailed(String error) {
                        // A failed copy fails the calling test at once.
                        throw new AssertionError(error);
                    }
                });
        // Waits up to 500 rounds of 10 ms plus a main-looper idle, about 5 s, and stops as soon as
        // onSuccess sets the flag.
        for (int i = 0; i < 500 && !done[0]; i++) {
            idle(10);
        }
        CheckBookSqliteOpenHelper helper = CheckBookSqliteOpenHelper.Companion.getInstance();
        // Runs after the copy, so it works on the copied file.
        helper.updateDatabase();
        ParseCurrencyPList assets = new ParseCurrencyPList(context, 1);
        // Writes the rates file from the exchange rates read out of the assets.
        assets.creatExchangeRatePlist(assets.getExchangeRate());
        return helper;
    }

    /** A shown account, with the default icon and the one setting row, as the app adds one. */
    public static int account(String name, String currency, double start) {
        ZCB_ACCOUNT account = new ZCB_ACCOUNT();
        account.setZNAME(name);
        account.setZCURRENCY(currency);
        account.setZSTARTBALANCE(start);
        account.setZATTRIBUTE0("ON");
        account.setZICON("icon_0");
        account.setZREL_SETTING(1);
        // The insert's long row id is narrowed to int, the key type the tests compare against.
        return (int) CheckBookSqliteOpenHelper.Companion.getInstance().insertZCB_ACCOUNT(account);
    }

    public static int payee(String name) {
        ZCB_PAYEE payee = new ZCB_PAYEE();
        payee.setZNAME(name);
        return (int) CheckBookSqliteOpenHelper.Companion.getInstance().insertZCB_PAYEE(payee);
    }

    /** A transaction of that type (0 expense, 1 income, 2 transfer), not split, not recurring. */
    public static ZCB_TRANSACTION transaction(int type, double amount, int cleared, long millis) {
        ZCB_TRANSACTION t = new ZCB_TRANSACTION();
        t.setZTYPE(type);
        t.setZAMOUNT(amount);
        t.setZISCLEARED(cleared);
        t.setZISSPLIT(0);
        t.setZISRECURRING(0);
        // The date is stored through StorageTime.getSaveTime, not as raw milliseconds.
        t.setZDATE(StorageTime.getSaveTime(millis));
        return t;
    }

    /** An expense (type 0) or income (type 1) in one category. */
    public static int entry(int type, int account, double amount, int cleared, long millis, int category, int payee) {
        ZCB_TRANSACTION t = transaction(type, amount, cleared, millis);
        t.setZREL_CATEGORY(category);
        t.setZREL_PAYEE(payee);
        // Category and payee are set for every type, but only type 0 goes into the expense-account
        // column; any other type is written to the income-account column.
        if (type == 0) t.setZREL_EXPENSEACCOUNT(account);
        else t.setZREL_INCOMEACCOUNT(account);
        return (int) CheckBookSqliteOpenHelper.Companion.getInstance().insertZCB_TRANSACTION(t);
    }

    private static void idle(long millis) throws InterruptedException {
        // The real sleep lets background threads run, then the main looper runs whatever they
        // posted.
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }
}

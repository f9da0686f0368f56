/*
 * Creates a fresh database in its constructor and, through standard(), writes the dataset
 * described in the class comment. It stores every key it creates in its fields so tests can
 * compare against them. The constructor must run first, because TestDb's static writes and the
 * helper both target the database it creates. Static helpers build noon timestamps and strip ad
 * placeholder rows from view-model lists.
 */
package com.velrevio.checkbookwiz.viewmodel;

import android.app.Application;

import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Test data written through the helper on a fresh database (TestDb). Home currency USD; EUR to
 * USD is 1.08.
 *
 * <pre>
 * Checking USD start 1000 ON, Euro EUR start 100 ON, Hidden USD start 500 OFF
 * t1 2024-01-05 expense 200 Checking  cleared   Groceries   Grocer    note "weekly shop"
 * t2 2024-01-10 income  300 Checking  cleared   Salary      Acme Corp check "1001"
 * t3 2024-01-20 expense  30 Checking  cleared   split Groceries 10 + Shopping 20, Market
 * t4 2024-02-03 expense  50 Checking  uncleared Fuel        Grocer
 * t5 2024-02-12 expense  40 Euro      uncleared Restaurants Grocer
 * t6 2024-02-12 expense  20 Hidden    cleared   Shopping    Grocer
 * t7 2024-02-20 transfer 100 Checking to Euro at 0.9, cleared
 * t8 2024-02-25 income   75 Checking  cleared   Bonus       Acme Corp
 * </pre>
 */
final class Fixture {
    /**
     * Category keys shared with TestDb.entry and the split lines. The tests read them as
     * Groceries, Restaurants, Fuel, Shopping, Salary and Bonus.
     */
    static final int GROCERIES = 2, RESTAURANTS = 3, FUEL = 5, SHOPPING = 8, SALARY = 11, BONUS = 12;

    /**
     * Field initializers run before the constructor body, so context is already set when
     * TestDb.fresh receives it.
     */
    final Application context = RuntimeEnvironment.getApplication();
    final CheckBookSqliteOpenHelper helper;
    /**
     * Keys returned by the inserts. They stay 0 until standard() runs.
     */
    int checking, euro, hidden, grocer, acme, market;
    int t1, t2, t3, t4, t5, t6, t7, t8;

    Fixture() throws Exception {
        helper = TestDb.fresh(context);
    }

    Fixture standard() {
        // Currency strings have the form code--name--symbol. The symbol is what the list view
        // models report as the amount unit.
        checking = TestDb.account("Checking", "USD--US Dollar--$", 1000);
        euro = TestDb.account("Euro", "EUR--Euro--€", 100);
        hidden = TestDb.account("Hidden", "USD--US Dollar--$", 500);
        // An account cannot be created as OFF here, so the row is read back, marked OFF in
        // ZATTRIBUTE0 and written back. Tests expect OFF accounts to be left out of totals and
        // reports.
        ZCB_ACCOUNT off = helper.queryZCB_ACCOUNT(hidden);
        off.setZATTRIBUTE0("OFF");
        helper.updateZCB_ACCOUNT(off);
        grocer = TestDb.payee("Grocer");
        acme = TestDb.payee("Acme Corp");
        market = TestDb.payee("Market");
        t1 = TestDb.entry(0, checking, 200, 1, day(2024, 1, 5), GROCERIES, grocer);
        // TestDb.entry takes no note or check number, so both are set by reading the row, changing
        // it and updating it.
        ZCB_TRANSACTION note = helper.queryZCB_TRANSACTION(t1);
        note.setZNOTE("weekly shop");
        helper.updateZCB_TRANSACTION(note);
        t2 = TestDb.entry(1, checking, 300, 1, day(2024, 1, 10), SALARY, acme);
        ZCB_TRANSACTION check = helper.queryZCB_TRANSACTION(t2);
        check.setZCHECKNUMBER("1001");
        helper.updateZCB_TRANSACTION(check);
        t3 = split(checking, day(2024, 1, 20), market, GROCERIES, 10, SHOPPING, 20);
        t4 = TestDb.entry(0, checking, 50, 0, day(2024, 2, 3), FUEL, grocer);
        t5 = TestDb.entry(0, euro, 40, 0, day(2024, 2, 12), RESTAURANTS, grocer);
        t6 = TestDb.entry(0, hidden, 20, 1, day(2024, 2, 12), SHOPPING, grocer);
        t7 = transfer(checking, euro, 100, 0.9, day(2024, 2, 20));
        t8 = TestDb.entry(1, checking, 75, 1, day(2024, 2, 25), BONUS, acme);
        return this;
    }

    int split(int account, long millis, int payee, int categoryA, double amountA, int categoryB, double amountB) {
        // The header is a cleared expense for the sum of the lines, 10 + 20 = 30. It has a payee
        // and an account but no category; categories live only on the lines.
        ZCB_TRANSACTION t = TestDb.transaction(0, amountA + amountB, 1, millis);
        t.setZISSPLIT(1);
        t.setZREL_PAYEE(payee);
        t.setZREL_EXPENSEACCOUNT(account);
        // The header is inserted first because each split line points at its new key.
        int zpk = (int) helper.insertZCB_TRANSACTION(t);
        for (int i = 0; i < 2; i++) {
            ZCB_SPLITTRANSACTION line = new ZCB_SPLITTRANSACTION();
            line.setZREL_TRANSACTION(zpk);
            line.setZREL_CATEGORY(i == 0 ? categoryA : categoryB);
            line.setZAMOUNT(i == 0 ? amountA : amountB);
            helper.insertZCB_SPLITTRANSACTION(line);
        }
        return zpk;
    }

    int transfer(int from, int to, double amount, double rate, long millis) {
        // Kind 2 is a transfer: cleared, no payee or category, from one account to another. The
        // tests expect the receiving side to get amount × rate, 100 × 0.9 = 90.
        ZCB_TRANSACTION t = TestDb.transaction(2, amount, 1, millis);
        t.setZREL_FROMACCOUNT(from);
        t.setZREL_TOACCOUNT(to);
        t.setZCURRENCYRATE(rate);
        return (int) helper.insertZCB_TRANSACTION(t);
    }

    /**
     * Writes the ZSHOWCLEARED setting. With 0, the day list keeps only uncleared entries.
     */
    void showCleared(int value) {
        ZCB_SETTING setting = helper.queryZCB_SETTING();
        setting.setZSHOWCLEARED(value);
        helper.updateZCB_SETTING(setting);
    }

    /** Local noon of the day; month is 1-based. */
    static long day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, including milliseconds, so equal dates always give equal
        // timestamps.
        calendar.clear();
        // Calendar months are zero-based, hence month - 1. Noon keeps the instant well inside the
        // local day.
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    /** The list without the ad placeholder rows. */
    static List<ZCB_TRANSACTION> rows(List<ZCB_TRANSACTION> list) {
        List<ZCB_TRANSACTION> rows = new ArrayList<>();
        // Entries with the ad flag set are placeholders the view models insert between real rows.
        for (ZCB_TRANSACTION t : list) if (!t.getAdFlag()) rows.add(t);
        return rows;
    }

    static List<Integer> keys(List<ZCB_TRANSACTION> list) {
        List<Integer> keys = new ArrayList<>();
        // Goes through rows(), so callers may pass lists that still contain ad rows.
        for (ZCB_TRANSACTION t : rows(list)) keys.add(t.getZ_PK());
        return keys;
    }
}

package com.velrevio.checkbookwiz.viewmodel;

import android.app.Application;

import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.utils.dateutil.StorageTime;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Test data written through the helper on a fresh database, with the rates file the app copies
 * on first start. Home currency USD; EUR to USD is 1.08.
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
    static final int GROCERIES = 2, RESTAURANTS = 3, FUEL = 5, SHOPPING = 8, SALARY = 11, BONUS = 12;

    final Application context = RuntimeEnvironment.getApplication();
    final CheckBookSqliteOpenHelper helper;
    int checking, euro, hidden, grocer, acme, market;
    int t1, t2, t3, t4, t5, t6, t7, t8;

    Fixture() throws Exception {
        helper = TestDb.fresh(context);
        ParseCurrencyPList assets = new ParseCurrencyPList(context, 1);
        assets.creatExchangeRatePlist(assets.getExchangeRate());
    }

    Fixture standard() {
        checking = account("Checking", "USD--US Dollar--$", 1000, "ON");
        euro = account("Euro", "EUR--Euro--€", 100, "ON");
        hidden = account("Hidden", "USD--US Dollar--$", 500, "OFF");
        grocer = payee("Grocer");
        acme = payee("Acme Corp");
        market = payee("Market");
        t1 = entry(0, checking, 200, 1, day(2024, 1, 5), GROCERIES, grocer);
        ZCB_TRANSACTION note = helper.queryZCB_TRANSACTION(t1);
        note.setZNOTE("weekly shop");
        helper.updateZCB_TRANSACTION(note);
        t2 = entry(1, checking, 300, 1, day(2024, 1, 10), SALARY, acme);
        ZCB_TRANSACTION check = helper.queryZCB_TRANSACTION(t2);
        check.setZCHECKNUMBER("1001");
        helper.updateZCB_TRANSACTION(check);
        t3 = split(checking, day(2024, 1, 20), market, GROCERIES, 10, SHOPPING, 20);
        t4 = entry(0, checking, 50, 0, day(2024, 2, 3), FUEL, grocer);
        t5 = entry(0, euro, 40, 0, day(2024, 2, 12), RESTAURANTS, grocer);
        t6 = entry(0, hidden, 20, 1, day(2024, 2, 12), SHOPPING, grocer);
        t7 = transfer(checking, euro, 100, 0.9, day(2024, 2, 20));
        t8 = entry(1, checking, 75, 1, day(2024, 2, 25), BONUS, acme);
        return this;
    }

    int account(String name, String currency, double start, String on) {
        ZCB_ACCOUNT account = new ZCB_ACCOUNT();
        account.setZNAME(name);
        account.setZCURRENCY(currency);
        account.setZSTARTBALANCE(start);
        account.setZATTRIBUTE0(on);
        account.setZREL_SETTING(1);
        return (int) helper.insertZCB_ACCOUNT(account);
    }

    int payee(String name) {
        ZCB_PAYEE payee = new ZCB_PAYEE();
        payee.setZNAME(name);
        return (int) helper.insertZCB_PAYEE(payee);
    }

    /** An income (type 1) or expense (type 0) in one category. */
    int entry(int type, int account, double amount, int cleared, long millis, int category, int payee) {
        ZCB_TRANSACTION t = base(type, amount, cleared, millis);
        t.setZISSPLIT(0);
        t.setZREL_CATEGORY(category);
        t.setZREL_PAYEE(payee);
        if (type == 0) t.setZREL_EXPENSEACCOUNT(account);
        else t.setZREL_INCOMEACCOUNT(account);
        return (int) helper.insertZCB_TRANSACTION(t);
    }

    int split(int account, long millis, int payee, int categoryA, double amountA, int categoryB, double amountB) {
        ZCB_TRANSACTION t = base(0, amountA + amountB, 1, millis);
        t.setZISSPLIT(1);
        t.setZREL_PAYEE(payee);
        t.setZREL_EXPENSEACCOUNT(account);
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
        ZCB_TRANSACTION t = base(2, amount, 1, millis);
        t.setZISSPLIT(0);
        t.setZREL_FROMACCOUNT(from);
        t.setZREL_TOACCOUNT(to);
        t.setZCURRENCYRATE(rate);
        return (int) helper.insertZCB_TRANSACTION(t);
    }

    private static ZCB_TRANSACTION base(int type, double amount, int cleared, long millis) {
        ZCB_TRANSACTION t = new ZCB_TRANSACTION();
        t.setZTYPE(type);
        t.setZAMOUNT(amount);
        t.setZISCLEARED(cleared);
        t.setZISRECURRING(0);
        t.setZDATE(StorageTime.getSaveTime(millis));
        return t;
    }

    void showCleared(int value) {
        ZCB_SETTING setting = helper.queryZCB_SETTING();
        setting.setZSHOWCLEARED(value);
        helper.updateZCB_SETTING(setting);
    }

    /** Local noon of the day; month is 1-based. */
    static long day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    /** The list without the ad placeholder rows. */
    static List<ZCB_TRANSACTION> rows(List<ZCB_TRANSACTION> list) {
        List<ZCB_TRANSACTION> rows = new ArrayList<>();
        for (ZCB_TRANSACTION t : list) if (!t.getAdFlag()) rows.add(t);
        return rows;
    }

    static List<Integer> keys(List<ZCB_TRANSACTION> list) {
        List<Integer> keys = new ArrayList<>();
        for (ZCB_TRANSACTION t : rows(list)) keys.add(t.getZ_PK());
        return keys;
    }
}

/*
 * Helpers that the UI screen tests share to set up data, read it back and drive widgets. An
 * instance wraps the test database helper: account() inserts through the app's AccountViewModel
 * and returns the new key, and generated() collects the transactions tied to one template. The
 * static methods build dates relative to today, turn stored dates back into epoch milliseconds,
 * tap wheel pickers and lay out lists on a tall screen to read their rows.
 */
package com.velrevio.checkbookwiz.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.utils.dateutil.StorageTime;
import com.velrevio.checkbookwiz.viewmodel.AccountViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Data the screen tests enter through the database helper, and a tap on a wheel. */
final class Entries {
    /**
     * Package-visible so tests can query the same database directly.
     */
    final CheckBookSqliteOpenHelper helper;

    /** On a fresh database (TestDb). */
    Entries(CheckBookSqliteOpenHelper helper) {
        this.helper = helper;
    }

    /** An account added as the app adds one: the first becomes the primary account. */
    int account(String name) {
        // Every account gets USD, a start balance of 100 and attribute ON, so only the name
        // differs between calls.
        ZCB_ACCOUNT account = new ZCB_ACCOUNT();
        account.setZNAME(name);
        account.setZCURRENCY("USD--US Dollar--$");
        account.setZSTARTBALANCE(100.0);
        account.setZATTRIBUTE0("ON");
        // Inserting through AccountViewModel rather than the helper keeps whatever extra work the
        // app does on an insert.
        new AccountViewModel().insertAccount(account);
        List<ZCB_ACCOUNT> accounts = helper.queryZCB_ACCOUNTList();
        // The last account in the list is the new one only while the helper returns accounts in
        // insertion order.
        return accounts.get(accounts.size() - 1).getZ_PK();
    }

    /** The transactions generated from one recurring template. */
    List<ZCB_TRANSACTION> generated(int template) {
        List<ZCB_TRANSACTION> rows = new ArrayList<>();
        for (ZCB_TRANSACTION t : helper.queryZCB_TRANSACTIONList(null, null)) {
            // Generated transactions keep their template's Z_PK as text in ZATTRIBUTE0, so the
            // match is a string comparison; rows with null there never match.
            if (String.valueOf(template).equals(t.getZATTRIBUTE0())) rows.add(t);
        }
        return rows;
    }

    /** Noon of today moved by the given months and days. */
    static long fromToday(int months, int days) {
        Calendar calendar = Calendar.getInstance();
        // Set to noon so the instant sits mid-day; minutes and seconds stay as they are now.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        // Months are added before days: on 20 June, (-2, -15) gives 20 April and then 5 April. A
        // month without the day clamps, so 31 May minus one month is 30 April.
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }

    static long javaTime(ZCB_TRANSACTION t) {
        // ZDATE holds the stored form, which StorageTime converts back to epoch milliseconds for
        // comparison with Calendar values.
        return StorageTime.getTime(t.getZDATE());
    }

    /** A tap on the wheel's middle item, which settles it there and reports it. */
    static void tap(View wheel) {
        long t = SystemClock.uptimeMillis();
        // The vertical middle puts the tap on the centre item; the wheel must already be laid out,
        // or its height is 0.
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        // Down and up at the same spot, 50 ms apart, so the gesture reads as a tap rather than a
        // fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, y, 0));
    }

    /** The rows a list shows once it is laid out on a tall screen. */
    static List<View> rows(RecyclerView list) {
        // At 6000 px tall, every row of the short test lists is laid out; only attached children
        // are returned, so a longer list would be cut off.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View view, int id) {
        // The view with that id must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the account, register and add-entry screens under Robolectric on a freshly copied
 * database that holds two accounts: a dollar one starting at 100 and an empty euro one. Tests fill
 * fields and click title-bar buttons, and answer pickers by feeding results straight back through
 * the shadow activity. They then check both the stored rows and the totals the register or the
 * account list shows. Every balance check opens a new register, so the figure comes from the
 * database at that moment. The transfer test starts a local rate server script and points the app
 * at it through the rates.server system property.
 */
package com.velrevio.checkbookwiz.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.customview.SetItemView;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CURRENCYRATE;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.ui.activity.accounts.AccountTransactionActivity;
import com.velrevio.checkbookwiz.ui.activity.accounts.AccountsActivity;
import com.velrevio.checkbookwiz.ui.activity.accounts.AddAccountActivity;
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The accounts, register and add-entry screens, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountsAndEntriesTest {
    private Application context;
    private CheckBookSqliteOpenHelper db;
    /**
     * Z_PK of the dollar account created in setUp.
     */
    private int usd;
    /**
     * Z_PK of the euro account created in setUp.
     */
    private int eur;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = TestDb.fresh(context);
        // The start balance of 100 is what the dollar figures below count from.
        usd = TestDb.account("Checking", "USD--US Dollar--$", 100.0);
        eur = TestDb.account("Travel", "EUR--Euro--€", 0.0);
    }

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        Intent intent = new Intent(context, type);
        // Extras are merged into an explicit intent for the screen; null means none.
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The tests here use activityType 3 with accountZpk for a new entry on that account, and 2
     * with zpk to open an existing row.
     */
    private AddTransactionActivity entry(int activityType, String key, int zpk) {
        return open(AddTransactionActivity.class,
                new Intent().putExtra("activityType", activityType).putExtra(key, zpk));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Ticks "cleared" (new entries start uncleared here). */
    private static void clear(AddTransactionActivity a) {
        a.findViewById(R.id.iv_transaction_clear).performClick();
    }

    private static void save(AddTransactionActivity a) {
        a.findViewById(R.id.titleright_llayout).performClick();
    }

    /** A total the account's register shows (by default its cleared balance). */
    private String shown(int account, int id) {
        AccountTransactionActivity register = open(AccountTransactionActivity.class, new Intent().putExtra("zpk", account));
        return ((TextView) register.findViewById(id)).getText().toString();
    }

    private String balance(int account) {
        return shown(account, R.id.tv_account_balanaccount);
    }

    private List<ZCB_TRANSACTION> rows() {
        return db.queryZCB_TRANSACTIONList(null, null);
    }

    /** Answers the picker the screen just opened for a result. */
    private static void answer(Activity a, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(a);
        // Takes the intent the screen last started for a result and returns resultCode and data to
        // it, as the picker would; this fails if nothing was started for a result.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    private static final String IMAGES = TestDb.APP_DIR + "/databases/images/";

    /** Attaches a photo file to the row, as a taken photo is stored. */
    private void photo(ZCB_TRANSACTION row, String name) throws Exception {
        // Writes a 4×4 PNG named after the row's new ZATTRIBUTE with the .p suffix, the name the
        // copy and delete tests check on disk.
        new File(IMAGES).mkdirs();
        try (FileOutputStream out = new FileOutputStream(IMAGES + name + ".p")) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        row.setZATTRIBUTE(name);
        db.updateZCB_TRANSACTION(row);
    }

    private void expense(String amount) {
        AddTransactionActivity a = entry(3, "accountZpk", usd);
        type(a, R.id.et_transaction_amount, amount);
        type(a, R.id.et_transaction_addpayee, "Grocer");
        // Marked cleared so the expense counts in the cleared balance.
        clear(a);
        save(a);
        // isFinishing shows the save was accepted and the screen closed.
        assertTrue(a.isFinishing());
    }

    @Test
    public void addAccountSavesItAndTheListTotalsIt() {
        AddAccountActivity a = open(AddAccountActivity.class, new Intent().putExtra("editFlag", false));
        type(a, R.id.et_account_name, "Savings");
        type(a, R.id.et_account_num, "12345678");
        type(a, R.id.et_account_startbalance, "250");
        // the currency row keeps readable text where its layout sets no colour
        SetItemView currency = a.findViewById(R.id.sv_account_currency);
        // Alpha above zero means neither text colour is fully transparent.
        assertTrue(Color.alpha(currency.getLeftTv().getCurrentTextColor()) > 0);
        assertTrue(Color.alpha(currency.getRightTv().getCurrentTextColor()) > 0);
        a.findViewById(R.id.titleright_llayout).performClick();
        assertTrue(a.isFinishing());

        // Index 2: the two setUp accounts come first in the list.
        ZCB_ACCOUNT saved = db.queryZCB_ACCOUNTList().get(2);
        assertEquals("Savings", saved.getZNAME());
        assertEquals("12345678", saved.getZACCOUNTNUM());
        assertEquals(250.0, saved.getZSTARTBALANCE(), 0.001);
        assertEquals("USD--US Dollar--$", saved.getZCURRENCY());
        AccountsActivity list = open(AccountsActivity.class, null);
        // 100 + 250 dollars; the euro account holds nothing.
        assertEquals("$350.00", ((TextView) list.findViewById(R.id.tv_acount_totalbalance)).getText().toString());
    }

    @Test
    public void expenseIsSavedWithANewPayeeAndLowersTheBalance() {
        expense("25.5");
        ZCB_TRANSACTION row = rows().get(0);
        assertEquals(0, (int) row.getZTYPE());
        assertEquals(25.5, row.getZAMOUNT(), 0.001);
        assertEquals(usd, (int) row.getZREL_EXPENSEACCOUNT());
        assertEquals("Grocer", db.queryZCB_PAYEE("Z_PK=?", new String[]{String.valueOf(row.getZREL_PAYEE())}).getZNAME());
        // Cleared expense: 100 − 25.5 = 74.50.
        assertEquals("$74.50", balance(usd));
    }

    @Test
    public void incomeRaisesTheBalance() {
        AddTransactionActivity a = entry(3, "accountZpk", usd);
        a.findViewById(R.id.tv_transaction_income).performClick();
        type(a, R.id.et_transaction_amount, "40");
        save(a);
        ZCB_TRANSACTION row = rows().get(0);
        assertEquals(1, (int) row.getZTYPE());
        assertEquals(usd, (int) row.getZREL_INCOMEACCOUNT());
        assertEquals(11, (int) row.getZREL_CATEGORY());
        // The income was never marked cleared, so it appears only in the uncleared income total
        // while the cleared balance stays at 100.
        assertEquals(0, (int) row.getZISCLEARED());
        assertEquals("$40.00", shown(usd, R.id.tv_account_unclearedincome));
        assertEquals("$100.00", balance(usd));
    }

    @Test
    public void transferBetweenCurrenciesTakesTheOnlineRate() throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/rates/rate_server.py", "0").start();
        try {
            // The script's first output line is read as the server address.
            String address = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("rates.server", address);
            AddTransactionActivity a = entry(3, "accountZpk", usd);
            a.findViewById(R.id.tv_transaction_transfer).performClick();
            a.findViewById(R.id.llayout_transaction_toaccount).performClick();
            // Picks the euro account as the transfer target.
            answer(a, 1003, new Intent().putExtra("zpk", eur));
            // No stored USD/EUR rate, so the screen asks the rate service (0.92 euro a dollar).
            EditText rate = a.findViewById(R.id.et_transaction_rate);
            // Polls up to 200 times, 25 ms apart, idling the main looper so the response posted
            // from the network thread reaches the field; it stops as soon as the field reads
            // 0.9200.
            for (int i = 0; i < 200 && !rate.getText().toString().equals("0.9200"); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("0.9200", rate.getText().toString());
            type(a, R.id.et_transaction_amount, "100");
            clear(a);
            save(a);
        } finally {
            // Runs even when an assertion fails, so the process and the property never outlive
            // this test.
            server.destroy();
            System.clearProperty("rates.server");
        }
        ZCB_TRANSACTION row = rows().get(0);
        assertEquals(2, (int) row.getZTYPE());
        assertEquals(usd, (int) row.getZREL_FROMACCOUNT());
        assertEquals(eur, (int) row.getZREL_TOACCOUNT());
        assertEquals(0.92, row.getZCURRENCYRATE(), 1e-9);
        // The fetched rate is also stored as a currency-pair row.
        ZCB_CURRENCYRATE pair = db.queryZCB_CURRENCYRATEList().get(0);
        assertEquals("USD--US Dollar--$", pair.getZFROMACCOUNTCURRENCY());
        assertEquals(0.92, pair.getZCURRENCYRATE(), 1e-9);
        // 100 dollars at 0.92 put 92 euros in the euro account, and the dollar account falls from
        // 100 to 0.
        assertEquals("$0.00", balance(usd));
        assertEquals("€92.00", balance(eur));
    }

    @Test
    public void splitAcrossTwoCategoriesSumsItsParts() {
        AddTransactionActivity a = entry(3, "accountZpk", usd);
        a.findViewById(R.id.llayout_transaction_category).performClick();
        ArrayList<ZCB_CATEGORY> parts = new ArrayList<>();
        parts.add(db.queryZCB_CATEGORY(2));
        parts.add(db.queryZCB_CATEGORY(3));
        parts.get(0).setSplitAmount(10.25);
        parts.get(1).setSplitAmount(20.5);
        // Two parts, 10.25 and 20.5, in categories 2 and 3.
        answer(a, 1005, new Intent().putExtra("splitFlag", true).putParcelableArrayListExtra("splitData", parts));
        assertEquals(context.getString(R.string.Split),
                ((TextView) a.findViewById(R.id.tv_transaction_category)).getText().toString());
        clear(a);
        save(a);

        ZCB_TRANSACTION row = rows().get(0);
        assertEquals(1, (int) row.getZISSPLIT());
        // The stored amount is the sum of the parts, 10.25 + 20.5 = 30.75, which leaves 100 −
        // 30.75 = 69.25.
        assertEquals(30.75, row.getZAMOUNT(), 0.001);
        List<ZCB_SPLITTRANSACTION> splits = db.queryZCB_SPLITTRANSACTIONList(row.getZ_PK());
        assertEquals(2, splits.size());
        assertEquals(30.75, splits.get(0).getZAMOUNT() + splits.get(1).getZAMOUNT(), 0.001);
        assertEquals("$69.25", balance(usd));
    }

    @Test
    public void editChangesTheSameRow() {
        expense("25.5");
        int zpk = rows().get(0).getZ_PK();
        AddTransactionActivity a = entry(2, "zpk", zpk);
        // The opened row shows its amount with the currency sign in front.
        assertEquals("$25.5", ((EditText) a.findViewById(R.id.et_transaction_amount)).getText().toString());
        type(a, R.id.et_transaction_amount, "30");
        type(a, R.id.et_transaction_check, "1001");
        save(a);
        // Editing updates in place, so there is still one row; 100 − 30 = 70.
        assertEquals(1, rows().size());
        assertEquals(30.0, rows().get(0).getZAMOUNT(), 0.001);
        assertEquals("1001", rows().get(0).getZCHECKNUMBER());
        assertEquals("$70.00", balance(usd));
    }

    @Test
    public void copyAddsASecondRowWithItsOwnPhoto() throws Exception {
        expense("25.5");
        photo(rows().get(0), "receipt");
        int zpk = rows().get(0).getZ_PK();
        // copyFlag with an existing zpk opens that row's data to be saved as a new entry.
        AddTransactionActivity a = open(AddTransactionActivity.class,
                new Intent().putExtra("activityType", 2).putExtra("zpk", zpk).putExtra("copyFlag", true));
        save(a);
        List<ZCB_TRANSACTION> rows = rows();
        assertEquals(2, rows.size());
        assertFalse(rows.get(0).getZ_PK() == rows.get(1).getZ_PK());
        assertEquals(rows.get(0).getZDESCRIPTIONNAME(), rows.get(1).getZDESCRIPTIONNAME());
        String copied = rows.get(0).getZ_PK() == zpk ? rows.get(1).getZATTRIBUTE() : rows.get(0).getZATTRIBUTE();
        // The copy's photo gets a name of its own, and the original file stays on disk.
        assertFalse("receipt".equals(copied));
        assertTrue(new File(IMAGES + copied + ".p").exists());
        assertTrue(new File(IMAGES + "receipt.p").exists());
        // Two expenses of 25.5: 100 − 51 = 49.
        assertEquals("$49.00", balance(usd));
    }

    @Test
    public void deleteFromTheRegisterRemovesTheRowItsSplitsAndPhoto() throws Exception {
        AddTransactionActivity a = entry(3, "accountZpk", usd);
        a.findViewById(R.id.llayout_transaction_category).performClick();
        ArrayList<ZCB_CATEGORY> parts = new ArrayList<>();
        parts.add(db.queryZCB_CATEGORY(2));
        parts.add(db.queryZCB_CATEGORY(3));
        parts.get(0).setSplitAmount(5.0);
        parts.get(1).setSplitAmount(5.0);
        answer(a, 1005, new Intent().putExtra("splitFlag", true).putParcelableArrayListExtra("splitData", parts));
        save(a);
        assertEquals(2, db.queryZCB_SPLITTRANSACTIONList().size());
        photo(rows().get(0), "receipt");

        AccountTransactionActivity register = open(AccountTransactionActivity.class, new Intent().putExtra("zpk", usd));
        RecyclerView list = register.findViewById(R.id.srv_account_transaction);
        // Measured and laid out at 1080×1920 by hand, so the list creates its child rows and
        // getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The row's swipe menu holds copy, then delete.
        View deleteButton = ((android.view.ViewGroup) list.getChildAt(0).findViewById(
                com.yanzhenjie.recyclerview.x.R.id.swipe_right)).getChildAt(1);
        deleteButton.performClick();
        assertEquals(0, rows().size());
        assertEquals(0, db.queryZCB_SPLITTRANSACTIONList().size());
        assertFalse(new File(IMAGES + "receipt.p").exists());
        // The deleted split entry was never cleared, and afterwards the cleared balance reads the
        // starting 100.
        assertEquals("$100.00", ((TextView) register.findViewById(R.id.tv_account_balanaccount)).getText().toString());
    }

    @Test
    public void negativeAmountIsRefused() {
        AddTransactionActivity a = entry(3, "accountZpk", usd);
        type(a, R.id.et_transaction_amount, "-5");
        save(a);
        // The screen stays open with the error dialog, and no row is written.
        assertFalse(a.isFinishing());
        assertEquals(context.getString(R.string.Theamountcannotbeanegativevalue),
                a.getErrorDialog().getContentTv().getText().toString());
        assertEquals(0, rows().size());
    }

    @Test
    public void transferToTheSameAccountIsRefused() {
        AddTransactionActivity a = entry(3, "accountZpk", usd);
        a.findViewById(R.id.tv_transaction_transfer).performClick();
        a.findViewById(R.id.llayout_transaction_toaccount).performClick();
        // Answers with the same account as the source.
        answer(a, 1003, new Intent().putExtra("zpk", usd));
        type(a, R.id.et_transaction_amount, "10");
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(context.getString(R.string.FromAccountandToAccountcannotbesame),
                a.getErrorDialog().getContentTv().getText().toString());
        assertEquals(0, rows().size());
        // No currency-pair row is stored either.
        assertEquals(0, db.queryZCB_CURRENCYRATEList().size());
    }

    @Test
    public void accountWithoutANameIsRefused() {
        AddAccountActivity a = open(AddAccountActivity.class, new Intent().putExtra("editFlag", false));
        // A name of only spaces is refused as empty.
        type(a, R.id.et_account_name, "  ");
        type(a, R.id.et_account_startbalance, "10");
        a.findViewById(R.id.titleright_llayout).performClick();
        assertFalse(a.isFinishing());
        assertEquals(context.getString(R.string.Namecannotbeempty),
                a.getErrorDialog().getContentTv().getText().toString());
        // Still only the two setUp accounts.
        assertEquals(2, db.queryZCB_ACCOUNTList().size());
    }
}

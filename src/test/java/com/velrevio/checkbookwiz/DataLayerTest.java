/*
 * Robolectric tests of CheckBookSqliteOpenHelper against the database that TestDb.fresh sets up
 * before every test, so no test sees rows that another test added. They check the data present on
 * first start, the bundled exchange rates, the parent links of the category tree and what deleting
 * a transaction, an account or a category removes or recalculates. They also check the single
 * settings row and contrastDb, which compares a database unzipped into files with the live one.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList;
import com.velrevio.checkbookwiz.entity.ExchangeRate;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION;
import com.velrevio.checkbookwiz.utils.fileutil.ZipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {
    private Application context;
    private CheckBookSqliteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        helper = TestDb.fresh(context);
    }

    @Test
    public void firstStartCopiesTheDatabaseAndTheRates() {
        assertTrue(new File(TestDb.DB).length() > 0);
        ZCB_SETTING setting = helper.queryZCB_SETTING();
        assertEquals(1, setting.getZ_PK());
        // ZHOMECURRENCY holds three parts joined by --, the same shape as USD--US Dollar--$ used
        // below.
        assertEquals(3, setting.getZHOMECURRENCY().split("--").length);
        assertEquals(1, setting.getZMONTHSTARTDATE());
        // Payee 1 and a first reminder come with the database, and that reminder's ZREPEATTIME is
        // seven characters long.
        assertEquals(1, helper.queryZCB_PAYEE("Z_PK=?", new String[]{"1"}).getZ_PK());
        assertEquals(7, helper.queryZCB_REMINDERList().get(0).getZREPEATTIME().length());

        // The rates read with 1 number one per entry of R.array.currencyArray. They are written
        // through creatExchangeRatePlist and read again with 0, and the two equal lists show that
        // the write keeps every rate. Every rate converts to currencies[0], and a currency's rate
        // to itself is exactly 1.0.
        ArrayList<ExchangeRate> rates = new ParseCurrencyPList(context, 1).getExchangeRate();
        String[] currencies = context.getResources().getStringArray(R.array.currencyArray);
        assertEquals(currencies.length, rates.size());
        new ParseCurrencyPList(context, 1).creatExchangeRatePlist(rates);
        ArrayList<ExchangeRate> copied = new ParseCurrencyPList(context, 0).getExchangeRate();
        assertEquals(rates, copied);
        for (ExchangeRate rate : copied) {
            assertEquals(currencies[0], rate.getExchangeRateTo());
            if (rate.getExchangeRateFrom().equals(rate.getExchangeRateTo())) {
                assertEquals(1.0, rate.getExchangeRate(), 0);
            }
        }
    }

    @Test
    public void categoryTreeHasParentsForEveryChild() {
        ArrayList<ZCB_CATEGORY> categories = helper.queryZCB_CATEGORYList();
        assertFalse(categories.isEmpty());
        for (ZCB_CATEGORY category : categories) {
            // A row with ZISCHILD 0 points through ZREL_SUPERCATEGORY at a row whose ZISCHILD is 1
            // and whose ZCATEGORYTYPE matches its own.
            if (category.getZISCHILD() == 0) {
                ZCB_CATEGORY parent = helper.queryZCB_CATEGORY(category.getZREL_SUPERCATEGORY());
                assertEquals(1, (int) parent.getZISCHILD());
                assertEquals(category.getZCATEGORYTYPE(), parent.getZCATEGORYTYPE());
            }
        }
    }

    /**
     * Adds an account with a start balance of 100.0, linked to settings row 1, and returns its new
     * Z_PK, which the helper hands back as a long.
     */
    private int addAccount(String name) {
        ZCB_ACCOUNT account = new ZCB_ACCOUNT();
        account.setZNAME(name);
        account.setZCURRENCY("USD--US Dollar--$");
        account.setZSTARTBALANCE(100.0);
        account.setZREL_SETTING(1);
        return (int) helper.insertZCB_ACCOUNT(account);
    }

    /**
     * Adds a 30.0 expense from the seeded payee 1, split 10.0 to categoryA and 20.0 to categoryB;
     * when both categories are equal, both splits get 10.0.
     */
    private int addSplitExpense(int account, int categoryA, int categoryB) {
        ZCB_TRANSACTION transaction = new ZCB_TRANSACTION();
        transaction.setZTYPE(0);
        transaction.setZISSPLIT(1);
        transaction.setZREL_EXPENSEACCOUNT(account);
        transaction.setZREL_PAYEE(1);
        transaction.setZAMOUNT(30.0);
        transaction.setZDATE(1704135600000000L);
        int zpk = (int) helper.insertZCB_TRANSACTION(transaction);
        for (int category : new int[]{categoryA, categoryB}) {
            ZCB_SPLITTRANSACTION split = new ZCB_SPLITTRANSACTION();
            split.setZREL_CATEGORY(category);
            split.setZREL_TRANSACTION(zpk);
            split.setZAMOUNT(category == categoryA ? 10.0 : 20.0);
            helper.insertZCB_SPLITTRANSACTION(split);
        }
        return zpk;
    }

    @Test
    public void accountAndSplitTransactionAreStoredAndDeletedTogether() {
        int account = addAccount("Checking");
        assertEquals("Checking", helper.queryZCB_ACCOUNT(account).getZNAME());
        int zpk = addSplitExpense(account, 2, 3);
        ZCB_TRANSACTION stored = helper.queryZCB_TRANSACTION(zpk);
        assertEquals(30.0, stored.getZAMOUNT(), 0);
        assertEquals(2, helper.queryZCB_SPLITTRANSACTIONList(zpk).size());

        // Deleting a transaction removes its split rows with it.
        helper.deleteZCB_TRANSACTION(zpk);
        assertTrue(helper.queryZCB_SPLITTRANSACTIONList(zpk).isEmpty());

        addSplitExpense(account, 2, 3);
        // Deleting the account removes its transactions too, and the empty list also relies on the
        // seeded database holding no transactions. An account that no longer exists reads back as
        // null.
        helper.deleteZCB_ACCOUNT(account);
        assertEquals(null, helper.queryZCB_ACCOUNT(account));
        assertTrue(helper.queryZCB_TRANSACTIONList(null, null).isEmpty());
    }

    @Test
    public void deletingACategoryResumsSplitsAndDropsItsTransactions() {
        int account = addAccount("Cash");
        int split = addSplitExpense(account, 2, 3);
        ZCB_TRANSACTION plain = new ZCB_TRANSACTION();
        plain.setZTYPE(0);
        plain.setZREL_CATEGORY(3);
        plain.setZREL_EXPENSEACCOUNT(account);
        plain.setZAMOUNT(5.0);
        int plainZpk = (int) helper.insertZCB_TRANSACTION(plain);

        // Deleting category 3 removes the plain transaction filed under it and the 20.0 split. The
        // split transaction's amount is recomputed from what remains: 30 - 20 = 10. A missing
        // category or transaction reads back as an object with Z_PK 0, unlike an account.
        helper.deleteZCB_CATEGORY(3);
        assertEquals(0, helper.queryZCB_CATEGORY(3).getZ_PK());
        assertEquals(0, helper.queryZCB_TRANSACTION(plainZpk).getZ_PK());
        assertEquals(10.0, helper.queryZCB_TRANSACTION(split).getZAMOUNT(), 0);
        assertEquals(1, helper.queryZCB_SPLITTRANSACTIONList(split).size());
    }

    @Test
    public void settingRowIsUpdated() {
        ZCB_SETTING setting = helper.queryZCB_SETTING();
        setting.setZSHOWCLEARED(0);
        setting.setZHOMECURRENCY("EUR--Euro--€");
        helper.updateZCB_SETTING(setting);
        ZCB_SETTING read = helper.queryZCB_SETTING();
        assertEquals(0, read.getZSHOWCLEARED());
        assertEquals("EUR--Euro--€", read.getZHOMECURRENCY());
    }

    @Test
    public void schemaCheckAcceptsOwnBackupAndRefusesAnother() throws Exception {
        String files = TestDb.APP_DIR + "/files";
        // The databases folder is zipped and then unpacked into files, which is the copy that
        // contrastDb accepts. The copy is refused once ZCB_PAYEE has one extra column, so the
        // check looks at columns and not only at tables.
        ZipUtils.ZipFolder(TestDb.APP_DIR + "/databases", files + "/backup.zip");
        ZipUtils.UnZipFolder(files + "/backup.zip", files);
        assertTrue(helper.contrastDb());

        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(files + "/Checkbook_Wiz.sqlite", null);
        other.execSQL("ALTER TABLE ZCB_PAYEE ADD COLUMN ZEXTRA VARCHAR");
        other.close();
        assertFalse(helper.contrastDb());
    }
}

/*
 * Wraps one SQLite database file in a process-wide singleton and maps the ZCB_* tables to plain
 * objects through query, insert, update and delete methods. getInstance builds the helper once,
 * and its init opens the file only if it already exists. If the file was missing, database stays
 * unassigned until updateDatabase runs. Reads turn cursor rows into objects one column at a time
 * through the private getX helpers, and writes build ContentValues keyed by Z_PK. Deleting an
 * account, category, payee or transaction also removes dependent rows, and writes that carry a
 * category copy that category's Z_ENT into Z3_REL_CATEGORY. Callers group writes with
 * beginTransaction, setTransactionSuccessful and endTransaction, in that order.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.utils.LogUtils
import java.io.File

/**
 * The constructor is private, so instances come only from getInstance, and each instance holds the
 * one database handle that the methods below share.
 */
class CheckBookSqliteOpenHelper private constructor() {

    /**
     * Assigned by init or updateDatabase; because it is lateinit, any method that reads it before
     * assignment throws UninitializedPropertyAccessException, which is the state left when the
     * file was absent at construction or failed to open.
     */
    lateinit var database:SQLiteDatabase

    init {
        // Checking for the file first keeps construction from creating an empty database, since
        // openOrCreateDatabase creates the file when it is missing.
        if (File("/data/data/com.velrevio.checkbookwiz/databases/Checkbook_Wiz.sqlite").exists()) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase(
                    "/data/data/com.velrevio.checkbookwiz/databases/Checkbook_Wiz.sqlite",
                    null
                )
            } catch (e: Exception) {
                // A failed open is only logged, so construction still succeeds and leaves database
                // unassigned.
                LogUtils.d(javaClass.name, "读取失败")
            }
        }
    }

    /**
     * Assigns a fresh handle for the same path without any existence check, creating the file if
     * it is missing; this gives a usable handle when init skipped the open.
     */
    fun updateDatabase() {
        database = SQLiteDatabase.openOrCreateDatabase(
            "/data/data/com.velrevio.checkbookwiz/databases/Checkbook_Wiz.sqlite",
            null
        )
    }

    companion object {
        @Volatile
        private var mySqliteOpenHelper: CheckBookSqliteOpenHelper? = null
        /**
         * Double-checked locking: the outer check skips the lock once a helper exists, and the
         * inner check under the class lock stops two threads that both saw null from building two
         * helpers. After closeDb clears the field, the next call builds a new helper whose init
         * opens the file again.
         */
        fun getInstance(): CheckBookSqliteOpenHelper ?{
            if (mySqliteOpenHelper == null) {
                synchronized(CheckBookSqliteOpenHelper::class.java) {
                    if (mySqliteOpenHelper == null) {
                        mySqliteOpenHelper = CheckBookSqliteOpenHelper()
                    }
                }
            }
            return mySqliteOpenHelper
        }
    }

    //关闭数据库
    fun closeDb() {
        // Only an open handle is closed, and only then is the singleton cleared, so the next
        // getInstance reopens the file. On a helper whose database was never assigned, reading it
        // here throws UninitializedPropertyAccessException.
        if (database != null && database.isOpen) {
            database.close()
            mySqliteOpenHelper = null
        }
    }

    //开启事务
    fun beginTransaction() {
        // Starts a transaction on the shared handle. Finish it with endTransaction, and call
        // setTransactionSuccessful first if the changes should be kept; Android rolls back a
        // transaction that ends without that mark.
        database.beginTransaction()
    }

    //是否在事务中
    fun inTransaction(): Boolean {
        // Returns the handle's own transaction state, and throws like every other method if
        // database was never assigned.
        return database?.inTransaction()?:false
    }

    //事务获取锁结束
    fun endTransaction() {
        // The guard makes this a no-op outside a transaction, where the platform call would
        // otherwise throw IllegalStateException.
        if (database != null && database.inTransaction()) {
            database.endTransaction()
        }
    }

    //设置事务成功
    fun setTransactionSuccessful() {
        // Marks the open transaction so that endTransaction commits it; outside a transaction the
        // guard turns this into a no-op instead of an exception.
        if (database != null && database.inTransaction()) {
            database.setTransactionSuccessful()
        }
    }

    /**
     * Deletes the row whose Z_PK equals zpk; the icon, reminder, split and transaction deletes all
     * go through this.
     */
    private fun deleteTableData(table: String, zpk: Int) {
        if (database != null) {
            database.delete(table, "Z_PK=?", arrayOf(zpk.toString()))
        }
    }

    /**
     * Same delete with a caller-supplied where clause. zpk is the only bound argument, so
     * wherecase must hold exactly one ? placeholder.
     */
    private fun deleteTableData(table: String, wherecase: String, zpk: Int) {
        if (database != null) {
            database.delete(table, wherecase, arrayOf(zpk.toString()))
        }
    }

    //获取数据库所有的条数
    fun getDataNum(tableList: ArrayList<String>): Long {
        // Sums the row counts of the given tables; an empty list returns 0. Example: tables
        // holding 3 and 5 rows give 8.
        var num:Long=0
        for (table in tableList) {
            // count(2) counts every row because the constant 2 is never NULL. Table names are
            // pasted into the SQL text as given, so each entry must be an existing table name or
            // rawQuery throws.
            val cursor = database.rawQuery("select count(2) from $table",null)
            // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
            // even for an empty table, whose count reads as 0.
            cursor.moveToFirst()
            num += cursor.getLong(0)
            cursor.close()
        }
        return num
    }

    //数据库对比（表单名字、表单中字段名字是否一致）
    fun contrastDb():Boolean {
        val list = ArrayList<String>()
        val iosList = ArrayList<String>()
        // boolean stays false unless at least one per-table comparison runs and succeeds. Two
        // files with no tables at all therefore return false, as do files whose table counts or
        // names differ.
        var boolean = false
        val dbPath = "/data/data/com.velrevio.checkbookwiz/files" + File.separator + "Checkbook_Wiz.sqlite"
        // openOrCreateDatabase creates an empty file at dbPath if none exists, and the comparison
        // then runs against that file.
        val iosDatabase = SQLiteDatabase.openOrCreateDatabase(dbPath, null)
        // Both name lists come back sorted by name, so they can be compared element by element
        // below.
        val cursor = database.rawQuery("select name from sqlite_master where type='table' order by name", null)//数据库原文件
        val iosCursor = iosDatabase.rawQuery("select name from sqlite_master where type='table' order by name", null)//导入文件
        val count1 = cursor.count
        val count2 = iosCursor.count
        // Different table counts skip straight to the final return with false.
        if (count1 == count2) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
            while (iosCursor.moveToNext()) {
                iosList.add(iosCursor.getString(0))
            }
            // ArrayList equality compares size and each element in order; since both queries
            // sorted by name, this checks that both files have the same set of table names.
            if (list==iosList) {
                // The lists are equal at this point, so iosList[index] names the same table as
                // item, and index advances in step with the loop.
                var index = 0
                for (item in list) {
                    // A query with no selection still reports its column names even when the table
                    // is empty, which is all contrastCursor looks at.
                    val androidcursor = database.query(item, null, null, null, null, null, null)
                    val ioscursor = iosDatabase.query(iosList[index++], null, null, null, null, null, null)
                    boolean = contrastCursor(androidcursor, ioscursor)
                    // The first table whose columns differ ends the check with false; otherwise
                    // the last table's result becomes the return value.
                    if (!boolean)
                        return false
                }
            }
        }
        return boolean//false的话证明版本不匹配，反之匹配
    }

    /**
     * Compares two cursors by column names only, ignoring rows and column types. Count is checked
     * first, then names in order: columns [A, B] against [B, A] give false even though the counts
     * agree.
     */
    fun contrastCursor(cursor:Cursor, cursor1:Cursor): Boolean{
        val columnList1 = ArrayList<String>()
        val columnList2 = ArrayList<String>()
        val columnCount1 = cursor.columnCount
        val columnCount2 = cursor1.columnCount
        var columnNames:Array<String>
        var length:Int
        return if (columnCount1==columnCount2) {
            columnNames = cursor.columnNames
            length = cursor.columnNames.size
            for(i in 0 until length) {
                columnList1.add(columnNames[i])
            }
            columnNames = cursor1.columnNames
            length = cursor1.columnNames.size
            for(i in 0 until length) {
                columnList2.add(columnNames[i])
            }
            // List equality checks order as well as content, so a table with the same columns in a
            // different order counts as a mismatch.
            columnList1 == columnList2//判断表单中所有字段名字是否一致
        } else {
            false
        }
    }

    //获取所有的表单名
    fun getTableName() {
        val cursor = database.rawQuery("select name from sqlite_master where type='table' order by name",null)
        while (cursor.moveToNext()) {
            cursor.getString(0)
        }
    }

    /**
     * getColumnIndex returns -1 for a name the cursor does not have, and reading index -1 throws.
     * Every column name passed to these helpers must therefore exist in the queried table.
     */
    private fun getInt(cursor: Cursor, string: String): Int {
        return cursor.getInt(cursor.getColumnIndex(string))
    }

    /**
     * Reads the column as a string first, so a SQL NULL comes back as null instead of a number
     * that getInt alone could not tell apart from a stored value.
     */
    private fun getIntOrnull(cursor: Cursor, string: String): Int? {
        return if (cursor.getString(cursor.getColumnIndex(string)) != null) {
            cursor.getInt(cursor.getColumnIndex(string))
        } else {
            null
        }
    }

    private fun getString(cursor: Cursor, string: String): String? {
        return cursor.getString(cursor.getColumnIndex(string))
    }

    /**
     * Returns the blob's bytes decoded as UTF-8 text by Kotlin's String(ByteArray), or null when
     * the column is NULL.
     */
    private fun getBlob(cursor: Cursor, string: String): String? {
        return if (cursor.getBlob(cursor.getColumnIndex(string)) != null) {
            String(cursor.getBlob(cursor.getColumnIndex(string)))
        } else {
            null
        }
    }

    private fun getBlob(cursor: Cursor, string: String, num: Int): ByteArray? {
        return cursor.getBlob(cursor.getColumnIndex(string))
    }

    private fun getLong(cursor: Cursor, string: String): Long {
        return cursor.getLong(cursor.getColumnIndex(string))
    }

    private fun getDouble(cursor: Cursor, string: String): Double {
        return cursor.getDouble(cursor.getColumnIndex(string))
    }

    private fun getFloat(cursor: Cursor, string: String): Float {
        return cursor.getFloat(cursor.getColumnIndex(string))
    }

    /**
     * Returns the account whose Z_PK equals zpk, built from the first matching row, or null when
     * no row matches.
     */
    fun queryZCB_ACCOUNT(zpk: Int): ZCB_ACCOUNT? {
        val zcbAccounts = ArrayList<ZCB_ACCOUNT>()
        val cursor: Cursor =
            database.query("ZCB_ACCOUNT", null, "Z_PK=?", arrayOf(zpk.toString()), null, null, "")
        if (cursor.moveToFirst()) {
            val zcbAccount = ZCB_ACCOUNT()
            zcbAccount.Z_PK = getInt(cursor, "Z_PK")
            zcbAccount.ZSORTINDEX = getInt(cursor, "ZSORTINDEX")
            zcbAccount.ZREL_SETTING = getInt(cursor, "ZREL_SETTING")
            zcbAccount.ZOPENDATE = getLong(cursor, "ZOPENDATE")
            zcbAccount.ZSTARTBALANCE = getDouble(cursor, "ZSTARTBALANCE")
            zcbAccount.ZACCOUNTNUM = getString(cursor, "ZACCOUNTNUM")
            zcbAccount.ZATTRIBUTE0 = getString(cursor, "ZATTRIBUTE0")
            zcbAccount.ZCURRENCY = getString(cursor, "ZCURRENCY")
            zcbAccount.ZICON = getString(cursor, "ZICON")
            zcbAccount.ZNAME = getString(cursor, "ZNAME")
            zcbAccount.ZNOTE = getString(cursor, "ZNOTE")
            zcbAccounts.add(zcbAccount)
            cursor.close()
            return zcbAccount
        }
        return null
    }


    /**
     * Loads every account ordered by ZSORTINDEX ascending; an empty table yields an empty list.
     * Z_ENT and Z_OPT are not read into the objects.
     */
    fun queryZCB_ACCOUNTList(): ArrayList<ZCB_ACCOUNT> {
        val zcbAccounts = ArrayList<ZCB_ACCOUNT>()
        val cursor: Cursor =
            database.query("ZCB_ACCOUNT", null, null, null, null, null, "ZSORTINDEX ASC")
        if (cursor.moveToFirst()) {
            do {
                val zcbAccount = ZCB_ACCOUNT()
                zcbAccount.Z_PK = getInt(cursor, "Z_PK")
                zcbAccount.ZSORTINDEX = getInt(cursor, "ZSORTINDEX")
                zcbAccount.ZREL_SETTING = getInt(cursor, "ZREL_SETTING")
                zcbAccount.ZOPENDATE = getLong(cursor, "ZOPENDATE")
                zcbAccount.ZSTARTBALANCE = getDouble(cursor, "ZSTARTBALANCE")
                zcbAccount.ZACCOUNTNUM = getString(cursor, "ZACCOUNTNUM")
                zcbAccount.ZATTRIBUTE0 = getString(cursor, "ZATTRIBUTE0")
                zcbAccount.ZCURRENCY = getString(cursor, "ZCURRENCY")
                zcbAccount.ZICON = getString(cursor, "ZICON")
                zcbAccount.ZNAME = getString(cursor, "ZNAME")
                zcbAccount.ZNOTE = getString(cursor, "ZNOTE")
                zcbAccounts.add(zcbAccount)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbAccounts
    }

    /**
     * Inserts a new account and returns its row id, or -1 if SQLite rejects the row. Z_PK is not
     * put, so any Z_PK on the object is ignored, and Z_ENT and Z_OPT are written as the constants
     * 1 and 1.
     */
    fun insertZCB_ACCOUNT(zcbAccount: ZCB_ACCOUNT): Long {
        val values = ContentValues()
        values.put("Z_ENT", 1)
        values.put("Z_OPT", 1)
        values.put("ZSORTINDEX", zcbAccount.ZSORTINDEX)
        values.put("ZREL_SETTING", zcbAccount.ZREL_SETTING)
        values.put("ZOPENDATE", zcbAccount.ZOPENDATE)
        values.put("ZSTARTBALANCE", zcbAccount.ZSTARTBALANCE)
        values.put("ZACCOUNTNUM", zcbAccount.ZACCOUNTNUM)
        values.put("ZATTRIBUTE0", zcbAccount.ZATTRIBUTE0)
        values.put("ZCURRENCY", zcbAccount.ZCURRENCY)
        values.put("ZICON", zcbAccount.ZICON)
        values.put("ZNAME", zcbAccount.ZNAME)
        values.put("ZNOTE", zcbAccount.ZNOTE)
        return database.insert("ZCB_ACCOUNT", null, values)
    }


    /**
     * Rewrites every data column of the account whose Z_PK matches. Z_ENT and Z_OPT keep their
     * stored values, and a Z_PK with no row changes nothing.
     */
    fun updateZCB_ACCOUNT(zcbAccount: ZCB_ACCOUNT) {
        val values = ContentValues()
        values.put("ZSORTINDEX", zcbAccount.ZSORTINDEX)
        values.put("ZREL_SETTING", zcbAccount.ZREL_SETTING)
        values.put("ZOPENDATE", zcbAccount.ZOPENDATE)
        values.put("ZSTARTBALANCE", zcbAccount.ZSTARTBALANCE)
        values.put("ZACCOUNTNUM", zcbAccount.ZACCOUNTNUM)
        values.put("ZATTRIBUTE0", zcbAccount.ZATTRIBUTE0)
        values.put("ZCURRENCY", zcbAccount.ZCURRENCY)
        values.put("ZICON", zcbAccount.ZICON)
        values.put("ZNAME", zcbAccount.ZNAME)
        values.put("ZNOTE", zcbAccount.ZNOTE)
        //根据Z_PK更新账户
        database.update(
            "ZCB_ACCOUNT",
            values,
            "Z_PK=?",
            arrayOf(zcbAccount.Z_PK.toString())
        )
    }

    //根据处于数据库中所在账户行的Z_PK删除一个账户
    fun deleteZCB_ACCOUNT(zpk: Int) {
        // Removes the account row, then its transactions and recurring entries through
        // deleteTransactionByAccount, which matches only on the account id and so does not depend
        // on the account row still existing.
        database.delete("ZCB_ACCOUNT", "Z_PK=?", arrayOf(zpk.toString()))
        deleteTransactionByAccount(zpk)
    }


    /**
     * Each ZTYPE is matched against one account link, in ZCB_TRANSACTION and ZCB_RECURRING alike:
     * 0 against ZREL_EXPENSEACCOUNT, 1 against ZREL_INCOMEACCOUNT, and 2 against both
     * ZREL_FROMACCOUNT and ZREL_TOACCOUNT. This mirrors the insert and update methods, which null
     * the other links for each ZTYPE. Example: deleting account 7 removes a ZTYPE 2 row whose
     * ZREL_TOACCOUNT is 7 through the fourth delete, but a ZTYPE 0 row whose ZREL_INCOMEACCOUNT is
     * 7 stays.
     */
    private fun deleteTransactionByAccount(zpk: Int){
        //从ZCB_TRANSACTION和ZCB_RECURRING中删除该账户相关交易信息
        if (database != null) {
            database.delete(
                "ZCB_TRANSACTION", "ZTYPE=? AND ZREL_EXPENSEACCOUNT=?", arrayOf(
                    0.toString(), zpk.toString()
                )
            )
            database.delete(
                "ZCB_TRANSACTION", "ZTYPE=? AND ZREL_INCOMEACCOUNT=?", arrayOf(
                    1.toString(), zpk.toString()
                )
            )
            database.delete(
                "ZCB_TRANSACTION", "ZTYPE=? AND ZREL_FROMACCOUNT=?", arrayOf(
                    2.toString(), zpk.toString()
                )
            )
            database.delete(
                "ZCB_TRANSACTION", "ZTYPE=? AND ZREL_TOACCOUNT=?", arrayOf(
                    2.toString(), zpk.toString()
                )
            )
            database.delete(
                "ZCB_RECURRING", "ZTYPE=? AND ZREL_EXPENSEACCOUNT=?", arrayOf(
                    0.toString(), zpk.toString()
                )
            )
            database.delete(
                "ZCB_RECURRING", "ZTYPE=? AND ZREL_INCOMEACCOUNT=?", arrayOf(
                    1.toString(), zpk.toString()
                )
            )
            database.delete(
                "ZCB_RECURRING", "ZTYPE=? AND ZREL_FROMACCOUNT=?", arrayOf(
                    2.toString(), zpk.toString()
                )
            )
            database.delete(
                "ZCB_RECURRING", "ZTYPE=? AND ZREL_TOACCOUNT=?", arrayOf(
                    2.toString(), zpk.toString()
                )
            )
        }
    }

    /**
     * Loads all icon rows in the order SQLite returns them, since no ORDER BY is given.
     */
    fun queryZCB_ACCOUNTICONList(): ArrayList<ZCB_ACCOUNTICON> {
        val zcbAccounticons = ArrayList<ZCB_ACCOUNTICON>()
        val cursor: Cursor = database.query("ZCB_ACCOUNTICON", null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val zcbAccounticon = ZCB_ACCOUNTICON()
                zcbAccounticon.Z_PK = getInt(cursor, "Z_PK")
                zcbAccounticon.ZINDEX = getInt(cursor, "ZINDEX")
                zcbAccounticon.ZICONNAME = getString(cursor, "ZICONNAME")
                zcbAccounticons.add(zcbAccounticon)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbAccounticons
    }

    /**
     * Inserts an icon row with Z_ENT 2 and Z_OPT 1; Z_PK is not supplied.
     */
    fun insertZCB_ACCOUNTICON(zcbAccounticon: ZCB_ACCOUNTICON) {
        val values = ContentValues()
        values.put("Z_ENT", 2)
        values.put("Z_OPT", 1)
        values.put("ZINDEX", zcbAccounticon.ZINDEX)
        values.put("ZICONNAME", zcbAccounticon.ZICONNAME)
        database.insert("ZCB_ACCOUNTICON", null, values)
    }

    /**
     * Updates ZINDEX and ZICONNAME of the row whose Z_PK matches; no other table is touched.
     */
    fun updateZCB_ACCOUNTICON(zcbAccounticon: ZCB_ACCOUNTICON) {
        val values = ContentValues()
        values.put("ZINDEX", zcbAccounticon.ZINDEX)
        values.put("ZICONNAME", zcbAccounticon.ZICONNAME)
        database.update(
            "ZCB_ACCOUNTICON",
            values,
            "Z_PK=?",
            arrayOf(zcbAccounticon.Z_PK.toString())
        )
    }

    /**
     * Deletes the icon row by Z_PK through deleteTableData, with no cascade.
     */
    fun deleteZCB_ACCOUNTICON(zpk: Int) {
        deleteTableData("ZCB_ACCOUNTICON", zpk)
    }


    /**
     * Looks up one category by Z_PK. When no row matches, the result is a fresh ZCB_CATEGORY
     * carrying that class's own defaults rather than null, so callers that copy its Z_ENT get that
     * default. ZISCHILD is read with getInt here, so unlike in queryZCB_CATEGORYList a NULL is not
     * kept as null.
     */
    fun queryZCB_CATEGORY(zpk: Int): ZCB_CATEGORY {
        val cursor: Cursor =
            database.query("ZCB_CATEGORY", null, "Z_PK=?", arrayOf(zpk.toString()), null, null, "")
        val zcbCategory = ZCB_CATEGORY()
        if (cursor.moveToFirst()) {
            zcbCategory.Z_PK = getInt(cursor, "Z_PK")
            zcbCategory.Z_ENT = getInt(cursor, "Z_ENT")
            zcbCategory.ZCATEGORYTYPE = getInt(cursor, "ZCATEGORYTYPE")
            zcbCategory.ZISCHILD = getInt(cursor, "ZISCHILD")
            zcbCategory.ZREL_EXPENSESETTING = getInt(cursor, "ZREL_EXPENSESETTING")
            zcbCategory.ZREL_INCOMESETTING = getInt(cursor, "ZREL_INCOMESETTING")
            zcbCategory.ZREL_SUPERCATEGORY = getInt(cursor, "ZREL_SUPERCATEGORY")
            zcbCategory.Z3_REL_SUPERCATEGORY = getInt(cursor, "Z3_REL_SUPERCATEGORY")
            zcbCategory.ZICON = getString(cursor, "ZICON")
            zcbCategory.ZNAME = getString(cursor, "ZNAME")
            zcbCategory.ZNOTE = getString(cursor, "ZNOTE")
        }
        cursor.close()
        return zcbCategory
    }

    /**
     * Loads all categories sorted by ZNAME ascending. ZISCHILD goes through getIntOrnull so a NULL
     * stays null, and Z_ENT is not read.
     */
    fun queryZCB_CATEGORYList(): ArrayList<ZCB_CATEGORY> {
        val zcbCategories = ArrayList<ZCB_CATEGORY>()
        val cursor: Cursor = database.query("ZCB_CATEGORY", null, null, null, null, null, "ZNAME ASC")
        if (cursor.moveToFirst()) {
            do {
                val zcbCategory = ZCB_CATEGORY()
                zcbCategory.Z_PK = getInt(cursor, "Z_PK")
                zcbCategory.ZCATEGORYTYPE = getInt(cursor, "ZCATEGORYTYPE")
                zcbCategory.ZISCHILD = getIntOrnull(cursor, "ZISCHILD")
                zcbCategory.ZREL_EXPENSESETTING = getInt(cursor, "ZREL_EXPENSESETTING")
                zcbCategory.ZREL_INCOMESETTING = getInt(cursor, "ZREL_INCOMESETTING")
                zcbCategory.ZREL_SUPERCATEGORY = getInt(cursor, "ZREL_SUPERCATEGORY")
                zcbCategory.Z3_REL_SUPERCATEGORY = getInt(cursor, "Z3_REL_SUPERCATEGORY")
                zcbCategory.ZICON = getString(cursor, "ZICON")
                zcbCategory.ZNAME = getString(cursor, "ZNAME")
                zcbCategory.ZNOTE = getString(cursor, "ZNOTE")
                zcbCategories.add(zcbCategory)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbCategories
    }

    /**
     * Inserts a category with Z_OPT 1, deriving Z_ENT and Z3_REL_SUPERCATEGORY from ZISCHILD
     * rather than taking them from the object.
     */
    fun insertZCB_CATEGORY(zcbCategory: ZCB_CATEGORY) {
        val values = ContentValues()
        values.put("Z_OPT", 1)
        values.put("ZCATEGORYTYPE", zcbCategory.ZCATEGORYTYPE)
        values.put("ZISCHILD", zcbCategory.ZISCHILD)
        // A value of 0 leaves the column out of the insert, so it takes the table's default; null
        // is written as SQL NULL and any other value as given. Example: ZREL_EXPENSESETTING 0 is
        // omitted, while 3 is stored.
        if (zcbCategory.ZREL_EXPENSESETTING == null || zcbCategory.ZREL_EXPENSESETTING != 0) {
            values.put("ZREL_EXPENSESETTING", zcbCategory.ZREL_EXPENSESETTING)
        }
        if (zcbCategory.ZREL_INCOMESETTING == null || zcbCategory.ZREL_INCOMESETTING != 0) {
            values.put("ZREL_INCOMESETTING", zcbCategory.ZREL_INCOMESETTING)
        }
        values.put("ZREL_SUPERCATEGORY", zcbCategory.ZREL_SUPERCATEGORY)
        // ZISCHILD 0 gives Z_ENT 4 and Z3_REL_SUPERCATEGORY 5. Any other value, null included,
        // gives Z_ENT 5 and a NULL Z3_REL_SUPERCATEGORY. This Z_ENT is what later recurring, split
        // and transaction writes copy into their Z3_REL_CATEGORY.
        if (zcbCategory.ZISCHILD == null || zcbCategory.ZISCHILD != 0) {
            values.put("Z_ENT", 5)
            values.put("Z3_REL_SUPERCATEGORY", null as String?)
        } else {
            values.put("Z3_REL_SUPERCATEGORY", 5)
            values.put("Z_ENT", 4)
        }
        values.put("ZICON", zcbCategory.ZICON)
        values.put("ZNAME", zcbCategory.ZNAME)
        values.put("ZNOTE", zcbCategory.ZNOTE)
        database.insert("ZCB_CATEGORY", null, values)
    }

    /**
     * Rewrites the category row, then re-saves every split, transaction and recurring row that
     * points at it, so that their Z3_REL_CATEGORY is recomputed from the category's updated Z_ENT.
     */
    fun updateZCB_CATEGORY(zcbCategory: ZCB_CATEGORY) {
        val values = ContentValues()
        values.put("ZCATEGORYTYPE", zcbCategory.ZCATEGORYTYPE)
        values.put("ZISCHILD", zcbCategory.ZISCHILD)
        // Same test as insert, but here a 0 leaves the stored relation untouched rather than
        // overwriting it.
        if (zcbCategory.ZREL_EXPENSESETTING == null || zcbCategory.ZREL_EXPENSESETTING != 0) {
            values.put("ZREL_EXPENSESETTING", zcbCategory.ZREL_EXPENSESETTING)
        }
        if (zcbCategory.ZREL_INCOMESETTING == null || zcbCategory.ZREL_INCOMESETTING != 0) {
            values.put("ZREL_INCOMESETTING", zcbCategory.ZREL_INCOMESETTING)
        }
        values.put("ZREL_SUPERCATEGORY", zcbCategory.ZREL_SUPERCATEGORY)
        if (zcbCategory.ZISCHILD == null || zcbCategory.ZISCHILD != 0) {
            // Z_ENT is forced to 5 only when ZISCHILD is exactly 1. For null or another non-zero
            // value, Z_ENT keeps its stored value while Z3_REL_SUPERCATEGORY is still cleared;
            // ZISCHILD 0 always sets Z_ENT 4.
            if (zcbCategory.ZISCHILD == 1) {
                values.put("Z_ENT", 5)
            }
            values.put("Z3_REL_SUPERCATEGORY", null as String?)
        } else {
            values.put("Z3_REL_SUPERCATEGORY", 5)
            values.put("Z_ENT", 4)
        }
        values.put("ZICON", zcbCategory.ZICON)
        values.put("ZNAME", zcbCategory.ZNAME)
        values.put("ZNOTE", zcbCategory.ZNOTE)
        database.update(
            "ZCB_CATEGORY",
            values,
            "Z_PK=?",
            arrayOf(zcbCategory.Z_PK.toString())
        )
        // The category update above must come first, because the re-saves below call
        // queryZCB_CATEGORY and need it to return the new Z_ENT. All three tables are loaded whole
        // and filtered in memory, so the cost grows with their size.
        val allSplitTransaction = queryZCB_SPLITTRANSACTIONList()
        val allTransaction = queryZCB_TRANSACTIONList()
        val allRecurring = queryZCB_RECURRINGList()
        var categorySplits = ArrayList<ZCB_SPLITTRANSACTION>()
        for (splitTransaction in allSplitTransaction) {
            // Rows are matched on ZREL_CATEGORY as read by getInt, so only rows whose stored
            // category equals this Z_PK are re-saved.
            if (splitTransaction.ZREL_CATEGORY == zcbCategory.Z_PK)
                categorySplits.add(splitTransaction)
        }
        for (splitTransaction in categorySplits) {
            updateZCB_SPLITTRANSACTION(splitTransaction)
        }
        var categoryTransactions = ArrayList<ZCB_TRANSACTION>()
        for (transaction in allTransaction) {
            if (transaction.ZREL_CATEGORY == zcbCategory.Z_PK)
                categoryTransactions.add(transaction)
        }
        for (transaction in categoryTransactions) {
            // updateZCB_TRANSACTION also deletes the split rows of any transaction whose ZISSPLIT
            // is 0, so each re-saved transaction gets that cleanup as well.
            updateZCB_TRANSACTION(transaction)
        }
        var categoryRecurrings = ArrayList<ZCB_RECURRING>()
        for (recurring in allRecurring) {
            if (recurring.ZREL_CATEGORY == zcbCategory.Z_PK)
                categoryRecurrings.add(recurring)
        }
        for (recurring in categoryRecurrings) {
            updateZCB_RECURRING(recurring)
        }
    }

    //根据处于数据库中所在的单位行的Z_PK删除单位
    fun deleteZCB_CATEGORY(zpk: Int) {
        // These deletes run before the parent repair below, so the split lists read there no
        // longer contain splits of the removed category.
        database.delete("ZCB_CATEGORY", "Z_PK=?", arrayOf(zpk.toString()))
        database.delete("ZCB_TRANSACTION", "ZREL_CATEGORY=?", arrayOf(zpk.toString()))
        database.delete("ZCB_SPLITTRANSACTION", "ZREL_CATEGORY=?", arrayOf(zpk.toString()))

        // Split parents are found by ZISSPLIT 1 across all transactions, not only those that lost
        // a split, so each one's amount is recomputed.
        var allTransactions = queryZCB_TRANSACTIONList()
        var splitParents = ArrayList<ZCB_TRANSACTION>()
        for (transaction in allTransactions) {
            if (transaction.ZISSPLIT == 1)
                splitParents.add(transaction)
        }
        //update zcb_transaction
        for (transaction in splitParents) {
            val splitTransactionArrayList =
                queryZCB_SPLITTRANSACTIONList(transaction.Z_PK)
            // A parent left with no splits is deleted; otherwise its ZAMOUNT becomes the sum of
            // the remaining splits. Example: with splits of 30.0 and 20.0 where the 20.0 one used
            // the removed category, the parent ends at 30.0; if both used it, the parent is
            // deleted.
            if (splitTransactionArrayList.size < 1) {
                deleteZCB_TRANSACTION(transaction.Z_PK)
            } else {
                var sum = 0.0
                for (splitTransaction in splitTransactionArrayList) {
                    sum += splitTransaction.ZAMOUNT
                }
                transaction.ZAMOUNT = sum
                // The parent keeps ZISSPLIT 1, so this update stores no category on it and leaves
                // its remaining splits in place.
                updateZCB_TRANSACTION(transaction)
            }
        }
        // Recurring rows with the category are deleted last in one statement; nothing else here
        // depends on them.
        database.delete("ZCB_RECURRING", "ZREL_CATEGORY=?", arrayOf(zpk.toString()))
    }

    /**
     * Loads every currency-rate row in the order SQLite returns them; an empty table gives an
     * empty list.
     */
    fun queryZCB_CURRENCYRATEList(): ArrayList<ZCB_CURRENCYRATE> {
        val zcbCurrencyrates = ArrayList<ZCB_CURRENCYRATE>()
        val cursor: Cursor = database.query("ZCB_CURRENCYRATE", null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val zcbCurrencyrate = ZCB_CURRENCYRATE()
                zcbCurrencyrate.Z_PK = getInt(cursor, "Z_PK")
                zcbCurrencyrate.ZCURRENCYRATE = getDouble(cursor, "ZCURRENCYRATE")
                zcbCurrencyrate.ZFROMACCOUNTCURRENCY =
                    (getString(cursor, "ZFROMACCOUNTCURRENCY"))
                zcbCurrencyrate.ZTOACCOUNTCURRENCY = getString(cursor, "ZTOACCOUNTCURRENCY")
                zcbCurrencyrates.add(zcbCurrencyrate)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbCurrencyrates
    }

    /**
     * Inserts a rate row with Z_ENT 6 and Z_OPT 1; Z_PK is not supplied.
     */
    fun insertZCB_CURRENCYRATE(zcbCurrencyrate: ZCB_CURRENCYRATE) {
        val values = ContentValues()
        values.put("Z_ENT", 6)
        values.put("Z_OPT", 1)
        values.put("ZCURRENCYRATE", zcbCurrencyrate.ZCURRENCYRATE)
        values.put("ZFROMACCOUNTCURRENCY", zcbCurrencyrate.ZFROMACCOUNTCURRENCY)
        values.put("ZTOACCOUNTCURRENCY", zcbCurrencyrate.ZTOACCOUNTCURRENCY)
        database.insert("ZCB_CURRENCYRATE", null, values)
    }

    /**
     * Updates the rate and both currency columns of the row whose Z_PK matches.
     */
    fun updateZCB_CURRENCYRATE(zcbCurrencyrate: ZCB_CURRENCYRATE) {
        val values = ContentValues()
        values.put("ZCURRENCYRATE", zcbCurrencyrate.ZCURRENCYRATE)
        values.put("ZFROMACCOUNTCURRENCY", zcbCurrencyrate.ZFROMACCOUNTCURRENCY)
        values.put("ZTOACCOUNTCURRENCY", zcbCurrencyrate.ZTOACCOUNTCURRENCY)
        database.update(
            "ZCB_CURRENCYRATE",
            values,
            "Z_PK=?",
            arrayOf(zcbCurrencyrate.Z_PK.toString())
        )
    }

    /**
     * Deletes the rate row only; no other table is changed.
     */
    fun deleteZCB_CURRENCYRATE(zpk: Int) {
        database.delete("ZCB_CURRENCYRATE", "Z_PK=?", arrayOf(zpk.toString()))
    }

    /**
     * Returns the first payee matching the optional selection and arguments, ordered by ZNAME
     * ascending. With both null the whole table is searched, so the alphabetically first payee
     * comes back, and with no match the result is a fresh ZCB_PAYEE rather than null. The number
     * of ? placeholders in selection must equal the length of array, e.g. "ZNAME=?" with one name.
     */
    fun queryZCB_PAYEE(
        selection: String?= null,
        array: Array<String> ?= null
    ): ZCB_PAYEE {
        val cursor: Cursor =
            database.query("ZCB_PAYEE", null, selection, array, null, null, "ZNAME ASC")
        val zcbPayee = ZCB_PAYEE()
        if (cursor.moveToFirst()) {
            zcbPayee.Z_PK = getInt(cursor, "Z_PK")
            zcbPayee.ZTOTALEXPENSEAMOUNTS = getDouble(cursor, "ZTOTALEXPENSEAMOUNTS")
            zcbPayee.ZTOTALINCOMEAMOUNT = getDouble(cursor, "ZTOTALINCOMEAMOUNT")
            zcbPayee.ZNAME = getString(cursor, "ZNAME")
            zcbPayee.ZNOTE = getString(cursor, "ZNOTE")
        }
        cursor.close()
        return zcbPayee
    }

    /**
     * Loads every payee sorted by ZNAME ascending; an empty table gives an empty list.
     */
    fun queryZCB_PAYEEList(): ArrayList<ZCB_PAYEE> {
        val zcbPayees = ArrayList<ZCB_PAYEE>()
        val cursor: Cursor = database.query("ZCB_PAYEE", null, null, null, null, null, "ZNAME ASC")
        if (cursor.moveToFirst()) {
            do {
                val zcbPayee = ZCB_PAYEE()
                zcbPayee.Z_PK = getInt(cursor, "Z_PK")
                zcbPayee.ZTOTALEXPENSEAMOUNTS = getDouble(cursor, "ZTOTALEXPENSEAMOUNTS")
                zcbPayee.ZTOTALINCOMEAMOUNT = getDouble(cursor, "ZTOTALINCOMEAMOUNT")
                zcbPayee.ZNAME = getString(cursor, "ZNAME")
                zcbPayee.ZNOTE = getString(cursor, "ZNOTE")
                zcbPayees.add(zcbPayee)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbPayees
    }

    /**
     * Inserts a payee with Z_ENT 7 and Z_OPT 1 and returns the new row id, or -1 if SQLite rejects
     * the row.
     */
    fun insertZCB_PAYEE(zcbPayee: ZCB_PAYEE): Long {
        val values = ContentValues()
        values.put("Z_ENT", 7)
        values.put("Z_OPT", 1)
        values.put("ZTOTALEXPENSEAMOUNTS", zcbPayee.ZTOTALEXPENSEAMOUNTS)
        values.put("ZTOTALINCOMEAMOUNT", zcbPayee.ZTOTALINCOMEAMOUNT)
        values.put("ZNAME", zcbPayee.ZNAME)
        values.put("ZNOTE", zcbPayee.ZNOTE)
        return database.insert("ZCB_PAYEE", null, values)
    }

    /**
     * Rewrites the two totals, name and note of the payee whose Z_PK matches.
     */
    fun updateZCB_PAYEE(zcbPayee: ZCB_PAYEE) {
        val values = ContentValues()
        values.put("ZTOTALEXPENSEAMOUNTS", zcbPayee.ZTOTALEXPENSEAMOUNTS)
        values.put("ZTOTALINCOMEAMOUNT", zcbPayee.ZTOTALINCOMEAMOUNT)
        values.put("ZNAME", zcbPayee.ZNAME)
        values.put("ZNOTE", zcbPayee.ZNOTE)
        database.update("ZCB_PAYEE", values, "Z_PK=?", arrayOf(zcbPayee.Z_PK.toString()))
    }

    //根据处于数据库中所在单位行的Z_PK删除单位
    fun deleteZCB_PAYEE(zpk: Int) {
        // The payee row goes first. Its transactions are then removed one at a time through
        // deleteZCB_TRANSACTION so that each one's split rows go too, while recurring rows are
        // deleted in a single statement.
        database.delete("ZCB_PAYEE", "Z_PK=?", arrayOf(zpk.toString()))
        val list: ArrayList<ZCB_TRANSACTION> =
            queryZCB_TRANSACTIONList("ZREL_PAYEE=?", arrayOf(zpk.toString()))
        for (transaction in list) {
            deleteZCB_TRANSACTION(transaction.Z_PK)
        }
        database.delete("ZCB_RECURRING", "ZREL_PAYEE=?", arrayOf(zpk.toString()))
    }

    /**
     * Looks up one recurring row by Z_PK; with no match, a fresh ZCB_RECURRING is returned instead
     * of null.
     */
    fun queryZCB_RECURRING(zpk: Int): ZCB_RECURRING {
        val cursor: Cursor =
            database.query("ZCB_RECURRING", null, "Z_PK=?", arrayOf(zpk.toString()), null, null, null)
        val zcbRecurring = ZCB_RECURRING()
        if (cursor.moveToFirst()) {
            zcbRecurring.Z_PK = getInt(cursor, "Z_PK")
            zcbRecurring.ZISCLEARED = getInt(cursor, "ZISCLEARED")
            zcbRecurring.ZRECURRING = getInt(cursor, "ZRECURRING")
            zcbRecurring.ZRECURRINGTIME = getInt(cursor, "ZRECURRINGTIME")
            zcbRecurring.ZTYPE = getInt(cursor, "ZTYPE")
            zcbRecurring.ZREL_CATEGORY = getInt(cursor, "ZREL_CATEGORY")
            zcbRecurring.ZREL_EXPENSEACCOUNT = getInt(cursor, "ZREL_EXPENSEACCOUNT")
            zcbRecurring.ZREL_FROMACCOUNT = getInt(cursor, "ZREL_FROMACCOUNT")
            zcbRecurring.ZREL_INCOMEACCOUNT = getInt(cursor, "ZREL_INCOMEACCOUNT")
            zcbRecurring.ZREL_PAYEE = getInt(cursor, "ZREL_PAYEE")
            zcbRecurring.ZREL_TOACCOUNT = getInt(cursor, "ZREL_TOACCOUNT")
            zcbRecurring.ZCURRENCYRATE = getDouble(cursor, "ZCURRENCYRATE")

            zcbRecurring.ZLASTDATE = getLong(cursor, "ZLASTDATE")
            zcbRecurring.ZSTARTDATE = getLong(cursor, "ZSTARTDATE")
            zcbRecurring.ZEXPENSEACCOUNT = getString(cursor, "ZEXPENSEACCOUNT")
            zcbRecurring.ZEXPENSECATEGORY = getString(cursor, "ZEXPENSECATEGORY")
            zcbRecurring.ZFROMACCOUNT = getString(cursor, "ZFROMACCOUNT")
            zcbRecurring.ZINCOMEACCOUNT = getString(cursor, "ZINCOMEACCOUNT")
            zcbRecurring.ZINCOMECATEGORY = getString(cursor, "ZINCOMECATEGORY")
            zcbRecurring.ZNOTE = getString(cursor, "ZNOTE")
            zcbRecurring.ZCHECKNUM = getString(cursor, "ZCHECKNUM")
            zcbRecurring.ZRECURRINGMONEY = getString(cursor, "ZRECURRINGMONEY")
            zcbRecurring.ZTOACCOUNT = getString(cursor, "ZTOACCOUNT")
            zcbRecurring.ZTRANSACTIONNAME = getString(cursor, "ZTRANSACTIONNAME")
            zcbRecurring.ZATTRIBUTE8 = getString(cursor, "ZATTRIBUTE8")
            zcbRecurring.ZATTRIBUTE9 = getString(cursor, "ZATTRIBUTE9")
            zcbRecurring.ZATTRIBUTE0 = getString(cursor, "ZATTRIBUTE0")
        }
        cursor.close()
        return zcbRecurring
    }

    /**
     * order is handed to SQLite as the ORDER BY text, so it must be valid SQL over ZCB_RECURRING
     * columns. The default sorts by ZRECURRING ascending and then by Z_PK descending.
     */
    fun queryZCB_RECURRINGList(order: String = "ZRECURRING ASC,Z_PK DESC"): ArrayList<ZCB_RECURRING> {
        val zcbRecurrings = ArrayList<ZCB_RECURRING>()
        val cursor: Cursor = database.query("ZCB_RECURRING", null, null, null, null, null, order)
        if (cursor.moveToFirst()) {
            do {
                val zcbRecurring = ZCB_RECURRING()
                zcbRecurring.Z_PK = getInt(cursor, "Z_PK")
                zcbRecurring.ZISCLEARED = getInt(cursor, "ZISCLEARED")
                zcbRecurring.ZRECURRING = getInt(cursor, "ZRECURRING")
                zcbRecurring.ZRECURRINGTIME = getInt(cursor, "ZRECURRINGTIME")
                zcbRecurring.ZTYPE = getInt(cursor, "ZTYPE")
                zcbRecurring.ZREL_CATEGORY = getInt(cursor, "ZREL_CATEGORY")
                zcbRecurring.ZREL_EXPENSEACCOUNT = getInt(cursor, "ZREL_EXPENSEACCOUNT")
                zcbRecurring.ZREL_FROMACCOUNT = getInt(cursor, "ZREL_FROMACCOUNT")
                zcbRecurring.ZREL_INCOMEACCOUNT = getInt(cursor, "ZREL_INCOMEACCOUNT")
                zcbRecurring.ZREL_PAYEE = getInt(cursor, "ZREL_PAYEE")
                zcbRecurring.ZREL_TOACCOUNT = getInt(cursor, "ZREL_TOACCOUNT")
                zcbRecurring.ZCURRENCYRATE = getDouble(cursor, "ZCURRENCYRATE")
                zcbRecurring.ZLASTDATE = getLong(cursor, "ZLASTDATE")
                zcbRecurring.ZSTARTDATE = getLong(cursor, "ZSTARTDATE")
                zcbRecurring.ZEXPENSEACCOUNT = getString(cursor, "ZEXPENSEACCOUNT")
                zcbRecurring.ZEXPENSECATEGORY = getString(cursor, "ZEXPENSECATEGORY")
                zcbRecurring.ZFROMACCOUNT = getString(cursor, "ZFROMACCOUNT")
                zcbRecurring.ZINCOMEACCOUNT = getString(cursor, "ZINCOMEACCOUNT")
                zcbRecurring.ZINCOMECATEGORY = getString(cursor, "ZINCOMECATEGORY")
                zcbRecurring.ZNOTE = getString(cursor, "ZNOTE")
                zcbRecurring.ZCHECKNUM = getString(cursor, "ZCHECKNUM")
                zcbRecurring.ZRECURRINGMONEY = getString(cursor, "ZRECURRINGMONEY")
                zcbRecurring.ZTOACCOUNT = getString(cursor, "ZTOACCOUNT")
                zcbRecurring.ZTRANSACTIONNAME = getString(cursor, "ZTRANSACTIONNAME")
                zcbRecurring.ZATTRIBUTE8 = getString(cursor, "ZATTRIBUTE8")
                zcbRecurring.ZATTRIBUTE9 = getString(cursor, "ZATTRIBUTE9")
                zcbRecurring.ZATTRIBUTE0 = getString(cursor, "ZATTRIBUTE0")
                zcbRecurrings.add(zcbRecurring)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbRecurrings
    }

    /**
     * Inserts a recurring row with Z_ENT 8 and Z_OPT 1; Z_PK is not supplied.
     */
    fun insertZCB_RECURRING(zcbRecurring: ZCB_RECURRING) {
        val values = ContentValues()
        values.put("Z_ENT", 8)
        values.put("Z_OPT", 1)
        values.put("ZISCLEARED", zcbRecurring.ZISCLEARED)
        values.put("ZRECURRING", zcbRecurring.ZRECURRING)
        values.put("ZRECURRINGTIME", zcbRecurring.ZRECURRINGTIME)
        values.put("ZTYPE", zcbRecurring.ZTYPE)
        values.put("ZREL_CATEGORY", zcbRecurring.ZREL_CATEGORY)
        // Z3_REL_CATEGORY copies the referenced category's Z_ENT. A null ZREL_CATEGORY makes !!
        // throw; that exception, or a failed lookup, is logged through LogShow and the column is
        // stored as NULL instead of aborting the insert.
        try {
            values.put(
                "Z3_REL_CATEGORY",
                queryZCB_CATEGORY(zcbRecurring.ZREL_CATEGORY!!).Z_ENT
            )
        } catch (e: Exception) {
            LogShow(this, e.toString())
            values.put("Z3_REL_CATEGORY", null as String?)
        }
        values.put("ZREL_EXPENSEACCOUNT", zcbRecurring.ZREL_EXPENSEACCOUNT)
        values.put("ZREL_FROMACCOUNT", zcbRecurring.ZREL_FROMACCOUNT)
        values.put("ZREL_INCOMEACCOUNT", zcbRecurring.ZREL_INCOMEACCOUNT)
        values.put("ZREL_PAYEE", zcbRecurring.ZREL_PAYEE)
        values.put("ZREL_TOACCOUNT", zcbRecurring.ZREL_TOACCOUNT)
        // Only the links that belong to the ZTYPE survive: 0 keeps ZREL_EXPENSEACCOUNT, 1 keeps
        // ZREL_INCOMEACCOUNT, and 2 keeps ZREL_FROMACCOUNT and ZREL_TOACCOUNT. A later put
        // replaces an earlier one for the same key, and any other ZTYPE keeps all four as given.
        if (zcbRecurring.ZTYPE == 0) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_INCOMEACCOUNT", null as String?)
        }
        if (zcbRecurring.ZTYPE == 1) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        if (zcbRecurring.ZTYPE == 2) {
            values.put("ZREL_INCOMEACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        values.put("ZCURRENCYRATE", zcbRecurring.ZCURRENCYRATE)
        values.put("ZLASTDATE", zcbRecurring.ZLASTDATE)
        values.put("ZSTARTDATE", zcbRecurring.ZSTARTDATE)
        values.put("ZEXPENSEACCOUNT", zcbRecurring.ZEXPENSEACCOUNT)
        values.put("ZEXPENSECATEGORY", zcbRecurring.ZEXPENSECATEGORY)
        values.put("ZFROMACCOUNT", zcbRecurring.ZFROMACCOUNT)
        values.put("ZINCOMEACCOUNT", zcbRecurring.ZINCOMEACCOUNT)
        values.put("ZINCOMECATEGORY", zcbRecurring.ZINCOMECATEGORY)
        values.put("ZCHECKNUM", zcbRecurring.ZCHECKNUM)
        values.put("ZNOTE", zcbRecurring.ZNOTE)
        values.put("ZRECURRINGMONEY", zcbRecurring.ZRECURRINGMONEY)
        values.put("ZTOACCOUNT", zcbRecurring.ZTOACCOUNT)
        values.put("ZTRANSACTIONNAME", zcbRecurring.ZTRANSACTIONNAME)
        values.put("ZATTRIBUTE8", zcbRecurring.ZATTRIBUTE8)
        values.put("ZATTRIBUTE9", zcbRecurring.ZATTRIBUTE9)
        values.put("ZATTRIBUTE0", zcbRecurring.ZATTRIBUTE0)
        database.insert("ZCB_RECURRING", null, values)
    }

    /**
     * Rewrites the recurring row matched by Z_PK, applying the same Z3_REL_CATEGORY lookup and
     * ZTYPE-based nulling as insert; Z_ENT and Z_OPT keep their stored values.
     */
    fun updateZCB_RECURRING(zcbRecurring: ZCB_RECURRING) {
        val values = ContentValues()
        values.put("ZISCLEARED", zcbRecurring.ZISCLEARED)
        values.put("ZRECURRING", zcbRecurring.ZRECURRING)
        values.put("ZRECURRINGTIME", zcbRecurring.ZRECURRINGTIME)
        values.put("ZTYPE", zcbRecurring.ZTYPE)
        values.put("ZREL_CATEGORY", zcbRecurring.ZREL_CATEGORY)
        try {
            values.put(
                "Z3_REL_CATEGORY",
                queryZCB_CATEGORY(zcbRecurring.ZREL_CATEGORY!!).Z_ENT
            )
        } catch (e: Exception) {
            LogShow(this, e.toString())
            values.put("Z3_REL_CATEGORY", null as String?)
        }
        values.put("ZREL_EXPENSEACCOUNT", zcbRecurring.ZREL_EXPENSEACCOUNT)
        values.put("ZREL_FROMACCOUNT", zcbRecurring.ZREL_FROMACCOUNT)
        values.put("ZREL_INCOMEACCOUNT", zcbRecurring.ZREL_INCOMEACCOUNT)
        values.put("ZREL_PAYEE", zcbRecurring.ZREL_PAYEE)
        values.put("ZREL_TOACCOUNT", zcbRecurring.ZREL_TOACCOUNT)
        // These nulls override the puts just above, so a row whose ZTYPE changes loses the links
        // of its old type.
        if (zcbRecurring.ZTYPE == 0) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_INCOMEACCOUNT", null as String?)
        }
        if (zcbRecurring.ZTYPE == 1) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        if (zcbRecurring.ZTYPE == 2) {
            values.put("ZREL_INCOMEACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        values.put("ZCURRENCYRATE", zcbRecurring.ZCURRENCYRATE)
        values.put("ZLASTDATE", zcbRecurring.ZLASTDATE)
        values.put("ZSTARTDATE", zcbRecurring.ZSTARTDATE)
        values.put("ZEXPENSEACCOUNT", zcbRecurring.ZEXPENSEACCOUNT)
        values.put("ZEXPENSECATEGORY", zcbRecurring.ZEXPENSECATEGORY)
        values.put("ZFROMACCOUNT", zcbRecurring.ZFROMACCOUNT)
        values.put("ZINCOMEACCOUNT", zcbRecurring.ZINCOMEACCOUNT)
        values.put("ZINCOMECATEGORY", zcbRecurring.ZINCOMECATEGORY)
        values.put("ZCHECKNUM", zcbRecurring.ZCHECKNUM)
        values.put("ZNOTE", zcbRecurring.ZNOTE)
        values.put("ZRECURRINGMONEY", zcbRecurring.ZRECURRINGMONEY)
        values.put("ZTOACCOUNT", zcbRecurring.ZTOACCOUNT)
        values.put("ZTRANSACTIONNAME", zcbRecurring.ZTRANSACTIONNAME)
        values.put("ZATTRIBUTE8", zcbRecurring.ZATTRIBUTE8)
        values.put("ZATTRIBUTE9", zcbRecurring.ZATTRIBUTE9)
        values.put("ZATTRIBUTE0", zcbRecurring.ZATTRIBUTE0)
        database.update(
            "ZCB_RECURRING",
            values,
            "Z_PK=?",
            arrayOf(zcbRecurring.Z_PK.toString())
        )
    }

    /**
     * Deletes only the recurring row; no other table is changed.
     */
    fun deleteZCB_RECURRING(zpk: Int) {
        database.delete("ZCB_RECURRING", "Z_PK=?", arrayOf(zpk.toString()))

    }

    /**
     * Loads every reminder row in the order SQLite returns them.
     */
    fun queryZCB_REMINDERList(): ArrayList<ZCB_REMINDER> {
        val zcbReminders = ArrayList<ZCB_REMINDER>()
        val cursor: Cursor = database.query("ZCB_REMINDER", null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val zcbReminder = ZCB_REMINDER()
                zcbReminder.Z_PK = getInt(cursor, "Z_PK")
                zcbReminder.ZSWITCHSTATUS = getInt(cursor, "ZSWITCHSTATUS")
                zcbReminder.ZREMINDERTIME = getLong(cursor, "ZREMINDERTIME")
                zcbReminder.ZNOTIFICATIONTEXT = getString(cursor, "ZNOTIFICATIONTEXT")
                zcbReminder.ZREPEATTIME = getString(cursor, "ZREPEATTIME")
                zcbReminders.add(zcbReminder)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbReminders
    }

    /**
     * Inserts a reminder with Z_ENT 9 and Z_OPT 1; Z_PK is not supplied.
     */
    fun insertZCB_REMINDER(zcbReminder: ZCB_REMINDER) {
        val values = ContentValues()
        values.put("Z_ENT", 9)
        values.put("Z_OPT", 1)
        values.put("ZSWITCHSTATUS", zcbReminder.ZSWITCHSTATUS)
        values.put("ZREMINDERTIME", zcbReminder.ZREMINDERTIME)
        values.put("ZNOTIFICATIONTEXT ", zcbReminder.ZNOTIFICATIONTEXT)
        values.put("ZREPEATTIME", zcbReminder.ZREPEATTIME)
        database.insert("ZCB_REMINDER", null, values)
    }

    /**
     * Rewrites the switch state, time, text and repeat fields of the reminder whose Z_PK matches.
     */
    fun updateZCB_REMINDER(zcbReminder: ZCB_REMINDER) {
        val values = ContentValues()
        values.put("ZSWITCHSTATUS", zcbReminder.ZSWITCHSTATUS)
        values.put("ZREMINDERTIME", zcbReminder.ZREMINDERTIME)
        values.put("ZNOTIFICATIONTEXT ", zcbReminder.ZNOTIFICATIONTEXT)
        values.put("ZREPEATTIME", zcbReminder.ZREPEATTIME)
        database.update("ZCB_REMINDER", values, "Z_PK=?", arrayOf(zcbReminder.Z_PK.toString()))
    }

    /**
     * Deletes the reminder row by Z_PK through deleteTableData.
     */
    fun deleteZCB_REMINDER(zpk: Int) {
        deleteTableData("ZCB_REMINDER", zpk)
    }


    /**
     * An empty table returns a fresh ZCB_SETTING whose fields hold that class's defaults, not
     * null.
     */
    fun queryZCB_SETTING(): ZCB_SETTING {
        //只读取第一条设置数据
        val cursor: Cursor = database.query("ZCB_SETTING", null, null, null, null, null, null)
        val zcbSetting = ZCB_SETTING()
        if (cursor.moveToFirst()) {
            zcbSetting.Z_PK = getInt(cursor, "Z_PK")
            zcbSetting.ZREMINDER = getInt(cursor, "ZREMINDER")
            zcbSetting.ZSHOWCLEARED = getInt(cursor, "ZSHOWCLEARED")
            zcbSetting.ZREL_PRIMARYACCOUNT = getInt(cursor, "ZREL_PRIMARYACCOUNT")
            zcbSetting.ZREL_PRIMARYEXPENSECATEGORY =
                (getInt(cursor, "ZREL_PRIMARYEXPENSECATEGORY"))
            zcbSetting.Z3_REL_PRIMARYEXPENSECATEGORY =
                (getInt(cursor, "Z3_REL_PRIMARYEXPENSECATEGORY"))
            zcbSetting.ZREL_PRIMARYINCOMECATEGORY =
                (getInt(cursor, "ZREL_PRIMARYINCOMECATEGORY"))
            zcbSetting.Z3_REL_PRIMARYINCOMECATEGORY =
                (getInt(cursor, "Z3_REL_PRIMARYINCOMECATEGORY"))
            zcbSetting.ZMONTHSTARTDATE = getInt(cursor, "ZMONTHSTARTDATE")
            zcbSetting.ZATTRIBUTE = getString(cursor, "ZATTRIBUTE")
            zcbSetting.ZATTRIBUTE1 = getString(cursor, "ZATTRIBUTE1")
            zcbSetting.ZATTRIBUTE2 = getString(cursor, "ZATTRIBUTE2")
            zcbSetting.ZATTRIBUTE3 = getString(cursor, "ZATTRIBUTE3")
            zcbSetting.ZBACKUPID = getString(cursor, "ZBACKUPID")
            zcbSetting.ZDATABASEIDENTIFIER = getString(cursor, "ZDATABASEIDENTIFIER")
            zcbSetting.ZHOMECURRENCY = getString(cursor, "ZHOMECURRENCY")
            zcbSetting.ZPRIMARYACCOUNT = getString(cursor, "ZPRIMARYACCOUNT")
            zcbSetting.ZPRIMARYEXPENSECATEGORY = getString(cursor, "ZPRIMARYEXPENSECATEGORY")
            zcbSetting.ZPRIMARYINCOMECATEGORY = getString(cursor, "ZPRIMARYINCOMECATEGORY")
        }
        cursor.close()
        return zcbSetting
    }


    /**
     * Writes all settings to the row matched by Z_PK; Z_ENT and Z_OPT are untouched.
     */
    fun updateZCB_SETTING(zcbSetting: ZCB_SETTING) {
        val values = ContentValues()
        values.put("ZREMINDER", zcbSetting.ZREMINDER)
        values.put("ZSHOWCLEARED", zcbSetting.ZSHOWCLEARED)
        values.put("ZREL_PRIMARYACCOUNT", zcbSetting.ZREL_PRIMARYACCOUNT)
        // A primary category of 0 stores NULL in both the relation and its Z3_ column, so the pair
        // is cleared together; any other value writes both fields as given. Example:
        // ZREL_PRIMARYINCOMECATEGORY 4 with Z3_REL_PRIMARYINCOMECATEGORY 5 stores 4 and 5.
        if (zcbSetting.ZREL_PRIMARYEXPENSECATEGORY == 0) {
            values.put("ZREL_PRIMARYEXPENSECATEGORY", null as String?)
            values.put("Z3_REL_PRIMARYEXPENSECATEGORY", null as String?)
        } else {
            values.put("ZREL_PRIMARYEXPENSECATEGORY", zcbSetting.ZREL_PRIMARYEXPENSECATEGORY)
            values.put(
                "Z3_REL_PRIMARYEXPENSECATEGORY",
                zcbSetting.Z3_REL_PRIMARYEXPENSECATEGORY
            )
        }
        if (zcbSetting.ZREL_PRIMARYINCOMECATEGORY == 0) {
            values.put("ZREL_PRIMARYINCOMECATEGORY", null as String?)
            values.put("Z3_REL_PRIMARYINCOMECATEGORY", null as String?)
        } else {
            values.put("ZREL_PRIMARYINCOMECATEGORY", zcbSetting.ZREL_PRIMARYINCOMECATEGORY)
            values.put(
                "Z3_REL_PRIMARYINCOMECATEGORY",
                zcbSetting.Z3_REL_PRIMARYINCOMECATEGORY
            )
        }
        values.put("ZMONTHSTARTDATE", zcbSetting.ZMONTHSTARTDATE)
        values.put("ZATTRIBUTE", zcbSetting.ZATTRIBUTE)
        values.put("ZATTRIBUTE1", zcbSetting.ZATTRIBUTE1)
        values.put("ZATTRIBUTE2", zcbSetting.ZATTRIBUTE2)
        values.put("ZATTRIBUTE3", zcbSetting.ZATTRIBUTE3)
        values.put("ZBACKUPID", zcbSetting.ZBACKUPID)
        values.put("ZDATABASEIDENTIFIER", zcbSetting.ZDATABASEIDENTIFIER)
        values.put("ZHOMECURRENCY", zcbSetting.ZHOMECURRENCY)
        values.put("ZPRIMARYACCOUNT", zcbSetting.ZPRIMARYACCOUNT)
        values.put("ZPRIMARYEXPENSECATEGORY", zcbSetting.ZPRIMARYEXPENSECATEGORY)
        values.put("ZPRIMARYINCOMECATEGORY", zcbSetting.ZPRIMARYINCOMECATEGORY)
        database.update("ZCB_SETTING", values, "Z_PK=?", arrayOf(zcbSetting.Z_PK.toString()))
    }

    //根剧转账交易查询对应的SPLit
    fun queryZCB_SPLITTRANSACTIONList(zpk: Int): ArrayList<ZCB_SPLITTRANSACTION> {
        // Returns the split rows whose ZREL_TRANSACTION equals zpk, in the order SQLite returns
        // them. A transaction with no splits yields an empty list, which deleteZCB_CATEGORY takes
        // as a parent with nothing left.
        val zcbSplittransactionls = ArrayList<ZCB_SPLITTRANSACTION>()
        val cursor: Cursor = database.query(
            "ZCB_SPLITTRANSACTION",
            null,
            "ZREL_TRANSACTION=?",
            arrayOf(zpk.toString()),
            null,
            null,
            null
        )
        if (cursor.moveToFirst()) {
            do {
                val zcbSplittransaction = ZCB_SPLITTRANSACTION()
                zcbSplittransaction.Z_PK = getInt(cursor, "Z_PK")
                zcbSplittransaction.ZREL_CATEGORY = getInt(cursor, "ZREL_CATEGORY")
                zcbSplittransaction.Z3_REL_CATEGORY = getInt(cursor, "Z3_REL_CATEGORY")
                zcbSplittransaction.ZREL_TRANSACTION = getInt(cursor, "ZREL_TRANSACTION")
                zcbSplittransaction.ZAMOUNT = getDouble(cursor, "ZAMOUNT")
                zcbSplittransaction.ZCATEGORYNAME = getString(cursor, "ZCATEGORYNAME")
                zcbSplittransactionls.add(zcbSplittransaction)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbSplittransactionls
    }


    /**
     * Loads every split row regardless of parent; updateZCB_CATEGORY filters this list in memory.
     */
    fun queryZCB_SPLITTRANSACTIONList(): ArrayList<ZCB_SPLITTRANSACTION> {
        val zcbSplittransactionls = ArrayList<ZCB_SPLITTRANSACTION>()
        val cursor: Cursor =
            database.query("ZCB_SPLITTRANSACTION", null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val zcbSplittransaction = ZCB_SPLITTRANSACTION()
                zcbSplittransaction.Z_PK = getInt(cursor, "Z_PK")
                zcbSplittransaction.ZREL_CATEGORY = getInt(cursor, "ZREL_CATEGORY")
                zcbSplittransaction.Z3_REL_CATEGORY = getInt(cursor, "Z3_REL_CATEGORY")
                zcbSplittransaction.ZREL_TRANSACTION = getInt(cursor, "ZREL_TRANSACTION")
                zcbSplittransaction.ZAMOUNT = getDouble(cursor, "ZAMOUNT")
                zcbSplittransaction.ZCATEGORYNAME = getString(cursor, "ZCATEGORYNAME")
                zcbSplittransactionls.add(zcbSplittransaction)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbSplittransactionls
    }

    /**
     * Inserts a split row with Z_ENT 11 and Z_OPT 1; ZREL_TRANSACTION must hold the parent
     * transaction's Z_PK for the per-transaction query to find it.
     */
    fun insertZCB_SPLITTRANSACTION(zcbSplittransaction: ZCB_SPLITTRANSACTION) {
        val values = ContentValues()
        values.put("Z_ENT", 11)
        values.put("Z_OPT", 1)
        values.put("ZREL_CATEGORY", zcbSplittransaction.ZREL_CATEGORY)
        // Same Z3_REL_CATEGORY lookup as the other writes, but a failure is stored as NULL without
        // being logged.
        try {
            values.put(
                "Z3_REL_CATEGORY",
                queryZCB_CATEGORY(zcbSplittransaction.ZREL_CATEGORY).Z_ENT
            )
        } catch (e: Exception) {
            values.put("Z3_REL_CATEGORY", null as String?)
        }
        values.put("ZREL_TRANSACTION", zcbSplittransaction.ZREL_TRANSACTION)
        values.put("ZAMOUNT", zcbSplittransaction.ZAMOUNT)
        values.put("ZCATEGORYNAME", zcbSplittransaction.ZCATEGORYNAME)
        database.insert("ZCB_SPLITTRANSACTION", null, values)
    }


    /**
     * Rewrites the split row matched by Z_PK, recomputing Z3_REL_CATEGORY from its category's
     * current Z_ENT.
     */
    fun updateZCB_SPLITTRANSACTION(zcbSplittransaction: ZCB_SPLITTRANSACTION) {
        val values = ContentValues()
        values.put("ZREL_CATEGORY", zcbSplittransaction.ZREL_CATEGORY)
        try {
            values.put(
                "Z3_REL_CATEGORY",
                queryZCB_CATEGORY(zcbSplittransaction.ZREL_CATEGORY).Z_ENT
            )
        } catch (e: Exception) {
            values.put("Z3_REL_CATEGORY", null as String?)
        }
        values.put("ZREL_TRANSACTION", zcbSplittransaction.ZREL_TRANSACTION)
        values.put("ZAMOUNT", zcbSplittransaction.ZAMOUNT)
        values.put("ZCATEGORYNAME", zcbSplittransaction.ZCATEGORYNAME)
        database.update(
            "ZCB_SPLITTRANSACTION", values, "Z_PK=?", arrayOf(
                zcbSplittransaction.Z_PK.toString()
            )
        )
    }

    /**
     * Deletes the split rows chosen by wherecase, with transactionZpk bound to its single
     * placeholder; every caller in this class passes ZREL_TRANSACTION=? to remove all splits of
     * one transaction.
     */
    fun deleteTransactionZCB_SPLITTRANSACTION(transactionZpk: Int, wherecase: String) {
        deleteTableData("ZCB_SPLITTRANSACTION", wherecase, transactionZpk)
    }

    /**
     * Deletes one split row by its own Z_PK and leaves the parent's ZAMOUNT as stored.
     */
    fun deleteZCB_SPLITTRANSACTION(zpk: Int) {
        deleteTableData("ZCB_SPLITTRANSACTION", zpk)
    }

    /**
     * Loads transactions newest ZDATE first, optionally filtered. The ? placeholders in selection
     * must match the length of array, and with both null every transaction is returned.
     */
    fun queryZCB_TRANSACTIONList(
        selection: String? = null, array: Array<String>? = null
    ): ArrayList<ZCB_TRANSACTION> {
        val zcbTransactionsls = ArrayList<ZCB_TRANSACTION>()
        val cursor: Cursor =
            database.query("ZCB_TRANSACTION", null, selection, array, null, null, "ZDATE DESC")
        if (cursor.moveToFirst()) {
            do {
                val zcbTransaction = ZCB_TRANSACTION()
                zcbTransaction.Z_PK = getInt(cursor, "Z_PK")
                zcbTransaction.ZISCLEARED = getInt(cursor, "ZISCLEARED")
                zcbTransaction.ZISRECURRING = getInt(cursor, "ZISRECURRING")
                zcbTransaction.ZISSPLIT = getInt(cursor, "ZISSPLIT")
                zcbTransaction.ZTYPE = getInt(cursor, "ZTYPE")
                zcbTransaction.ZREL_CATEGORY = getInt(cursor, "ZREL_CATEGORY")
                zcbTransaction.Z3_REL_CATEGORY = getInt(cursor, "Z3_REL_CATEGORY")
                zcbTransaction.ZREL_EXPENSEACCOUNT = getInt(cursor, "ZREL_EXPENSEACCOUNT")
                zcbTransaction.ZREL_FROMACCOUNT = getInt(cursor, "ZREL_FROMACCOUNT")
                zcbTransaction.ZREL_INCOMEACCOUNT = getInt(cursor, "ZREL_INCOMEACCOUNT")
                zcbTransaction.ZREL_PAYEE = getInt(cursor, "ZREL_PAYEE")
                zcbTransaction.ZREL_TOACCOUNT = getInt(cursor, "ZREL_TOACCOUNT")
                zcbTransaction.ZAMOUNT = getDouble(cursor, "ZAMOUNT")
                zcbTransaction.ZCURRENCYRATE = getDouble(cursor, "ZCURRENCYRATE")

                zcbTransaction.ZDATE = getLong(cursor, "ZDATE")
                zcbTransaction.ZTIMESECTION = getLong(cursor, "ZTIMESECTION")
                zcbTransaction.ZCHECKNUMBER = getString(cursor, "ZCHECKNUMBER")
                zcbTransaction.ZDESCRIPTIONNAME = getString(cursor, "ZDESCRIPTIONNAME")
                zcbTransaction.ZEXPENSEACCOUNT = getString(cursor, "ZEXPENSEACCOUNT")
                zcbTransaction.ZEXPENSECATEGORY = getString(cursor, "ZEXPENSECATEGORY")
                zcbTransaction.ZFROMACCOUNT = getString(cursor, "ZFROMACCOUNT")
                zcbTransaction.ZINCOMEACCOUNT = getString(cursor, "ZINCOMEACCOUNT")
                zcbTransaction.ZINCOMECATEGORY = getString(cursor, "ZINCOMECATEGORY")
                zcbTransaction.ZNOTE = getString(cursor, "ZNOTE")
                zcbTransaction.ZTOACCOUNT = getString(cursor, "ZTOACCOUNT")
                zcbTransaction.ZTRANSACTIONMONEY = getString(cursor, "ZTRANSACTIONMONEY")
                zcbTransaction.ZATTRIBUTE = getString(cursor, "ZATTRIBUTE")
                zcbTransaction.ZATTRIBUTE0 = getString(cursor, "ZATTRIBUTE0")
                zcbTransactionsls.add(zcbTransaction)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return zcbTransactionsls
    }


    /**
     * Looks up one transaction by Z_PK; with no match, a fresh ZCB_TRANSACTION is returned instead
     * of null.
     */
    fun queryZCB_TRANSACTION(zpk: Int): ZCB_TRANSACTION {
        val cursor: Cursor = database.query(
            "ZCB_TRANSACTION",
            null,
            "Z_PK=?",
            arrayOf(zpk.toString()),
            null,
            null,
            null
        )
        val zcbTransaction = ZCB_TRANSACTION()
        if (cursor.moveToFirst()) {
            zcbTransaction.Z_PK = getInt(cursor, "Z_PK")
            zcbTransaction.ZISCLEARED = getInt(cursor, "ZISCLEARED")
            zcbTransaction.ZISRECURRING = getInt(cursor, "ZISRECURRING")
            zcbTransaction.ZISSPLIT = getInt(cursor, "ZISSPLIT")
            zcbTransaction.ZTYPE = getInt(cursor, "ZTYPE")
            zcbTransaction.ZREL_CATEGORY = getInt(cursor, "ZREL_CATEGORY")
            zcbTransaction.Z3_REL_CATEGORY = getInt(cursor, "Z3_REL_CATEGORY")
            zcbTransaction.ZREL_EXPENSEACCOUNT = getInt(cursor, "ZREL_EXPENSEACCOUNT")
            zcbTransaction.ZREL_FROMACCOUNT = getInt(cursor, "ZREL_FROMACCOUNT")
            zcbTransaction.ZREL_INCOMEACCOUNT = getInt(cursor, "ZREL_INCOMEACCOUNT")
            zcbTransaction.ZREL_PAYEE = getInt(cursor, "ZREL_PAYEE")
            zcbTransaction.ZREL_TOACCOUNT = getInt(cursor, "ZREL_TOACCOUNT")
            zcbTransaction.ZAMOUNT = getDouble(cursor, "ZAMOUNT")
            zcbTransaction.ZCURRENCYRATE = getDouble(cursor, "ZCURRENCYRATE")

            zcbTransaction.ZDATE = getLong(cursor, "ZDATE")
            zcbTransaction.ZTIMESECTION = getLong(cursor, "ZTIMESECTION")
            zcbTransaction.ZCHECKNUMBER = getString(cursor, "ZCHECKNUMBER")
            zcbTransaction.ZDESCRIPTIONNAME = getString(cursor, "ZDESCRIPTIONNAME")
            zcbTransaction.ZEXPENSEACCOUNT = getString(cursor, "ZEXPENSEACCOUNT")
            zcbTransaction.ZEXPENSECATEGORY = getString(cursor, "ZEXPENSECATEGORY")
            zcbTransaction.ZFROMACCOUNT = getString(cursor, "ZFROMACCOUNT")
            zcbTransaction.ZINCOMEACCOUNT = getString(cursor, "ZINCOMEACCOUNT")
            zcbTransaction.ZINCOMECATEGORY = getString(cursor, "ZINCOMECATEGORY")
            zcbTransaction.ZNOTE = getString(cursor, "ZNOTE")
            zcbTransaction.ZTOACCOUNT = getString(cursor, "ZTOACCOUNT")
            zcbTransaction.ZTRANSACTIONMONEY = getString(cursor, "ZTRANSACTIONMONEY")
            zcbTransaction.ZATTRIBUTE = getString(cursor, "ZATTRIBUTE")
            zcbTransaction.ZATTRIBUTE0 = getString(cursor, "ZATTRIBUTE0")
        }
        cursor.close()
        return zcbTransaction
    }

    /**
     * Inserts with Z_ENT 12 and Z_OPT 1 and returns the new row id, or -1 on failure. Split rows
     * link to their parent through ZREL_TRANSACTION, so this id is the value they need.
     */
    fun insertZCB_TRANSACTION(zcbTransaction: ZCB_TRANSACTION): Long {
        val values = ContentValues()
        values.put("Z_ENT", 12)
        values.put("Z_OPT", 1)
        values.put("ZISCLEARED", zcbTransaction.ZISCLEARED)
        values.put("ZISRECURRING", zcbTransaction.ZISRECURRING)
        values.put("ZISSPLIT", zcbTransaction.ZISSPLIT)
        values.put("ZTYPE", zcbTransaction.ZTYPE)
        // Both branches below replace this put, since a later put for the same key overwrites the
        // earlier one.
        values.put("ZREL_CATEGORY", zcbTransaction.ZREL_CATEGORY)
        // A split parent (ZISSPLIT 1) stores no category of its own, since its split rows carry
        // them. Otherwise the category and its Z_ENT are written, and a null ZREL_CATEGORY or
        // failed lookup leaves Z3_REL_CATEGORY NULL.
        if (zcbTransaction.ZISSPLIT == 1) {
            values.put("ZREL_CATEGORY", null as String?)
            values.put("Z3_REL_CATEGORY", null as String?)
        } else {
            values.put("ZREL_CATEGORY", zcbTransaction.ZREL_CATEGORY)
            try {
                values.put(
                    "Z3_REL_CATEGORY",
                    queryZCB_CATEGORY(zcbTransaction.ZREL_CATEGORY!!).Z_ENT
                )
            } catch (e: Exception) {
                values.put("Z3_REL_CATEGORY", null as String?)
            }
        }
        values.put("ZREL_EXPENSEACCOUNT", zcbTransaction.ZREL_EXPENSEACCOUNT)
        values.put("ZREL_FROMACCOUNT", zcbTransaction.ZREL_FROMACCOUNT)
        values.put("ZREL_INCOMEACCOUNT", zcbTransaction.ZREL_INCOMEACCOUNT)
        values.put("ZREL_PAYEE", zcbTransaction.ZREL_PAYEE)
        values.put("ZREL_TOACCOUNT", zcbTransaction.ZREL_TOACCOUNT)
        // Same ZTYPE rule as the recurring writes: only the account links of the given type are
        // kept, which deleteTransactionByAccount relies on.
        if (zcbTransaction.ZTYPE == 0) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_INCOMEACCOUNT", null as String?)
        }
        if (zcbTransaction.ZTYPE == 1) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        if (zcbTransaction.ZTYPE == 2) {
            values.put("ZREL_INCOMEACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        values.put("ZAMOUNT", zcbTransaction.ZAMOUNT)
        values.put("ZCURRENCYRATE", zcbTransaction.ZCURRENCYRATE)
        values.put("ZDATE", zcbTransaction.ZDATE)
        values.put("ZTIMESECTION", zcbTransaction.ZTIMESECTION)
        values.put("ZCHECKNUMBER", zcbTransaction.ZCHECKNUMBER)
        values.put("ZDESCRIPTIONNAME", zcbTransaction.ZDESCRIPTIONNAME)
        values.put("ZEXPENSEACCOUNT", zcbTransaction.ZEXPENSEACCOUNT)
        values.put("ZEXPENSECATEGORY", zcbTransaction.ZEXPENSECATEGORY)
        values.put("ZFROMACCOUNT", zcbTransaction.ZFROMACCOUNT)
        values.put("ZINCOMEACCOUNT", zcbTransaction.ZINCOMEACCOUNT)
        values.put("ZINCOMECATEGORY", zcbTransaction.ZINCOMECATEGORY)
        values.put("ZNOTE", zcbTransaction.ZNOTE)
        values.put("ZTOACCOUNT", zcbTransaction.ZTOACCOUNT)
        values.put("ZTRANSACTIONMONEY", zcbTransaction.ZTRANSACTIONMONEY)
        values.put("ZATTRIBUTE", zcbTransaction.ZATTRIBUTE)
        values.put("ZATTRIBUTE0", zcbTransaction.ZATTRIBUTE0)
        val dateID = database.insert("ZCB_TRANSACTION", null, values)
        // For a non-split row, any split rows already pointing at the new id are removed; a
        // ZISSPLIT of null or another value skips this. If the insert failed, dateID is -1 and the
        // delete targets ZREL_TRANSACTION -1.
        if (zcbTransaction.ZISSPLIT == 0) {
            deleteTransactionZCB_SPLITTRANSACTION(
                dateID.toInt(),
                "ZREL_TRANSACTION=?"
            )
        }
        return dateID
    }


    /**
     * Rewrites the transaction matched by Z_PK using the same category and ZTYPE rules as insert.
     * ZATTRIBUTE0, Z_ENT and Z_OPT are not in the values, so their stored contents stay.
     */
    fun updateZCB_TRANSACTION(zcbTransaction: ZCB_TRANSACTION) {
        val values = ContentValues()
        values.put("ZISCLEARED", zcbTransaction.ZISCLEARED)
        values.put("ZISRECURRING", zcbTransaction.ZISRECURRING)
        values.put("ZISSPLIT", zcbTransaction.ZISSPLIT)
        values.put("ZTYPE", zcbTransaction.ZTYPE)
        if (zcbTransaction.ZISSPLIT == 1) {
            values.put("ZREL_CATEGORY", null as String?)
            values.put("Z3_REL_CATEGORY", null as String?)
        } else {
            values.put("ZREL_CATEGORY", zcbTransaction.ZREL_CATEGORY)
            try {
                values.put(
                    "Z3_REL_CATEGORY",
                    queryZCB_CATEGORY(zcbTransaction.ZREL_CATEGORY!!).Z_ENT
                )
            } catch (e: Exception) {
                values.put("Z3_REL_CATEGORY", null as String?)
            }
        }
        values.put("ZREL_PAYEE", zcbTransaction.ZREL_PAYEE)
        values.put("ZREL_EXPENSEACCOUNT", zcbTransaction.ZREL_EXPENSEACCOUNT)
        values.put("ZREL_FROMACCOUNT", zcbTransaction.ZREL_FROMACCOUNT)
        values.put("ZREL_TOACCOUNT", zcbTransaction.ZREL_TOACCOUNT)
        values.put("ZREL_INCOMEACCOUNT", zcbTransaction.ZREL_INCOMEACCOUNT)
        if (zcbTransaction.ZTYPE == 0) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_INCOMEACCOUNT", null as String?)
        }
        if (zcbTransaction.ZTYPE == 1) {
            values.put("ZREL_FROMACCOUNT", null as String?)
            values.put("ZREL_TOACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        if (zcbTransaction.ZTYPE == 2) {
            values.put("ZREL_INCOMEACCOUNT", null as String?)
            values.put("ZREL_EXPENSEACCOUNT", null as String?)
        }
        values.put("ZAMOUNT", zcbTransaction.ZAMOUNT)
        values.put("ZCURRENCYRATE", zcbTransaction.ZCURRENCYRATE)
        values.put("ZDATE", zcbTransaction.ZDATE)
        values.put("ZTIMESECTION", zcbTransaction.ZTIMESECTION)
        values.put("ZCHECKNUMBER", zcbTransaction.ZCHECKNUMBER)
        values.put("ZDESCRIPTIONNAME", zcbTransaction.ZDESCRIPTIONNAME)
        values.put("ZEXPENSEACCOUNT", zcbTransaction.ZEXPENSEACCOUNT)
        values.put("ZEXPENSECATEGORY", zcbTransaction.ZEXPENSECATEGORY)
        values.put("ZFROMACCOUNT", zcbTransaction.ZFROMACCOUNT)
        values.put("ZINCOMEACCOUNT", zcbTransaction.ZINCOMEACCOUNT)
        values.put("ZINCOMECATEGORY", zcbTransaction.ZINCOMECATEGORY)
        values.put("ZNOTE", zcbTransaction.ZNOTE)
        values.put("ZTOACCOUNT", zcbTransaction.ZTOACCOUNT)
        values.put("ZTRANSACTIONMONEY", zcbTransaction.ZTRANSACTIONMONEY)
        values.put("ZATTRIBUTE", zcbTransaction.ZATTRIBUTE)
        database.update(
            "ZCB_TRANSACTION", values, "Z_PK=?", arrayOf(zcbTransaction.Z_PK.toString())
        )
        // Saving a transaction with ZISSPLIT 0 removes its split rows after the update, so
        // switching it back to split later starts with none.
        if (zcbTransaction.ZISSPLIT == 0) {
            deleteTransactionZCB_SPLITTRANSACTION(
                zcbTransaction.Z_PK, "ZREL_TRANSACTION=?"
            )
        }
    }


    /**
     * Removes the transaction first and then every split row whose ZREL_TRANSACTION is zpk.
     * deleteZCB_PAYEE and deleteZCB_CATEGORY rely on this to clear the children.
     */
    fun deleteZCB_TRANSACTION(zpk: Int) {
        deleteTableData("ZCB_TRANSACTION", zpk)
        //删除表中对应的事务的数据
        deleteTransactionZCB_SPLITTRANSACTION(
            zpk,
            "ZREL_TRANSACTION=?"
        )
    }
}

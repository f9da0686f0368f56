/*
 * Loads transactions, payees, accounts, categories, split lines, exchange rates and recurring
 * entries from the inherited database helper, and either returns them or publishes them to
 * LiveData for screens to observe. Most lookups by key fetch a whole table and filter it in memory
 * by Z_PK. Writes go straight to the helper and never refresh the LiveData, so a screen must query
 * again to see saved changes. getZcbCurrencyrate also sets rateFlag, which callers read after that
 * call.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CURRENCYRATE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION

import java.util.ArrayList

class TransactionViewModel :BaseViewModel(){




    private var transactionData = MutableLiveData<ZCB_TRANSACTION>()
    fun getTransactionData() : LiveData<ZCB_TRANSACTION> = transactionData

    /**
     * Written only by getZcbCurrencyrate: true when a stored rate matched, false when it returned
     * 0.0.
     */
    var rateFlag = false //Flag of conversion exchange rate

    private var transactionListData = MutableLiveData<ArrayList<ZCB_TRANSACTION>>()
    fun getTransactionListData() : LiveData<ArrayList<ZCB_TRANSACTION>> = transactionListData

    fun  queryTransactionListData(){
        val transactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        transactionListData.value = transactionList
    }


    /**
     * The key must exist, since first() throws NoSuchElementException on an empty filtered list.
     */
    fun queryTransactionData(zPk:Int){
        val transactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter {
            it.Z_PK == zPk
        }
        val transaction = transactionList.first()
        if(transaction != null){
            transactionData.value = transaction
        }
    }
    var zcbPayeeData = MutableLiveData<ZCB_PAYEE>()


    /**
     * As in getPayee, an unknown key makes first() throw NoSuchElementException.
     */
    fun queryPayee(zPk:Int){
        val payList = mySqliteOpenHelper.queryZCB_PAYEEList()
        LogShow(this,"数据"+zPk)
        zcbPayeeData.value = payList.filter {
            it.Z_PK == zPk
        }.first()
    }

    fun getPayee(zPk:Int):ZCB_PAYEE{
        val payList = mySqliteOpenHelper.queryZCB_PAYEEList()
        return payList.filter {
            it.Z_PK == zPk
        }.first()

    }

    var zcbPayeeListData = MutableLiveData<ArrayList<ZCB_PAYEE>>()

    /**
     * Case-insensitive substring match on payee names: "ca" matches "Cafe" and "Local Cab", and an
     * empty s matches every payee. Each ZNAME must be non-null, or !! throws.
     */
    fun queryPayeeList(s:String){
        val payList = mySqliteOpenHelper.queryZCB_PAYEEList()
        zcbPayeeListData.value = payList.filter {
            it.ZNAME!!.toUpperCase().contains(s.toUpperCase())
        } as ArrayList<ZCB_PAYEE>
    }

    fun getPayeeList():ArrayList<ZCB_PAYEE>{
        return mySqliteOpenHelper.queryZCB_PAYEEList()
    }


    var zcbAccountData = MutableLiveData<ZCB_ACCOUNT>()
    var zcbToAccountData = MutableLiveData<ZCB_ACCOUNT>()

    /**
     * type 2 fills zcbToAccountData and any other value fills zcbAccountData. A missing account
     * throws inside getZcbAccount.
     */
    fun queryAccount(zPk:Int,type:Int){
        val account  = getZcbAccount(zPk)
        if(type == 2){
            zcbToAccountData.value = account
        }else {
            zcbAccountData.value = account
        }
    }

    fun getDefaultcbAccount():ZCB_ACCOUNT{
        return getZcbAccount(getZcbSetting().ZREL_PRIMARYACCOUNT)
    }

    /**
     * !! turns a missing account into a NullPointerException, so callers get either an account or
     * an exception.
     */
    fun getZcbAccount(accountZpk: Int):ZCB_ACCOUNT{
        val account = mySqliteOpenHelper.queryZCB_ACCOUNT(accountZpk)
        return account!!
    }

    /**
     * type 1 resolves the setting's primary income category, and any other value, such as 0,
     * resolves the primary expense category.
     */
    fun getDefaultcbCategory(type:Int):ZCB_CATEGORY{
        val expenseCategory = getZcbSetting().ZREL_PRIMARYEXPENSECATEGORY //Expense category
         return getZAccountCategory(if(type == 1){getZcbSetting().ZREL_PRIMARYINCOMECATEGORY}else{expenseCategory})
    }

    /**
     * A missing key does not throw here: the exception from first() is caught and a new default
     * ZCB_CATEGORY is returned instead.
     */
    private fun getZAccountCategory(zpk:Int) :ZCB_CATEGORY{
        val categoryList = mySqliteOpenHelper.queryZCB_CATEGORYList()
        try {
            return categoryList.filter {
                it.Z_PK == zpk
            }.first()
        }catch (e:Exception){
            return  ZCB_CATEGORY()
        }

    }

    var zcbCategoryData =MutableLiveData<ZCB_CATEGORY>()
    fun queryCategory(zPk: Int) {
        zcbCategoryData.value =  getZAccountCategory(zPk)
    }

    fun getCategory(zPk: Int):ZCB_CATEGORY {
        return mySqliteOpenHelper.queryZCB_CATEGORY(zPk)
    }

    /**
     * The helper's Long result is narrowed with toInt(), so values above Int.MAX_VALUE wrap
     * around.
     */
    fun insertZcbTransaction(zcbTransaction:ZCB_TRANSACTION):Int{
        return mySqliteOpenHelper.insertZCB_TRANSACTION(zcbTransaction).toInt()
    }

    fun updateZcbTransaction(zcbTransaction: ZCB_TRANSACTION){
        mySqliteOpenHelper.updateZCB_TRANSACTION(zcbTransaction)
    }

    fun getSplit(i: Int): ArrayList<ZCB_SPLITTRANSACTION> {
       return mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(i)
    }

    /**
     * Replaces the transaction's splits: rows linked through ZREL_TRANSACTION are deleted first,
     * then one split row is inserted for each category. A null super-category or splitAmount
     * leaves that field at the new object's default, and an empty splitList only clears the old
     * rows.
     */
    fun insertZCB_SPLIT(splitList: ArrayList<ZCB_CATEGORY>, zcbTransactionZpk:Int) {
        if(getSplit(zcbTransactionZpk).size>  0){
            mySqliteOpenHelper.deleteTransactionZCB_SPLITTRANSACTION(zcbTransactionZpk,"ZREL_TRANSACTION=?")
        }
        splitList.forEach {
            val splittransaction = ZCB_SPLITTRANSACTION()
            splittransaction.ZREL_CATEGORY = it.Z_PK
            if(it.Z3_REL_SUPERCATEGORY != null){
               splittransaction.Z3_REL_CATEGORY = it.Z3_REL_SUPERCATEGORY!!
            }
            if(it.splitAmount != null){
                splittransaction.ZAMOUNT = it.splitAmount!!
            }
            splittransaction.ZREL_TRANSACTION = zcbTransactionZpk
            splittransaction.ZCATEGORYNAME = it.ZNAME

            mySqliteOpenHelper.insertZCB_SPLITTRANSACTION(splittransaction)

        }
    }

    fun deleteZCB_SPLIT(zcbTransactionZpk:Int) {
        if(getSplit(zcbTransactionZpk).size >  0){
            mySqliteOpenHelper.deleteTransactionZCB_SPLITTRANSACTION(zcbTransactionZpk,"ZREL_TRANSACTION=?")
        }
    }

    /**
     * Direction matters: a rate stored from USD to EUR does not match a request from EUR to USD.
     * With several matches the first one wins; with none, 0.0 is returned.
     */
    fun getZcbCurrencyrate(account:ZCB_ACCOUNT,toAccount:ZCB_ACCOUNT):Double{


        val currency  = account.ZCURRENCY
        val toAccountCurrency  = toAccount.ZCURRENCY
        val exchangRate:List<ZCB_CURRENCYRATE> = mySqliteOpenHelper.queryZCB_CURRENCYRATEList().filter {
            it.ZFROMACCOUNTCURRENCY == currency && toAccountCurrency == it.ZTOACCOUNTCURRENCY
        }
        if(exchangRate.size>0){
            rateFlag = true
            return exchangRate[0].ZCURRENCYRATE
        }else{
            rateFlag = false
            return 0.0
        }
    }

    /**
     * Upsert keyed by currency pair: when a row for the same from and to currencies exists, its
     * Z_PK is copied onto the argument so that the update overwrites that row; otherwise a new row
     * is inserted.
     */
    fun insertZcbCurrencyrate(zcbCurrencyrate: ZCB_CURRENCYRATE){
        val exchangRate = mySqliteOpenHelper.queryZCB_CURRENCYRATEList().filter {
            it.ZFROMACCOUNTCURRENCY == zcbCurrencyrate.ZFROMACCOUNTCURRENCY && zcbCurrencyrate.ZTOACCOUNTCURRENCY == it.ZTOACCOUNTCURRENCY
        }
        if(exchangRate.size > 0){
            zcbCurrencyrate.Z_PK = exchangRate[0].Z_PK
            mySqliteOpenHelper.updateZCB_CURRENCYRATE(zcbCurrencyrate)
        }else {
            mySqliteOpenHelper.insertZCB_CURRENCYRATE(zcbCurrencyrate)
        }
    }



    /**

     * ZCB_RECURRING


     * **/

    var recurringData = MutableLiveData<ZCB_RECURRING>()

    var recurringListData = MutableLiveData<ArrayList<ZCB_RECURRING>>()

    fun queryZCB_RECURRINGData( zPk: Int) {
        val zcbRecurring =mySqliteOpenHelper.queryZCB_RECURRING(zPk)
        recurringData.value = zcbRecurring
    }

    fun queryZCB_RECURRINGListData( ) {
        recurringListData.value = mySqliteOpenHelper.queryZCB_RECURRINGList()
    }

    fun updateZCB_RECURRING(recurring: ZCB_RECURRING){
        mySqliteOpenHelper.updateZCB_RECURRING(recurring)
    }

    fun insertZCB_RECURRING(recurring: ZCB_RECURRING){
        mySqliteOpenHelper.insertZCB_RECURRING(recurring)
    }

    /**
     * Returns the helper's Long result unchanged, whereas insertZcbTransaction narrows it to Int.
     */
    fun insertZCB_PAYEE(zcbPayee:ZCB_PAYEE):Long{
        return mySqliteOpenHelper.insertZCB_PAYEE(zcbPayee)
    }

}

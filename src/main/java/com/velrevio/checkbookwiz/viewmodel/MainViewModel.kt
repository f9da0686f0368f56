/*
 * Backs the main transaction screen. It reads accounts, transactions and payees through the SQLite
 * helper inherited from BaseViewModel and keeps the transactions that fall in the period around a
 * given timestamp. It then adds currency units and account names to those transactions and
 * publishes them through LiveData. queryTransactionList is the main path: it also writes changed
 * payee names back and sets showClearTipFlag, so that flag should only be read after the call. The
 * remaining methods pass single writes and the category query straight to the helper.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION

class MainViewModel : BaseViewModel() {
    private val textData = MutableLiveData<String>()

    val data: LiveData<String>
        get() {
            return textData
        }

    fun setText(string: String) {
        textData.value = string
    }

    /**
     * Becomes true only when transactions exist in the period, cleared rows are hidden, and every
     * one of them is cleared, so the screen can explain why the list is empty. It is reset to
     * false on each call to queryTransactionList.
     */
    var showClearTipFlag = false
    private val accountList = MutableLiveData<ArrayList<ZCB_ACCOUNT>>()

    val accounts: LiveData<ArrayList<ZCB_ACCOUNT>>
        get() {
            return accountList
        }

    fun queryAccounts() {
        // Replaces the value with every account on each call; setting value rather than posting
        // means this must run on the main thread.
        accountList.value = mySqliteOpenHelper!!.queryZCB_ACCOUNTList()
    }

    /**
     * Receives the period's rows, minus cleared ones when they are hidden, plus any ad
     * placeholders.
     */
    var transactionList = MutableLiveData<ArrayList<ZCB_TRANSACTION>>()

    /**
     * 按时间显示流水
     */
    fun queryTransactionList(dateTime: Long) {
        val accountZcbList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val trsList = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        val payeeZcbList = mySqliteOpenHelper.queryZCB_PAYEEList()
        //获取开始时的毫秒时间戳
        val dayStart = dateTime.toStartTime()
        //获取结束时的毫秒时间戳
        val dayEnd = dateTime.toEndTime()
        //筛选该时间段内的所有流水
        val monthList = ArrayList(trsList.filter { it.ZDATE.iosToJavaTime() >= dayStart && it.ZDATE.iosToJavaTime() <= dayEnd })

        // The unit is the third "--"-separated part of the matching account's ZCURRENCY; first()
        // throws if no account matches, and !! throws on a null currency.
        for (it in monthList) {
            when(it.ZTYPE) {
                0 -> {//支出
                    val account = accountZcbList.filter {account ->
                        account.Z_PK == it.ZREL_EXPENSEACCOUNT
                    }.first()
                    val currncy = account.ZCURRENCY!!
                    val array = currncy.split("--")
                    //单位
                    it.amountUnit = array[2]
                }
                1 -> {//收入
                    val account = accountZcbList.filter {account ->
                        account.Z_PK == it.ZREL_INCOMEACCOUNT
                    }.first()
                    val currncy = account.ZCURRENCY!!
                    val array = currncy.split("--")
                    //单位
                    it.amountUnit = array[2]
                }
                // Transfers take the unit from the source account and also copy both account names
                // onto the row.
                2 -> {//转账
                    val fromAccount = accountZcbList.filter {account ->
                        account.Z_PK == it.ZREL_FROMACCOUNT
                    }.first()
                    val currncy = fromAccount.ZCURRENCY!!
                    val array = currncy.split("--")
                    //单位
                    it.amountUnit = array[2]
                    it.ZFROMACCOUNT = fromAccount.ZNAME
                    val toAccount = accountZcbList.first { account ->
                        account.Z_PK == it.ZREL_TOACCOUNT
                    }
                    it.ZTOACCOUNT = toAccount.ZNAME
                }
            }
            // Every type except 2, including unexpected values, looks up its payee, but a row is
            // written back only when the stored name differs.
            if(it.ZTYPE != 2){//非转账，更新收款人名称
                val payee = payeeZcbList.first {payee ->
                    payee.Z_PK == it.ZREL_PAYEE
                }

                if(it.ZDESCRIPTIONNAME != payee.ZNAME){
                    it.ZDESCRIPTIONNAME = payee.ZNAME
                    //更新本地收款人名称
                    mySqliteOpenHelper.updateZCB_TRANSACTION(it)
                }
            }
        }
        /**
         * 处理是否纳入统计字段
         */
        //纳入统计字段 >>>>>>>>>>>>
        val havingStats = monthList.filter { getTotalTransactionStateFlag(accountZcbList,it) }
        // Only rows accepted by getTotalTransactionStateFlag are touched; the others keep the
        // intoStats value they were loaded with.
        for (y in havingStats) {
            y.intoStats = true
        }
        //<<<<<<<<<<<<<<

        showClearTipFlag = false
        //如果不显示已清,则过滤已清流水
        if(getZcbSetting().ZSHOWCLEARED == 0){
            val removeClearList = ArrayList(monthList.filter { it.ZISCLEARED == 0 })
            //广告
            if(Constants.Have_AdFlag) addAdEntity(removeClearList)

            // For example, five transactions that are all cleared leave an empty list and raise
            // the flag; with zero transactions the flag stays false.
            if(monthList.size > 0 && removeClearList.size == 0){
                showClearTipFlag = true
            }
            transactionList.value = removeClearList

        }else{
            //广告
            if(Constants.Have_AdFlag) addAdEntity(monthList)

            transactionList.value = monthList
        }

    }

    /**
     * Inserts shift later rows, so the positions are rechecked against the growing list. With 10
     * rows, ads go in at indexes 3, 6 and 9: after the first three rows and then after every two.
     * With 6 rows only index 3 gets an ad, and at most five are ever added.
     */
    private fun addAdEntity(transactionList:ArrayList<ZCB_TRANSACTION>) {
        LogShow(this,"添加广告" + transactionList.size)
        if(transactionList.size >= 6) {
            for(i in 1..5){
                if (transactionList.size > i * 3) {
                    val transaction = ZCB_TRANSACTION()
                    transaction.adFlag = true
                    if(i * 3 < transactionList.size - 1) transactionList.add(i * 3,transaction)
                }
            }

        }
    }

    /**
     * 新增流水
     */
    fun insertZcbTransaction(zcbTransaction: ZCB_TRANSACTION){
        // These write methods do not refresh transactionList; queryTransactionList must run again
        // to show the change.
        mySqliteOpenHelper.insertZCB_TRANSACTION(zcbTransaction)
    }

    /**
     * 更新流水
     */
    fun updateZcbTransaction(zcbTransaction: ZCB_TRANSACTION){
        mySqliteOpenHelper.updateZCB_TRANSACTION(zcbTransaction)
    }

    /**
     * 删除流水
     */
    fun deleteZcbTransaction(zpk: Int){
        mySqliteOpenHelper.deleteZCB_TRANSACTION(zpk)
    }

    /**
     * Queries the helper on every call and does not publish the result through LiveData.
     */
    fun getCategoryList(): ArrayList<ZCB_CATEGORY> {
        return mySqliteOpenHelper.queryZCB_CATEGORYList()
    }
}

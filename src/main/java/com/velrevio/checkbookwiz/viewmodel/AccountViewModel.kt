/*
 * Loads accounts and transactions through mySqliteOpenHelper, works out running, total and cleared
 * balances, and publishes them to screens through LiveData. queryAccountsData fills the account
 * list and a home-currency total, and caches that list for queryAccountData to pick from.
 * queryTransactionsData builds one account's transaction list, five summary amounts and a
 * month-by-month balance chart. Both walk transactions from the end of the list to the front and
 * write a running balance into each transaction. When Constants.Have_AdFlag is set, placeholder
 * entries with adFlag true are spliced into the published lists, so readers of those lists must
 * skip them.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNTICON
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import java.text.SimpleDateFormat

class AccountViewModel:BaseViewModel() {
    /**
     * Set only by queryAccountData; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var zcbAccount:ZCB_ACCOUNT
    /**
     * Five amounts for the open account, filled by queryTransactionsData in the order stated
     * there.
     */
    var amountsData= MutableLiveData<ArrayList<Double>>()
    /**
     * Cache filled by queryAccountsData, after balances and any ad placeholders are added, and
     * reused by queryAccountData; null until one of them loads it.
     */
    private var zcbAccountlist: java.util.ArrayList<ZCB_ACCOUNT>? = null
    /**
     * Two home-currency sums over the counted accounts: total balance first, cleared balance
     * second.
     */
    var accountsTotalData= MutableLiveData<ArrayList<Double>>()
    var chartData= MutableLiveData<java.util.ArrayList<AccountTransactionEntity>>()
    /**
     * Set by queryTransactionsData when the account has transactions but the uncleared-only view
     * hides all of them.
     */
    var showClearTipFlag=false
    /**
     * Month key for the chart: transactions whose dates format to the same MM/yy string share one
     * chart point.
     */
    var dateFormatChart=SimpleDateFormat("MM/yy")

    private val _accountData=MutableLiveData<ZCB_ACCOUNT>()
    private val _accountsData=MutableLiveData<java.util.ArrayList<ZCB_ACCOUNT>>()
    private val _transactionsData=MutableLiveData<java.util.ArrayList<ZCB_TRANSACTION>>()

    val accountsData: LiveData<java.util.ArrayList<ZCB_ACCOUNT>> = _accountsData
    val accountData:LiveData<ZCB_ACCOUNT> = _accountData
    val transactionsData:LiveData<java.util.ArrayList<ZCB_TRANSACTION>> = _transactionsData

    fun getZsetting():ZCB_SETTING{
        return mySqliteOpenHelper.queryZCB_SETTING()
    }
    fun getCategoryList():java.util.ArrayList<ZCB_CATEGORY>{
        return mySqliteOpenHelper.queryZCB_CATEGORYList()
    }

    fun getZcbAccounticons():java.util.ArrayList<ZCB_ACCOUNTICON> =
        mySqliteOpenHelper.queryZCB_ACCOUNTICONList()


    /**
     * Recomputes every account's balances from all transactions, publishes the list, then
     * publishes the home-currency totals. Pass isEdit true to get the list without ad
     * placeholders.
     */
    fun queryAccountsData(isEdit: Boolean =false) {
        // Called ahead of the getCurrencyRate calls below.
        initCurrencyList()
        zcbAccountlist = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val zcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        val zhomecurrency=mySqliteOpenHelper.queryZCB_SETTING().ZHOMECURRENCY!!
        // Balances are set on every account before any placeholder is inserted, so placeholders
        // never pass through setAccountAmount.
        zcbAccountlist!!.forEach{
            setAccountAmount(it,zcbTransactionlist)
        }
        if(Constants.Have_AdFlag&&!isEdit){
            addAccountAdEntity(zcbAccountlist!!)
        }
        _accountsData.value=zcbAccountlist
        var allBalance=0.0
        var clearBalance=0.0
        // Only accounts whose ZATTRIBUTE0 equals "ON" count toward the totals, and ad placeholders
        // are left out here.
        val filterDayaccountlist=zcbAccountlist!!.filter { (it.ZATTRIBUTE0=="ON")&& !it.adFlag }
        filterDayaccountlist.forEach {
            // Each balance is scaled by the rate from the account's currency to the home currency;
            // for example, a balance of 200 at rate 0.5 adds 100.
            val homeRate=getCurrencyRate(it.ZCURRENCY!!,zhomecurrency)
            allBalance+=BigDecimalUtils.mul(it.allBalance,homeRate)
            clearBalance+=BigDecimalUtils.mul(it.clearBalance,homeRate)
        }
        this.accountsTotalData.value=arrayListOf(allBalance,clearBalance)
    }

    /**
     * Lists with fewer than five accounts are left unchanged. The list grows as placeholders go
     * in, so each later index already allows for the earlier inserts. With 10 accounts,
     * placeholders land at 3, 6 and 9, which puts one after every three real accounts. With 5
     * accounts, only index 3 gets one.
     */
    private fun addAccountAdEntity(accountlist:ArrayList<ZCB_ACCOUNT>){
        if(accountlist.size>=5){
            for (i in 1..5){
                if(accountlist.size>i*3) {
                    val zcbAccount = ZCB_ACCOUNT()
                    zcbAccount.adFlag=true
                    if(i*3<accountlist.size-1)
                        accountlist.add(i*3,zcbAccount)
                }
            }
        }
    }

    /**
     * Writes allBalance and clearBalance onto the account, and a running balance onto each
     * matching transaction.
     */
    private fun setAccountAmount(zcbAccount: ZCB_ACCOUNT,zcbTransactionlist: ArrayList<ZCB_TRANSACTION>){
        val zpk = zcbAccount.Z_PK
        var startbalance = zcbAccount.ZSTARTBALANCE?:0.0
        // Matches on any of the four relation fields, whatever the transaction type.
        val filterZcbTransactionList = zcbTransactionlist.filter {
            (it.ZREL_EXPENSEACCOUNT == zpk)||(it.ZREL_INCOMEACCOUNT ==zpk)||(it.ZREL_FROMACCOUNT== zpk)||(it.ZREL_TOACCOUNT== zpk)
        }
        if(filterZcbTransactionList.size>0) {
            var cleareSpendAmount = 0.0 //已清支出
            var clearIncomeAmount = 0.0 //已清入账
            var unClearSpendAmount = 0.0 //待清支出
            var unClearIncomeAmount = 0.0 //待清入账
            // Walks from the last element to the first, so each transaction's balance is the start
            // balance plus every transaction from the end of the list up to and including it.
            for (i in filterZcbTransactionList.size - 1 downTo 0) {
                val zcbTransaction = filterZcbTransactionList[i]
                when (zcbTransaction.ZTYPE) {
                    0 -> {
                        startbalance = BigDecimalUtils.sub(startbalance, zcbTransaction.ZAMOUNT!!)
                        if (zcbTransaction.ZISCLEARED != 1) {
                            unClearSpendAmount = BigDecimalUtils.add(unClearSpendAmount, zcbTransaction.ZAMOUNT!!)
                        } else {
                            cleareSpendAmount = BigDecimalUtils.add(cleareSpendAmount, zcbTransaction.ZAMOUNT!!)
                        }
                    }
                    1 -> {
                        startbalance = BigDecimalUtils.add(startbalance, zcbTransaction.ZAMOUNT!!)
                        if (zcbTransaction.ZISCLEARED != 1) {
                            unClearIncomeAmount = BigDecimalUtils.add(unClearIncomeAmount, zcbTransaction.ZAMOUNT!!)
                        } else {
                            clearIncomeAmount = BigDecimalUtils.add(clearIncomeAmount, zcbTransaction.ZAMOUNT!!)
                        }
                    }
                    2 -> {
                        if (zcbTransaction.ZREL_TOACCOUNT == zpk) {
                            // Money arriving by transfer is scaled by ZCURRENCYRATE, which
                            // defaults to 1.0 when unset; money leaving uses ZAMOUNT as is.
                            val doubleValue = zcbTransaction.ZCURRENCYRATE ?: 1.0
                            val incomeAmount = BigDecimalUtils.mul(zcbTransaction.ZAMOUNT!!, doubleValue)
                            startbalance = BigDecimalUtils.add(startbalance, incomeAmount)
                            if (zcbTransaction.ZISCLEARED != 1) {   // 待清入账
                                unClearIncomeAmount = BigDecimalUtils.add(unClearIncomeAmount, incomeAmount)
                            } else {  //已清入账
                                clearIncomeAmount = BigDecimalUtils.add(clearIncomeAmount, incomeAmount)
                            }
                        } else if (zcbTransaction.ZREL_FROMACCOUNT == zpk) {
                            startbalance = BigDecimalUtils.sub(startbalance, zcbTransaction.ZAMOUNT!!)
                            if (zcbTransaction.ZISCLEARED == 1) { //已清支出
                                cleareSpendAmount = BigDecimalUtils.add(cleareSpendAmount, zcbTransaction.ZAMOUNT!!)
                            } else {  //待清支出
                                unClearSpendAmount = BigDecimalUtils.add(unClearSpendAmount, zcbTransaction.ZAMOUNT!!)
                            }
                        }
                    }
                }
                zcbTransaction.balance=startbalance
            }

            // Start minus all spend plus all income; for example, start 100, cleared spend 30,
            // uncleared spend 10 and cleared income 50 give 110, while the cleared balance below
            // gives 120.
            zcbAccount.allBalance = BigDecimalUtils.add(BigDecimalUtils.add(
                BigDecimalUtils.sub(BigDecimalUtils.sub(zcbAccount.ZSTARTBALANCE!!, cleareSpendAmount),unClearSpendAmount),clearIncomeAmount), unClearIncomeAmount)

            zcbAccount.clearBalance = BigDecimalUtils.add(BigDecimalUtils.sub(zcbAccount.ZSTARTBALANCE!!,cleareSpendAmount), clearIncomeAmount)

        }else{
            // With no matching transactions, both balances are the start balance, or 0.0 when it
            // is null.
            zcbAccount.allBalance=startbalance
            zcbAccount.clearBalance=startbalance
        }
    }

    /**
     * Reuses the cached list when present, so balances are those from the last queryAccountsData;
     * a fresh load here skips setAccountAmount. first throws NoSuchElementException when no
     * account has this key.
     */
    fun queryAccountData(zpk:Int){
        if(zcbAccountlist==null){
            zcbAccountlist= mySqliteOpenHelper.queryZCB_ACCOUNTList()
        }
        zcbAccount = zcbAccountlist!!.first { it.Z_PK==zpk }
        _accountData.value= zcbAccount
    }

    /**
     * The very first account gets ZREL_SETTING 1, and its new key, converted to Int, is stored as
     * the setting's primary account.
     */
    fun insertAccount(zcbAccount: ZCB_ACCOUNT){
        val flag=getAccountSize()<1
        if(flag)
            zcbAccount.ZREL_SETTING=1
        val zpk=mySqliteOpenHelper.insertZCB_ACCOUNT(zcbAccount)
        if(flag) {
            val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
            zcbSetting.ZREL_PRIMARYACCOUNT = zpk.toInt()
            mySqliteOpenHelper.updateZCB_SETTING(zcbSetting)
        }
    }

    fun updateAccount(zcbAccount: ZCB_ACCOUNT) {
        mySqliteOpenHelper.updateZCB_ACCOUNT(zcbAccount)
    }

    /**
     * If the deleted account is the primary one, the first remaining account becomes primary, or 0
     * when none remain. The setting is saved before the row is deleted.
     */
    fun deleteAccount(zpk:Int){
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        val primaryAccount = zcbSetting.ZREL_PRIMARYACCOUNT
        if(primaryAccount==zpk){
            val accountList=mySqliteOpenHelper.queryZCB_ACCOUNTList().filter {
                (it.Z_PK != zpk)
            }
            if(accountList.size>0){
                zcbSetting.ZREL_PRIMARYACCOUNT=accountList[0].Z_PK
            }else{
                zcbSetting.ZREL_PRIMARYACCOUNT= 0
            }
            mySqliteOpenHelper.updateZCB_SETTING(zcbSetting)
        }
        mySqliteOpenHelper.deleteZCB_ACCOUNT(zpk)
        // Reloads with isEdit false, so the refreshed list may again contain ad placeholders.
        queryAccountsData()
    }

    /**
     * Publishes one account's transactions with running balances, five summary amounts and
     * per-month chart points, and resets showClearTipFlag for this load.
     */
    fun queryTransactionsData(accountZpk: Int){
        showClearTipFlag=false
        val zcbAccountlist= mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val zcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        val zcbAccount = mySqliteOpenHelper.queryZCB_ACCOUNT(accountZpk)!!
        var startbalance= zcbAccount.ZSTARTBALANCE?:0.0
        // Despite their names, allBalance and clearBalance here sum uncleared and cleared income,
        // while spend is kept separately below.
        var allBalance=0.0
        var clearBalance=0.0
        var unClearSpendAmount=0.0
        var cleareSpendAmount=0.0

        // Unlike setAccountAmount, matching here depends on the type; see getTransactionFlag.
        val filterZcbTransactionList=ArrayList(zcbTransactionlist.filter { getTransactionFlag(it,accountZpk) }) //获取该账户的所有交易

        val clearTotal: Double
        if(filterZcbTransactionList.size>0) {
            for (i in filterZcbTransactionList.size - 1 downTo 0) {
                val zcbTransaction = filterZcbTransactionList[i]
                when (zcbTransaction.ZTYPE) {
                    0 -> {
                        startbalance = BigDecimalUtils.sub(startbalance, zcbTransaction.ZAMOUNT!!)
                        if (zcbTransaction.ZISCLEARED != 1) {
                            unClearSpendAmount = BigDecimalUtils.add(unClearSpendAmount, zcbTransaction.ZAMOUNT!!)
                        } else {
                            cleareSpendAmount = BigDecimalUtils.add(cleareSpendAmount, zcbTransaction.ZAMOUNT!!)
                        }
                    }
                    1 -> {
                        startbalance = BigDecimalUtils.add(startbalance, zcbTransaction.ZAMOUNT!!)
                        if (zcbTransaction.ZISCLEARED != 1) {
                            allBalance = BigDecimalUtils.add(allBalance, zcbTransaction.ZAMOUNT!!)
                        } else {
                            clearBalance = BigDecimalUtils.add(clearBalance, zcbTransaction.ZAMOUNT!!)
                        }
                    }
                    2 -> {
                        if (zcbTransaction.ZREL_TOACCOUNT == accountZpk) {
                            val doubleValue = zcbTransaction.ZCURRENCYRATE ?: 1.0
                            val incomeAmount = BigDecimalUtils.mul(zcbTransaction.ZAMOUNT!!, doubleValue)
                            startbalance = BigDecimalUtils.add(startbalance, incomeAmount)
                            if (zcbTransaction.ZISCLEARED != 1) {   // 待清入账
                                allBalance = BigDecimalUtils.add(allBalance, incomeAmount)
                            } else {  //已清入账
                                clearBalance = BigDecimalUtils.add(clearBalance, incomeAmount)
                            }
                            // rateAmount holds the amount as it lands in this account. The other
                            // side's name comes from the full account list, and first throws if
                            // that key is missing from it.
                            zcbTransaction.rateAmount=incomeAmount
                            zcbTransaction.ZFROMACCOUNT=zcbAccountlist.first { it.Z_PK== zcbTransaction.ZREL_FROMACCOUNT }.ZNAME
                            zcbTransaction.ZTOACCOUNT=zcbAccount.ZNAME
                        } else if (zcbTransaction.ZREL_FROMACCOUNT == accountZpk) {
                            startbalance = BigDecimalUtils.sub(startbalance, zcbTransaction.ZAMOUNT!!)
                            if (zcbTransaction.ZISCLEARED != 1) { //待清支出
                                unClearSpendAmount = BigDecimalUtils.add(unClearSpendAmount, zcbTransaction.ZAMOUNT!!)
                            } else {  //已清支出
                                cleareSpendAmount = BigDecimalUtils.add(cleareSpendAmount, zcbTransaction.ZAMOUNT!!)
                            }
                            zcbTransaction.rateAmount=zcbTransaction.ZAMOUNT!!
                            zcbTransaction.ZTOACCOUNT=zcbAccountlist.first { it.Z_PK== zcbTransaction.ZREL_TOACCOUNT }.ZNAME
                            zcbTransaction.ZFROMACCOUNT=zcbAccount.ZNAME
                        }
                    }
                }
                zcbTransaction.balance=startbalance
            }

            // Start minus cleared spend plus cleared income; for example, 100 - 30 + 50 = 120.
            clearTotal = BigDecimalUtils.add(BigDecimalUtils.sub(zcbAccount.ZSTARTBALANCE!!,cleareSpendAmount), clearBalance)
        }else{
            clearTotal=startbalance
        }
        // cleared income, uncleared income, cleared spend, uncleared spend, cleared balance
        amountsData.value= arrayListOf(clearBalance,allBalance,cleareSpendAmount,unClearSpendAmount,clearTotal)

        // With ZSHOWCLEARED 0, only entries whose ZISCLEARED is exactly 0 are published, while the
        // amounts above still count every entry.
        if(getZsetting().ZSHOWCLEARED==0) {
            val showFilterList = ArrayList(filterZcbTransactionList.filter { it.ZISCLEARED == 0 })//获取已、待清项：待清项
            if(filterZcbTransactionList.size>0&&showFilterList.size==0)
                showClearTipFlag=true
            // addAdEntity changes the list in place before it is published.
            if(Constants.Have_AdFlag)
                addAdEntity(showFilterList)
            _transactionsData.value=showFilterList
        }else{
            if(Constants.Have_AdFlag)
                addAdEntity(filterZcbTransactionList)
            _transactionsData.value=filterZcbTransactionList
        }

        // Reversed copy, so walking it from the front matches the end-to-front direction of the
        // running balance above.
        val defaultList=ArrayList<ZCB_TRANSACTION>()
        defaultList.addAll(filterZcbTransactionList)
        defaultList.reverse()
        // Keeps the first transaction of each MM/yy month in that order, giving one chart point
        // per month.
        val dateList=defaultList.distinctBy { dateFormatChart.format(iosToJavaTime(it.ZDATE)) }

        // Cumulative from the start balance; for example, 100, then a month with +50 income and 20
        // spend gives 130, then a month with 40 spend gives 90.
        var dayBalance = zcbAccount.ZSTARTBALANCE?:0.0
        val chartList=ArrayList<AccountTransactionEntity>()
        dateList.forEach {
            val beforeDateStr=dateFormatChart.format(iosToJavaTime(it.ZDATE))
            val list=defaultList.filter { dateFormatChart.format(iosToJavaTime(it.ZDATE))==beforeDateStr }
            if(list.size>0){
                var income=0.0
                var spend=0.0
                // Transfers count as income for the receiving side, scaled by ZCURRENCYRATE, and
                // as spend for the sending side at ZAMOUNT.
                list.forEach {
                    if(it.ZTYPE==1)
                        income+=it.ZAMOUNT!!
                    else if(it.ZTYPE==0)
                        spend+=it.ZAMOUNT!!
                   else if(it.ZTYPE==2){
                        if(it.ZREL_TOACCOUNT==accountZpk){
                            val doubleValue = it.ZCURRENCYRATE ?: 1.0
                            val incomeAmount = BigDecimalUtils.mul(it.ZAMOUNT!!, doubleValue)
                            income+=incomeAmount
                        }else if(it.ZREL_FROMACCOUNT==accountZpk){
                            spend+=it.ZAMOUNT!!
                        }
                    }
                }
                dayBalance=BigDecimalUtils.add(dayBalance,income)
                dayBalance=BigDecimalUtils.sub(dayBalance,spend)
                val entity = AccountTransactionEntity(beforeDateStr, income, spend, dayBalance)
                chartList.add(entity)
            }
        }
        chartData.value=chartList
    }

    /**
     * Lists of fewer than six entries are left unchanged. Each placeholder copies the date of the
     * entry it is placed before.
     */
    private fun addAdEntity(zcbTransactionlist:ArrayList<ZCB_TRANSACTION>){
        if(zcbTransactionlist.size>=6) {
            val dateFormat = SimpleDateFormat("yyyy年MMM")
            val haveMonthList = ArrayList<Int>()
            val monthList=ArrayList<Array<Int>>()
            var beginIndex=0
            // Splits the list into runs of adjacent entries with matching month strings and
            // records each run as first and last index; a run closes when the next entry's month
            // differs.
            zcbTransactionlist.forEachIndexed { index, zcbTransaction ->
                if(index>0) {
                    val beforeMonthStr = dateFormat.format(iosToJavaTime(zcbTransactionlist[index - 1].ZDATE))
                    val nowMonthStr = dateFormat.format(iosToJavaTime(zcbTransaction.ZDATE))
                    if (beforeMonthStr != nowMonthStr) {
                        monthList.add(arrayOf(beginIndex,index-1))
                        beginIndex=index
                    } else {
                        // The final run is recorded only if an earlier month change happened and
                        // the last entry shares its predecessor's month, so a last run of a single
                        // entry is not recorded.
                        if (index == zcbTransactionlist.size - 1&&beginIndex!=0) {
                            monthList.add(arrayOf(beginIndex,index))
                        }
                    }
                }
            }
            // When everything is one month, placeholders go at indexes 3, 6 and so on in the
            // growing list, as in addAccountAdEntity.
            if(monthList.size==0){
                for (i in 1..5){
                    if(zcbTransactionlist.size>i*3&&i*3<zcbTransactionlist.size-1){
                        val zcbTransaction= zcbTransactionlist[i*3]
                        val zcbTransaction1 = ZCB_TRANSACTION()
                        zcbTransaction1.adFlag=true
                        zcbTransaction1.ZDATE=zcbTransaction.ZDATE
                        zcbTransactionlist.add(i*3,zcbTransaction1)
                    }
                }
            }else {
                // Runs are scanned while fewer than five positions are recorded. The check happens
                // once per run, so a single run can push the count past five.
                monthList.forEachIndexed { index, array ->
                    if (index < monthList.size && haveMonthList.size < 5) {
                        val newList = ArrayList<Int>()
                        if (array[0] <= array[1]) {
                            for (i in array[0]..array[1]) {
                                newList.add(i)
                            }
                        }
                        for (i in 1..5) {
                            // A run of at least six entries gets positions first+3, first+6 and so
                            // on, each below its last index; for example, run 0..7 gives 3 and 6.
                            if (newList.size >= 6) {
                                if (i * 3 < newList.size - 1) {
                                    haveMonthList.add(array[0] + i * 3)
                                }
                            }
                        }
                    }
                }
            }
            // Inserting from the highest recorded position down keeps the lower positions valid,
            // since each insert shifts only later entries. This list stays empty in the
            // single-month branch.
            for (i in haveMonthList.size-1 downTo 0){
                val index = haveMonthList[i]
                val zcbTransaction= zcbTransactionlist[index]
                val zcbTransaction1 = ZCB_TRANSACTION()
                zcbTransaction1.adFlag=true
                zcbTransaction1.ZDATE=zcbTransaction.ZDATE
                zcbTransactionlist.add(index,zcbTransaction1)
            }
        }
    }

    /**
     * Type 0 belongs to its expense account and type 1 to its income account; any other type value
     * matches either transfer side.
     */
    private fun getTransactionFlag(zcbTransaction:ZCB_TRANSACTION, accountZpk: Int):Boolean{
        val zcbTransactionType=zcbTransaction.ZTYPE
        return when(zcbTransactionType){
            0 -> zcbTransaction.ZREL_EXPENSEACCOUNT==accountZpk
            1 -> zcbTransaction.ZREL_INCOMEACCOUNT==accountZpk
            else -> {
                zcbTransaction.ZREL_FROMACCOUNT== accountZpk||zcbTransaction.ZREL_TOACCOUNT== accountZpk
            }
        }
    }

    fun deleteZcbTransaction(zpk: Int){
        mySqliteOpenHelper.deleteZCB_TRANSACTION(zpk)
    }

    fun updateZcbTransaction(zcbTransaction: ZCB_TRANSACTION) {
        mySqliteOpenHelper.updateZCB_TRANSACTION(zcbTransaction)
    }
    fun insertZcbAccounticon(zcbAccounticon:ZCB_ACCOUNTICON){
        mySqliteOpenHelper.insertZCB_ACCOUNTICON(zcbAccounticon)
    }
    fun deleteZcbAccounticon(zpk:Int){
        mySqliteOpenHelper.deleteZCB_ACCOUNTICON(zpk)
    }
    /**
     * Deletes only the first icon whose ZICONNAME equals name, and does nothing when none matches.
     */
    fun deleteZcbAccounticon(name:String){
        val iconList = mySqliteOpenHelper.queryZCB_ACCOUNTICONList().filter { it.ZICONNAME.equals(name)}
        if(iconList.size>0){
            mySqliteOpenHelper.deleteZCB_ACCOUNTICON(iconList[0].Z_PK)
        }
    }
}

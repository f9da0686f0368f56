/*
 * Builds category breakdowns and per-category transaction lists for a report screen from the
 * SQLite helper inherited from BaseViewModel, and publishes them through LiveData.
 * queryCategoryData and queryChildCategoryData both load transactions in a date window and convert
 * each amount to the home currency with getCurrencyRate. They then sum amounts per category, sort
 * descending and assign percentage shares before posting categoryData. queryTransactionData
 * collects the rows for one category, posts them to transactionData and posts totals to
 * totalAmountData, while getTranactionFlag decides which transactions touch that category. The
 * remaining methods pass writes through to the helper, and deleteZcbSPLITTRANSACTION keeps a
 * parent transaction's amount equal to the sum of its split lines.
 */
package com.velrevio.checkbookwiz.viewmodel.report

import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toPct
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.viewmodel.BaseViewModel
import java.util.Collections

/**
 * Results are assigned with value, which LiveData only accepts on the main thread, so the query
 * methods do their database reads on the caller's main thread.
 */
class SecondFragmentViewModel : BaseViewModel() {
    /**
     * Reset to false at each queryTransactionData call. It becomes true only when
     * setting.ZSHOWCLEARED is 0, some transactions matched the category and none of them is
     * uncleared, so the posted list is empty only because of the cleared filter.
     */
    var showClearTipFlag:Boolean = false
    /**
     * Shared output of queryCategoryData and queryChildCategoryData; whichever ran last owns the
     * value, each list sorted by splitAmount descending with pct filled.
     */
    var categoryData: MutableLiveData<ArrayList<ZCB_CATEGORY>> = MutableLiveData()
    var transactionData: MutableLiveData<ArrayList<ZCB_TRANSACTION>> = MutableLiveData()
    /**
     * Holds three values in fixed order: the total, the cleared (ZISCLEARED 1) amount and the
     * uncleared (ZISCLEARED 0) amount, all in the home currency.
     */
    var totalAmountData: MutableLiveData<ArrayList<Double>> = MutableLiveData()

    /**
     * Sums home-currency amounts per category for transactions of the given ZTYPE whose converted
     * ZDATE lies within startDate..endDate inclusive and that pass getTransactionStateFlag. Split
     * transactions contribute each split line to the line's own category; others contribute
     * ZAMOUNT to ZREL_CATEGORY. Categories with ZISCHILD 0 are then folded into the category named
     * by their ZREL_SUPERCATEGORY, so the result lists only those parents and categories with
     * ZISCHILD 1.
     */
    fun queryCategoryData(type: Int, startDate: Long = 0L, endDate: Long = System.currentTimeMillis()) {
        // Runs before every getCurrencyRate lookup below.
        initCurrencyList()

        val accountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val setting = mySqliteOpenHelper.queryZCB_SETTING()

        //主分类和子分类合集
        val categoryList = ArrayList<ZCB_CATEGORY>()

        val transactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter {
            it.ZTYPE == type && it.ZDATE.iosToJavaTime() >= startDate && it.ZDATE.iosToJavaTime() <= endDate && getTransactionStateFlag(accountList, it)
        }

        val splitTransactions = transactionList.filter { it.ZISSPLIT == 1 }
        if (splitTransactions.isNotEmpty()) {
            splitTransactions.forEach {

                // Stays 0.0 when type is neither 0 nor 1, which turns every amount of such a
                // transaction into 0.
                var currencyRate = 0.0
                if (type == 0) {
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_EXPENSEACCOUNT//支出账户rel
                    }

                    // first() throws NoSuchElementException if no account has the transaction's
                    // ZREL_EXPENSEACCOUNT key; the rate converts that account's ZCURRENCY to
                    // setting.ZHOMECURRENCY.
                    currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
                } else if (type == 1) {
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_INCOMEACCOUNT//收入账户rel
                    }

                    currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
                }

                // Each split line yields its own category object carrying that line's converted
                // amount; the same category can appear many times here and is summed after the
                // loops.
                mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(it.Z_PK).forEach {
                    val category = mySqliteOpenHelper.queryZCB_CATEGORY(it.ZREL_CATEGORY)
                    category.splitAmount = BigDecimalUtils.mul(it.ZAMOUNT, currencyRate)

                    categoryList.add(category)
                }
            }
        }

        val notSplitTransactions = transactionList.filter { it.ZISSPLIT != 1 }
        notSplitTransactions.forEach {
            val category = mySqliteOpenHelper.queryZCB_CATEGORY(it.ZREL_CATEGORY!!)
            var currencyRate = 0.0

            if (type == 0) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_EXPENSEACCOUNT//支出账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            } else if (type == 1) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_INCOMEACCOUNT//收入账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            }

            // A null ZAMOUNT leaves splitAmount as the queried category had it; the summing below
            // skips null values.
            if (it.ZAMOUNT != null) {
                category.splitAmount = BigDecimalUtils.mul(it.ZAMOUNT!!, currencyRate)
            }

            categoryList.add(category)
        }

        // distinctBy keeps the first object seen for each Z_PK, and that object then receives the
        // sum of all objects with the same key. Example: entries of 10 and 5 for category 7 leave
        // one category 7 with 15.
        val result = categoryList.distinctBy { it.Z_PK }

        result.forEach {
            val find = categoryList.filter { categoryIt ->
                categoryIt.Z_PK == it.Z_PK
            }

            var amount = 0.0
            find.forEach { categoryIt ->
                if (categoryIt.splitAmount != null) {
                    amount += categoryIt.splitAmount!!
                }
            }

            it.splitAmount = amount
        }

        // Categories with ZISCHILD 1 are kept as they are; those with ZISCHILD 0 are rolled up
        // into the category their ZREL_SUPERCATEGORY points at.
        var childArray = result.filter { it.ZISCHILD == 1 } as ArrayList<ZCB_CATEGORY>
        var superArray = result.filter { it.ZISCHILD == 0 }
        if (childArray.size == 0) {
            childArray = ArrayList()
        }

        //合并到主分类
        val distinctBySuper = superArray.distinctBy { it.ZREL_SUPERCATEGORY }
        // One parent object is fetched per distinct ZREL_SUPERCATEGORY, given the sum of its
        // members and appended beside the ZISCHILD 1 entries; ZREL_SUPERCATEGORY must be non-null
        // here.
        distinctBySuper.forEach {
            val categorys = mySqliteOpenHelper.queryZCB_CATEGORY(it.ZREL_SUPERCATEGORY!!)

            val find = superArray.filter { categoryIt ->
                categoryIt.ZREL_SUPERCATEGORY == it.ZREL_SUPERCATEGORY
            }

            var amount = 0.0
            find.forEach { categoryIt ->
                if (categoryIt.splitAmount != null) {
                    amount += categoryIt.splitAmount!!
                }
            }

            categorys.splitAmount = amount

            childArray.add(categorys)
        }

        // A parent may now appear twice, once from its own transactions and once from the roll-up,
        // so amounts are merged again by Z_PK. Example: parent 3 has 20 directly, and children 8
        // and 9 with 10 and 5 roll up as 15, giving one entry for 3 with 35.
        val result1 = childArray.distinctBy { it.Z_PK }
        result1.forEach {
            val find = childArray.filter { categoryIt ->
                categoryIt.Z_PK == it.Z_PK
            }

            var amount = 0.0
            find.forEach { categoryIt ->
                if (categoryIt.splitAmount != null) {
                    amount += categoryIt.splitAmount!!
                }
            }

            it.splitAmount = amount
        }

        // Sorts in place by splitAmount descending; every entry has a non-null splitAmount after
        // the merge above, so the !! holds.
        Collections.sort(result1, Comparator<ZCB_CATEGORY> { o1, o2 ->
            val amount1 = o1.splitAmount!!
            val amount2 = o2.splitAmount!!

            //降序
            if (amount2 > amount1) {
                1
            } else if (amount2 < amount1) {
                -1
            } else
                0
        })

        result1.forEach {
            LogShow(this, "数据局" + it.ZNAME)
        }

        //重新比例设置
        var totalAmount = 0.0
        result1.forEach {
            totalAmount += it.splitAmount!!
        }

        var pct = 0.0
        // Every row but the last gets amount / total, and the last gets 1 minus the running sum,
        // so the shares add to exactly 1. Example: amounts 50, 30 and 20 give 0.5 and 0.3, and the
        // last gets 1 - 0.8. An empty list leaves nothing to assign.
        result1.forEachIndexed { index, category ->
            //最后一个占比用1减去之前的占比
            var categoryPct = BigDecimalUtils.div(category.splitAmount!!, totalAmount)
            if (index == result1.size - 1) {
                categoryPct = 1 - pct
            }
            category.pct = categoryPct.toPct()
            pct += categoryPct
        }

        categoryData.value = result1 as ArrayList<ZCB_CATEGORY>
    }

    private fun getCategoryFlag(zCategory: ZCB_CATEGORY): Boolean {
        var flag = false
        if (zCategory.ZISCHILD == null) {
            return flag
        }

        if (zCategory.Z_ENT == 4) {
            if (zCategory.ZREL_SUPERCATEGORY == null) {
                return flag
            }
            if (zCategory.ZREL_SUPERCATEGORY != 0) {
                flag = true
            }
        } else {
            flag = true
        }

        return flag
    }

    /**
     * Lists the transactions filed under categoryZpk and totals them. allTransaction_total keeps
     * transactions of the given ZTYPE in the inclusive date window that getTranactionFlag links to
     * the category, either directly or through a category with ZISCHILD 0 whose ZREL_SUPERCATEGORY
     * is categoryZpk. The row list is built first; the totals are then computed over the same set
     * after getTotalTransactionStateFlag filtering.
     */
    fun queryTransactionData(type: Int, categoryZpk: Int, startDate: Long = 0L, endDate: Long = System.currentTimeMillis()) {
        initCurrencyList()

        val accountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val setting = mySqliteOpenHelper.queryZCB_SETTING()
        val findCategory = mySqliteOpenHelper.queryZCB_CATEGORY(categoryZpk)


        //计算总金额时应该将分类交易加上 （对应分类和子分类）
        val allTransaction_total = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter { it.ZTYPE == type && it.ZDATE.iosToJavaTime() >= startDate && it.ZDATE.iosToJavaTime() <= endDate }.filter { getTranactionFlag(it, categoryZpk) }
        val transactionListTotal = ArrayList<ZCB_TRANSACTION>()

        // For a category whose ZISCHILD is not 1, only rows booked directly to it are listed; the
        // else branch, for ZISCHILD 1, also lists rows of categories with ZISCHILD 0 under it.
        if (findCategory.ZISCHILD != 1) {
            allTransaction_total.forEach {
                if (it.ZTYPE == 0) {//支出
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_EXPENSEACCOUNT
                    }
                    // amountUnit is the third "--"-separated piece of the account's ZCURRENCY, and
                    // a string with fewer pieces throws IndexOutOfBoundsException. For ZTYPE 2 it
                    // comes from ZREL_FROMACCOUNT instead.
                    it.amountUnit = account.first().ZCURRENCY!!.split("--")[2]
                } else if (it.ZTYPE == 1) {//收入
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_INCOMEACCOUNT
                    }
                    it.amountUnit = account.first().ZCURRENCY!!.split("--")[2]
                } else if (it.ZTYPE == 2) {
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_FROMACCOUNT
                    }
                    it.amountUnit = account.first().ZCURRENCY!!.split("--")[2]
                }

                if (it.ZISSPLIT == 1) {//如果是分割交易
                    // Each matching split line becomes its own row: the transaction is read again
                    // by Z_PK and tagged with the line's amount, category and Z_PK, so one
                    // transaction with two matching lines yields two rows.
                    val findArray = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(it.Z_PK)
                    findArray.forEach { splitIt ->
                        val category = mySqliteOpenHelper.queryZCB_CATEGORY(splitIt.ZREL_CATEGORY)
                        // Lines whose category ZISCHILD is not 0 are skipped in this branch.
                        if (category.ZISCHILD != 0) {
                            return@forEach
                        }

                        if (category.Z_PK == categoryZpk) {
                            val findInfo = mySqliteOpenHelper.queryZCB_TRANSACTION(it.Z_PK)

                            findInfo.splitAmount = splitIt.ZAMOUNT
                            findInfo.splitCategory = splitIt.ZREL_CATEGORY
                            findInfo.splitZpk = splitIt.Z_PK
                            findInfo.amountUnit = it.amountUnit

                            transactionListTotal.add(findInfo)
                        }
                    }
                } else if (it.ZISSPLIT == 0) {
                    // An unsplit transaction is listed as the same object, with splitCategory set
                    // and splitAmount untouched.
                    if (it.ZREL_CATEGORY == categoryZpk) {
                        it.splitCategory = categoryZpk

                        transactionListTotal.add(it)
                    }
                }
            }
        } else {
            allTransaction_total.forEach {
                if (it.ZTYPE == 0) {//支出
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_EXPENSEACCOUNT
                    }
                    it.amountUnit = account.first().ZCURRENCY!!.split("--")[2]
                } else if (it.ZTYPE == 1) {//收入
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_INCOMEACCOUNT
                    }
                    it.amountUnit = account.first().ZCURRENCY!!.split("--")[2]
                } else if (it.ZTYPE == 2) {
                    val account = accountList.filter { accountIt ->
                        accountIt.Z_PK == it.ZREL_FROMACCOUNT
                    }
                    it.amountUnit = account.first().ZCURRENCY!!.split("--")[2]
                }

                if (it.ZISSPLIT == 1) {//如果是分割交易
                    val findArray = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(it.Z_PK)
                    findArray.forEach { splitIt ->
                        val category = mySqliteOpenHelper.queryZCB_CATEGORY(splitIt.ZREL_CATEGORY)

                        // Lines of a ZISCHILD 0 category count when that category's parent is
                        // categoryZpk; lines of a ZISCHILD 1 category count only when booked to
                        // categoryZpk itself.
                        if (category.ZISCHILD == 0) {
                            if (category.ZREL_SUPERCATEGORY == categoryZpk) {
                                val findInfo = mySqliteOpenHelper.queryZCB_TRANSACTION(it.Z_PK)

                                findInfo.splitAmount = splitIt.ZAMOUNT
                                findInfo.splitCategory = splitIt.ZREL_CATEGORY
                                findInfo.splitZpk = splitIt.Z_PK
                                findInfo.amountUnit = it.amountUnit

                                transactionListTotal.add(findInfo)
                            }
                        } else if (category.ZISCHILD == 1) {
                            if (splitIt.ZREL_CATEGORY == categoryZpk) {
                                val findInfo = mySqliteOpenHelper.queryZCB_TRANSACTION(it.Z_PK)

                                findInfo.splitAmount = splitIt.ZAMOUNT
                                findInfo.splitCategory = splitIt.ZREL_CATEGORY
                                findInfo.splitZpk = splitIt.Z_PK
                                findInfo.amountUnit = it.amountUnit

                                transactionListTotal.add(findInfo)
                            }
                        }
                    }
                } else if (it.ZISSPLIT == 0) {
                    if (it.ZREL_CATEGORY == categoryZpk) {
                        it.splitCategory = categoryZpk

                        transactionListTotal.add(it)
                    } else {
                        // An unsplit transaction booked elsewhere is still listed when its
                        // category has ZISCHILD 0 and points at categoryZpk; splitCategory then
                        // holds that category, not categoryZpk.
                        val category = mySqliteOpenHelper.queryZCB_CATEGORY(it.ZREL_CATEGORY!!)
                        if (category.ZISCHILD == 0 && category.ZREL_SUPERCATEGORY == categoryZpk) {
                            it.splitCategory = category.Z_PK

                            transactionListTotal.add(it)
                        }
                    }
                }
            }
        }

        //计入统计的交易做标记
        val transactionClear = transactionListTotal.filter { getTotalTransactionStateFlag(accountList, it) }
        // intoStats marks the listed rows that pass the same getTotalTransactionStateFlag test the
        // totals use.
        transactionClear.forEach {
            it.intoStats = true
        }

        //计算列表时应该将是否已经清除筛选出来
        showClearTipFlag = false
        if (setting.ZSHOWCLEARED == 0) {
            val transactionClear = transactionListTotal.filter { it.ZISCLEARED == 0 }

            if (transactionListTotal.size > 0 && transactionClear.isEmpty()) {
                showClearTipFlag = true
            }

            transactionData.value = transactionClear as ArrayList<ZCB_TRANSACTION>
        } else {
            transactionData.value = transactionListTotal
        }


        //计算总统计值
        val allTransaction = allTransaction_total.filter { getTotalTransactionStateFlag(accountList, it) }

        var totalAmount = 0.0
        var alreadyAmount = 0.0
        var unclearedAmount = 0.0

        allTransaction.forEach {
            // Stays 0.0 for ZTYPE 2 and any other type, so those transactions add nothing.
            var currencyRate = 0.0
            if (it.ZTYPE == 0) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_EXPENSEACCOUNT//支出账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            } else if (it.ZTYPE == 1) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_INCOMEACCOUNT//收入账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            }

            // For split transactions only two kinds of line count: lines booked to categoryZpk,
            // and lines whose category has ZISCHILD 0 with ZREL_SUPERCATEGORY equal to
            // categoryZpk. Other lines of the same transaction are ignored.
            if (it.ZISSPLIT == 1) {//如果是分割交易
                val splitList = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(it.Z_PK)
                val splitSum = splitList.filter { splitIt ->
                    splitIt.ZREL_CATEGORY == categoryZpk
                }

                // The total always grows, but the cleared or uncleared bucket grows only for
                // ZISCLEARED 1 or 0, so any other value makes the total exceed the sum of the two
                // buckets.
                splitSum.forEach { splitIt ->
                    if (it.ZISCLEARED == 1) {
                        alreadyAmount += BigDecimalUtils.mul(splitIt.ZAMOUNT, currencyRate)
                    } else if (it.ZISCLEARED == 0) {
                        unclearedAmount += BigDecimalUtils.mul(splitIt.ZAMOUNT, currencyRate)
                    }

                    totalAmount += BigDecimalUtils.mul(splitIt.ZAMOUNT, currencyRate)
                }

                //属于该分类的子分类的分割金额
                splitList.forEach { splitIt ->
                    val category = mySqliteOpenHelper.queryZCB_CATEGORY(splitIt.ZREL_CATEGORY)
                    if (category.ZISCHILD == 0 && category.ZREL_SUPERCATEGORY == categoryZpk) {
                        LogShow(this, "数据" + splitIt.ZAMOUNT + "|||" + category.ZNAME + "||||" + alreadyAmount)

                        if (it.ZISCLEARED == 1) {
                            alreadyAmount += BigDecimalUtils.mul(splitIt.ZAMOUNT, currencyRate)
                        } else if (it.ZISCLEARED == 0) {
                            unclearedAmount += BigDecimalUtils.mul(splitIt.ZAMOUNT, currencyRate)
                        }

                        totalAmount += BigDecimalUtils.mul(splitIt.ZAMOUNT, currencyRate)

                        LogShow(this, "数据" + splitIt.ZAMOUNT + "|||" + category.ZNAME + "||||" + alreadyAmount)
                    }
                }
            } else {
                // Unsplit transactions count with their whole ZAMOUNT, since getTranactionFlag has
                // already settled category membership. A null ZAMOUNT adds nothing.
                if (it.ZISCLEARED == 1) {
                    if (it.ZAMOUNT != null) {
                        alreadyAmount += BigDecimalUtils.mul(it.ZAMOUNT!!, currencyRate)
                    }
                } else if (it.ZISCLEARED == 0 && it.ZAMOUNT != null) {
                    unclearedAmount += BigDecimalUtils.mul(it.ZAMOUNT!!, currencyRate)
                }

                if (it.ZAMOUNT != null) {
                    totalAmount += BigDecimalUtils.mul(it.ZAMOUNT!!, currencyRate)
                }
            }
        }

        // Example: a cleared 10 and an uncleared 4 at rate 1 post [14.0, 10.0, 4.0].
        totalAmountData.value = arrayListOf(totalAmount, alreadyAmount, unclearedAmount)
    }

    fun getCategoryList(): ArrayList<ZCB_CATEGORY> {
        return mySqliteOpenHelper.queryZCB_CATEGORYList()
    }

    /**
     * True when the transaction touches categoryZpk directly or through a category with ZISCHILD 0
     * whose ZREL_SUPERCATEGORY is categoryZpk. For split transactions any line counts, and the
     * parent lookup runs only when no line is booked to categoryZpk itself. ZISSPLIT values other
     * than 0 and 1 give false.
     */
    private fun getTranactionFlag(zTransaction: ZCB_TRANSACTION, categoryZpk: Int): Boolean {
        var flag = false
        var firstHaveSuperFlag = false
        var secondHaveChildFlag = false

        if (zTransaction.ZISSPLIT == 1) {
            val splitList = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(zTransaction.Z_PK)
            val findArray = splitList.filter {
                it.ZREL_CATEGORY == categoryZpk
            }

            if (findArray.isNotEmpty()) {
                firstHaveSuperFlag = true
            } else {
                splitList.forEach {
                    val category = mySqliteOpenHelper.queryZCB_CATEGORY(it.ZREL_CATEGORY)

                    if (category.ZISCHILD == 0) {
                        if (category.ZREL_SUPERCATEGORY == categoryZpk) {
                            secondHaveChildFlag = true
                        }
                    }
                }
            }
        } else if (zTransaction.ZISSPLIT == 0) {
            if (zTransaction.ZREL_CATEGORY == categoryZpk) {
                firstHaveSuperFlag = true
            } else {
                // ZREL_CATEGORY must be non-null for an unsplit transaction that reaches this
                // lookup.
                val category = mySqliteOpenHelper.queryZCB_CATEGORY(zTransaction.ZREL_CATEGORY!!)
                if (category.ZISCHILD == 0 && category.ZREL_SUPERCATEGORY == categoryZpk) {
                    secondHaveChildFlag = true
                }
            }
        }

        return firstHaveSuperFlag || secondHaveChildFlag || flag
    }

    fun insertZcbTransaction(zcbTransaction: ZCB_TRANSACTION) {
        mySqliteOpenHelper.insertZCB_TRANSACTION(zcbTransaction)
    }

    fun updateZcbTransaction(zcbTransaction: ZCB_TRANSACTION) {
        mySqliteOpenHelper.updateZCB_TRANSACTION(zcbTransaction)
    }

    fun deleteZcbTransaction(zpk: Int) {
        mySqliteOpenHelper.deleteZCB_TRANSACTION(zpk)
    }

    /**
     * Deletes one split line, then reconciles its parent. With no lines left, the parent is
     * deleted and true is returned; otherwise the parent's ZAMOUNT becomes the sum of the
     * remaining lines and false is returned. Example: with lines of 30 and 20, deleting the 20
     * sets the parent to 30.
     */
    fun deleteZcbSPLITTRANSACTION(splitZpk: Int, transactionZpk: Int): Boolean {
        mySqliteOpenHelper.deleteZCB_SPLITTRANSACTION(splitZpk)

        val findArray = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(transactionZpk)
        if (findArray.size == 0) {
            deleteZcbTransaction(transactionZpk)

            return true//整个交易已删除
        }

        var amount = 0.0
        findArray.forEach {
            // Every remaining line must have a non-null ZAMOUNT, or this throws.
            amount += it.ZAMOUNT!!
        }

        val findTransaction = mySqliteOpenHelper.queryZCB_TRANSACTION(transactionZpk)
        findTransaction.ZAMOUNT = amount
        updateZcbTransaction(findTransaction)

        return false
    }

    /**
     * Breaks categoryZpk down into the categories with ZISCHILD 0 whose ZREL_SUPERCATEGORY is
     * categoryZpk, summing home-currency amounts in the inclusive date window. Unlike
     * queryCategoryData, it filters on no ZTYPE and applies no account state check. Transactions
     * of every type are therefore read, and those other than 0 or 1 add 0. Categories with
     * ZISCHILD 1 never appear.
     */
    fun queryChildCategoryData(categoryZpk: Int, startDate: Long = 0L, endDate: Long = System.currentTimeMillis()) {
        initCurrencyList()

        val accountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val setting = mySqliteOpenHelper.queryZCB_SETTING()

        //主分类和子分类合集
        val categoryList = ArrayList<ZCB_CATEGORY>()

        val transactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter { it.ZDATE.iosToJavaTime() >= startDate && it.ZDATE.iosToJavaTime() <= endDate }

        val splitTransactions = transactionList.filter { it.ZISSPLIT == 1 }
        // Transactions with ZISSPLIT other than 0 or 1 fall into neither list and are ignored.
        val notSplitTransactions = transactionList.filter { it.ZISSPLIT == 0 }


        splitTransactions.forEach {
            var currencyRate = 0.0
            if (it.ZTYPE == 0) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_EXPENSEACCOUNT//支出账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            } else if (it.ZTYPE == 1) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_INCOMEACCOUNT//收入账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            }

            // Only split lines in a direct ZISCHILD 0 child of categoryZpk are kept, each as its
            // own category object with the line's converted amount.
            mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(it.Z_PK).forEach {
                val category = mySqliteOpenHelper.queryZCB_CATEGORY(it.ZREL_CATEGORY)
                if (category.ZISCHILD != 0) {
                    return@forEach
                }

                if (category.ZREL_SUPERCATEGORY != categoryZpk) {
                    return@forEach
                }

                category.splitAmount = BigDecimalUtils.mul(it.ZAMOUNT, currencyRate)

                categoryList.add(category)
            }
        }

        notSplitTransactions.forEach {
            var currencyRate = 0.0

            if (it.ZTYPE == 0) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_EXPENSEACCOUNT//支出账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            } else if (it.ZTYPE == 1) {
                val account = accountList.filter { accountIt ->
                    accountIt.Z_PK == it.ZREL_INCOMEACCOUNT//收入账户rel
                }

                currencyRate = getCurrencyRate(account.first().ZCURRENCY!!, setting.ZHOMECURRENCY!!)
            }

            val category = mySqliteOpenHelper.queryZCB_CATEGORY(it.ZREL_CATEGORY!!)

            if (category.ZISCHILD != 0) {
                return@forEach
            }

            if (category.ZREL_SUPERCATEGORY != categoryZpk) {
                return@forEach
            }

            // A null ZAMOUNT counts as 0.0 here, so every added object has a non-null splitAmount.
            category.splitAmount = BigDecimalUtils.mul(it.ZAMOUNT ?: 0.0, currencyRate)

            categoryList.add(category)
        }

        // Merges duplicates by Z_PK as in queryCategoryData; the !! relies on every collected
        // object having splitAmount set above.
        val result = categoryList.distinctBy { it.Z_PK }

        result.forEach {
            val find = categoryList.filter { categoryIt ->
                categoryIt.Z_PK == it.Z_PK
            }

            if (find.size > 0) {
                var amount = 0.0
                find.forEach { categoryIt ->
                    amount += categoryIt.splitAmount!!
                }

                it.splitAmount = amount
            }
        }


        // Sorts by amount, descending; the distinctBy result is sorted in place, and that same
        // list is what gets posted.
        Collections.sort(result, Comparator<ZCB_CATEGORY> { o1, o2 ->
            val amount1 = o1.splitAmount!!
            val amount2 = o2.splitAmount!!

            //降序
            if (amount2 > amount1) {
                1
            } else if (amount2 < amount1) {
                -1
            } else
                0
        })

        //重新比例设置
        var totalAmount = 0.0
        result.forEach {
            totalAmount += it.splitAmount!!
        }

        // Uses the same share scheme as queryCategoryData: the last, smallest row absorbs rounding
        // so the shares total 1.
        var pct = 0.0
        result.forEachIndexed { index, category ->
            //最后一个占比用1减去之前的占比
            var categoryPct = BigDecimalUtils.div(category.splitAmount!!, totalAmount)
            if (index == result.size - 1) {
                categoryPct = 1 - pct
            }
            category.pct = categoryPct.toPct()
            pct += categoryPct
        }

        categoryData.value = result as ArrayList<ZCB_CATEGORY>
    }
}

/*
 * Builds twelve monthly chart entries, each holding income, expense and running balance for one
 * "MM/yy" month, from the account, setting and transaction tables, and posts them through
 * chartData. Both query methods read every account and transaction, drop transfers (ZTYPE 2),
 * convert amounts to the home currency with getCurrencyRate, and group what is left by month key.
 * Both also change the shared calendar field, so their calls should not overlap.
 * queryFourthFragmentTransactionsData starts its balance from account start balances only.
 * queryTransactionsData also adds in transactions before startDate and gives months without data
 * the balance of the month before.
 */
package com.velrevio.checkbookwiz.viewmodel.report

import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.toYearStart
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.viewmodel.BaseViewModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet

class FourthFragmentViewModel:BaseViewModel() {
    /**
     * Gets a new twelve-entry list at the end of each query call.
     */
    var chartData: MutableLiveData<ArrayList<AccountTransactionEntity>> =
        MutableLiveData<ArrayList<AccountTransactionEntity>>()
    /**
     * Turns millis into a two-digit month and year, e.g. March 2024 gives "03/24"; this string is
     * both the grouping key for transactions and the match key against the placeholder months, so
     * the same month in two different years gets different keys.
     */
    var dateFormatChart = SimpleDateFormat("MM/yy")
    /**
     * Both queries reuse this to step through the months, and each call resets its time before
     * use.
     */
    var calendar =
        Calendar.getInstance()
    /**
     * Set once when the view model is created, not on each call; queryTransactionsData uses it as
     * the cutoff when carrying balances forward.
     */
    var date = System.currentTimeMillis()

    fun queryFourthFragmentTransactionsData(
        startDate: Long = 0L,
        endDate: Long = System.currentTimeMillis()
    ) {
        // Runs before any getCurrencyRate call below.
        initCurrencyList()
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        val anyList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val zcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        // getFlag keeps only transactions whose referenced accounts are ON; if a referenced
        // account is missing from the list, first() inside getFlag throws NoSuchElementException.
        val zcbTransactionTotalist1 = zcbTransactionlist.filter {
            getFlag(anyList, it)
        }

        // Keeps transactions whose converted ZDATE falls in startDate..endDate, both ends
        // included, then drops ZTYPE 2, even those getFlag kept because both their accounts are
        // ON.
        val zcbTransactionTotalist =
            zcbTransactionTotalist1.filter {
                iosToJavaTime(it.ZDATE) >= startDate && iosToJavaTime(
                    it.ZDATE
                ) <= endDate
            }.filter { it.ZTYPE != 2 }

        val zcbAccounts = anyList.filter {
            it.ZATTRIBUTE0 == "ON"
        }

        val zcbTransactionlast = ArrayList<ZCB_TRANSACTION>()
        zcbTransactionlast.addAll(zcbTransactionTotalist)
        // This reversed order decides which transaction stands for each month in the distinct
        // list, and also the order in which months are added into balance.
        zcbTransactionlast.reverse()
        // keep only the first transaction of each month
        val uniqueKeys = HashSet<String>()
        val zcbTransactionlistDistinct = ArrayList<ZCB_TRANSACTION>();
        zcbTransactionlast.forEach {
            // HashSet.add returns false for a month key it has already seen, so each month keeps
            // only its first transaction in the reversed order.
            if (uniqueKeys.add(dateFormatChart.format(iosToJavaTime(it.ZDATE)))) {
                zcbTransactionlistDistinct.add(it)
            }

        }


        var balance: Double = 0.0

        zcbAccounts.forEach {
            // Adds each "ON" account's start balance in the home currency; a null start balance
            // throws.
            balance += BigDecimalUtils.mul(it.ZSTARTBALANCE!!, getCurrencyRate(it.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!))
        }


        val accountTransactionEntities = ArrayList<AccountTransactionEntity>()

        // Makes twelve placeholder months, MONTH 0 through 11 in the year of the calendar value
        // from toYearStart(startDate), each with zero totals and zero balance; dateLong is the
        // same instant converted with javaToIosTime.
        calendar.timeInMillis = toYearStart(startDate)
        var i = 0

        while (i < 12) {
            calendar.set(Calendar.MONTH, i)

            accountTransactionEntities.add(
                AccountTransactionEntity(
                    dateFormatChart.format(calendar.timeInMillis),
                    0.0,
                    0.0,
                    0.0,
                    javaToIosTime(calendar.timeInMillis)
                )
            )


            i += 1

        }




        // Handles one month per distinct transaction; balance carries over between passes, so each
        // stored balance is cumulative in the order of the distinct list.
        zcbTransactionlistDistinct.forEach {

            val s = dateFormatChart.format(iosToJavaTime(it.ZDATE))


            // Gathers every transaction of that month from the reversed list, not only the one
            // that stands for the month.
            val transactionlistDate = zcbTransactionlast.filter {
                dateFormatChart.format(iosToJavaTime(it.ZDATE)) == s
            }


            if (transactionlistDate.isNotEmpty()) {
                var income = 0.0
                var expense = 0.0
                transactionlistDate.forEach {

                    // ZTYPE 0 is an expense, converted with its expense account's currency, and
                    // ZTYPE 1 is income, converted with its income account's currency; other types
                    // add nothing. first() finds the account because getFlag already required that
                    // account to be ON.
                    if (it.ZTYPE != null && it.ZTYPE == 0) {

                        val filter =
                            zcbAccounts.filter { account ->
                                account.Z_PK == it.ZREL_EXPENSEACCOUNT
                            }
                        val currentExchangeRate = getCurrencyRate(
                            filter.first().ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!
                        )

                        expense += BigDecimalUtils.mul(it.ZAMOUNT!!, currentExchangeRate)
                    } else if (it.ZTYPE != null && it.ZTYPE == 1) {
                        val filter =
                            zcbAccounts.filter { account ->
                                account.Z_PK == it.ZREL_INCOMEACCOUNT
                            }
                        val currentExchangeRate = getCurrencyRate(
                            filter.first().ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!
                        )

                        income += BigDecimalUtils.mul(it.ZAMOUNT!!, currentExchangeRate)
                    }


                }
                // Example: balance 1000 with income 200 and expense 50 becomes 1150.
                balance =
                    BigDecimalUtils.sub(BigDecimalUtils.add(balance, income)!!, expense)

                val entity = AccountTransactionEntity(
                    s,
                    income,
                    expense,
                    balance,
                    it.ZDATE,
                    true
                )
                // Replaces the placeholder with the same "MM/yy" key; a month outside the twelve
                // slots, such as one from another year in the range, matches nothing and is
                // dropped, but its amounts have already changed balance.
                accountTransactionEntities.forEachIndexed { index, accountTransactionEntity ->
                    if (accountTransactionEntity.date == entity.date) {
                        accountTransactionEntities[index] = entity
                    }
                }

            }

        }




        // Uses the LiveData value setter, so this method has to run on the main thread.
        chartData.value = accountTransactionEntities

    }

    /**
     * Returns whether a transaction touches only ON accounts: income (1) checks its income
     * account, expense (0) its expense account, and transfers (2) need both the to and from
     * accounts ON, while a null or any other type is kept. If a referenced account is absent from
     * the list, first() throws.
     */
    private fun getFlag(
        zcbAccountlist: List<ZCB_ACCOUNT>,
        zcbTransaction: ZCB_TRANSACTION
    ): Boolean {
        if (zcbTransaction.ZTYPE == null || zcbTransaction.ZTYPE != 2) {
            if (zcbTransaction.ZTYPE != null && zcbTransaction.ZTYPE == 1) {
                val accountIncome =
                    zcbAccountlist.filter {
                        it.Z_PK == zcbTransaction.ZREL_INCOMEACCOUNT
                    }.first()

                return accountIncome.ZATTRIBUTE0 == "ON"
            } else if (zcbTransaction.ZTYPE == null || zcbTransaction.ZTYPE != 0) {
                return true
            } else {
                val accountExpense =
                    zcbAccountlist.filter {
                        it.Z_PK == zcbTransaction.ZREL_EXPENSEACCOUNT
                    }.first()
                return accountExpense.ZATTRIBUTE0 == "ON"
            }
        } else {
            val filterTo = zcbAccountlist.filter {
                it.Z_PK == zcbTransaction.ZREL_TOACCOUNT
            }.first()
            val filterFrom =
                zcbAccountlist.filter {
                    it.Z_PK == zcbTransaction.ZREL_FROMACCOUNT
                }.first()

            return filterTo.ZATTRIBUTE0 == "ON" && filterFrom.ZATTRIBUTE0 == "ON"
        }

    }

    /**
     * Follows the same steps as queryFourthFragmentTransactionsData, but filters with
     * getTransactionStateFlag, opens with a balance that includes earlier transactions, and fills
     * months that lack data with the balance before them.
     */
    fun queryTransactionsData(
        startDate: Long = 0L,
        endDate: Long = System.currentTimeMillis()
    ) {
        initCurrencyList()
        val zcbAccountlist = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val zcbSetting =
            mySqliteOpenHelper.queryZCB_SETTING()

        val zcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        val zcbTransactionTotalist =
            zcbTransactionlist.filter {
                iosToJavaTime(it.ZDATE) >= startDate && iosToJavaTime(
                    it.ZDATE
                ) <= endDate && getTransactionStateFlag(
                    zcbAccountlist,
                    it
                )
            }.filter { it.ZTYPE != 2 }

        val zcbAccounts = zcbAccountlist.filter {
            it.ZATTRIBUTE0 == "ON"
        }

        val zcbTransactionlast = ArrayList<ZCB_TRANSACTION>()
        zcbTransactionlast.addAll(zcbTransactionTotalist)
        zcbTransactionlast.reverse()
        // keep only the first transaction of each month
        val uniqueKeys = HashSet<String>()
        val zcbTransactionlistDistinct = ArrayList<ZCB_TRANSACTION>();
        zcbTransactionlast.forEach {
            if (uniqueKeys.add(dateFormatChart.format(iosToJavaTime(it.ZDATE)))) {
                zcbTransactionlistDistinct.add(it)
            }

        }


        var balance: Double = 0.0

        zcbAccounts.forEach {
            var currentExchangeRate = getCurrencyRate(
                it.ZCURRENCY!!,
                zcbSetting.ZHOMECURRENCY!!
            )

            // A null start balance counts as 0.0 here instead of throwing.
            balance += BigDecimalUtils.mul(it.ZSTARTBALANCE ?: 0.0, currentExchangeRate)
        }

        // balance carried over from transactions before the start date
        val listBeforeStartDate: List<ZCB_TRANSACTION> =
            zcbTransactionlist.filter { iosToJavaTime(it.ZDATE) < startDate && getTransactionStateFlag(
                zcbAccountlist, it
            ) }.filter { it.ZTYPE != 2 }

        // Each earlier income adds to the opening balance and each earlier expense subtracts from
        // it, e.g. a start balance of 500 and an earlier expense of 80 leave 420; first() throws
        // if the referenced account is not among the ON accounts.
        listBeforeStartDate.forEach {
            var income = 0.0
            var expense = 0.0

            if (it.ZTYPE != null && it.ZTYPE == 0) {

                val filter =
                    zcbAccounts.filter { account ->
                        account.Z_PK == it.ZREL_EXPENSEACCOUNT
                    }
                val currentExchangeRate = getCurrencyRate(
                    filter.first().ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!
                )

                expense += BigDecimalUtils.mul(it.ZAMOUNT!!, currentExchangeRate)

            } else if (it.ZTYPE != null && it.ZTYPE == 1) {
                val filter =
                    zcbAccounts.filter { account ->
                        account.Z_PK == it.ZREL_INCOMEACCOUNT
                    }
                val currentExchangeRate = getCurrencyRate(
                    filter.first().ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!
                )

                income += BigDecimalUtils.mul(it.ZAMOUNT!!, currentExchangeRate)

            }

            balance = BigDecimalUtils.sub(BigDecimalUtils.add(balance, income)!!, expense)

        }


        val accountTransactionEntities = ArrayList<AccountTransactionEntity>()

        calendar.timeInMillis = toYearStart(startDate)
        var i = 0

        while (i < 12) {
            calendar.set(Calendar.MONTH, i)

            // Placeholders here start at the opening balance instead of zero.
            accountTransactionEntities.add(
                AccountTransactionEntity(
                    dateFormatChart.format(calendar.timeInMillis),
                    0.0,
                    0.0,
                    balance,
                    javaToIosTime(calendar.timeInMillis)
                )
            )


            i += 1

        }


        // Kept apart from balance so that balance still holds the opening value for the month 0
        // step below.
        var runningBalance = balance

        // Folds months in the distinct-list order; each month's totals come from all of its
        // transactions, converted as in the earlier loop.
        zcbTransactionlistDistinct.forEach {

            val s = dateFormatChart.format(iosToJavaTime(it.ZDATE))


            val transactionlistDate = zcbTransactionlast.filter {
                dateFormatChart.format(iosToJavaTime(it.ZDATE)) == s
            }


            if (transactionlistDate.isNotEmpty()) {
                var income = 0.0
                var expense = 0.0
                transactionlistDate.forEach {

                    if (it.ZTYPE != null && it.ZTYPE == 0) {

                        val filter =
                            zcbAccounts.filter { account ->
                                account.Z_PK == it.ZREL_EXPENSEACCOUNT
                            }
                        val currentExchangeRate = getCurrencyRate(
                            filter.first().ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!
                        )

                        expense += BigDecimalUtils.mul(it.ZAMOUNT!!, currentExchangeRate)
                    } else if (it.ZTYPE != null && it.ZTYPE == 1) {
                        val filter =
                            zcbAccounts.filter { account ->
                                account.Z_PK == it.ZREL_INCOMEACCOUNT
                            }
                        val currentExchangeRate = getCurrencyRate(
                            filter.first().ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!
                        )

                        income += BigDecimalUtils.mul(it.ZAMOUNT!!, currentExchangeRate)
                    }


                }
                // Example: a running balance of 420 with income 100 and expense 30 becomes 490.
                runningBalance =
                    BigDecimalUtils.sub(BigDecimalUtils.add(runningBalance, income)!!, expense)

                val entity = AccountTransactionEntity(
                    s,
                    income,
                    expense,
                    runningBalance,
                    it.ZDATE,
                    true
                )
                accountTransactionEntities.forEachIndexed { index, accountTransactionEntity ->
                    if (accountTransactionEntity.date == entity.date) {
                        accountTransactionEntities[index] = entity
                        // carry the balance forward to the following months up to now
                        if ((index + 1) <= (accountTransactionEntities.size - 1)) {
                            ((index + 1)..(accountTransactionEntities.size - 1)).forEach {

                                // Copies this month's balance to every later slot that starts
                                // before date; handling a later month afterwards overwrites its
                                // own slot and the slots after it.
                                if (accountTransactionEntities[it].dateLong < javaToIosTime(date)) {
                                    accountTransactionEntities[it].balance = entity.balance
                                }

                            }
                        }

                    }
                }

            }

        }
        // When earlier transactions exist but the first month has none, that month is marked as
        // having data with the opening balance, so the forward pass below can start from it.
        if (listBeforeStartDate.size > 0) {
            if (!accountTransactionEntities[0].havedata) {
                accountTransactionEntities[0].havedata = true
                accountTransactionEntities[0].balance = balance


            }
        }



        // Forward fill: a month without data takes the balance of the month before it and is
        // marked, so the mark spreads; e.g. January at 420 with no data in February or March gives
        // both 420, and this runs through December regardless of date.
        accountTransactionEntities.forEachIndexed { index, accountTransactionEntity ->
            if (index != 0) {
                if (!accountTransactionEntity.havedata && accountTransactionEntities[index - 1].havedata) {

                    accountTransactionEntity.balance =
                        accountTransactionEntities[index - 1].balance

                    accountTransactionEntity.havedata = true
                }

            }


        }





        // Set through LiveData's value setter, which must be called on the main thread.
        chartData.value = accountTransactionEntities

    }


}

/*
 * Builds HTML reports of checkbook data, grouped by account, by month of cash flow, by category
 * and by payee, and saves each finished page to a file. Each public generate method first appends
 * a marker string and then builds one table per group while it adds up totals. It then replaces
 * the marker with a summary table, so the summary sits at the top even though its numbers are
 * known only at the end. generatHtmlTitle wraps that body in a fixed head with CSS and passes the
 * page to creatHtmlFile before returning it. In the cash-flow, category and payee reports, rows
 * show each account's own currency unit, while sums are converted with getCurrencyRate into the
 * home currency from zcbSetting and shown with setMoneyUnit.
 */
package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds the inputs that all four reports share: the Context for localized strings and dates,
 * exchangeRateList read by getCurrencyRate, zcbSetting whose ZHOMECURRENCY is the conversion
 * target, and fileName, which names the .html file each page is written to. Every generate method
 * writes to the same fileName, so a second report from one instance replaces the file of the
 * first.
 */
class ExportHtml(
        var context: Context,
        var exchangeRateList: ArrayList<ExchangeRate>,
        var zcbSetting: ZCB_SETTING,
        var fileName: String, mySqliteOpenHelper: CheckBookSqliteOpenHelper
) {
    /**
     * Assigned in init from the constructor parameter of the same name, and used there once to
     * load allAccountList.
     */
    var mySqliteOpenHelper: CheckBookSqliteOpenHelper
    /**
     * Every account from the database, loaded once in init. Transfer counterpart names and
     * getCashFlowFlag look accounts up here rather than in the list passed to a generate method,
     * so they also find accounts the caller left out. The list is not reloaded if accounts change
     * later.
     */
    var allAccountList: ArrayList<ZCB_ACCOUNT>
    /**
     * Wraps a body fragment into a full page: a doctype, a head with inline CSS for bordered
     * tables, centered cells, inline-block divs and left-aligned captions, then the body and the
     * closing tags. Saving the page through creatHtmlFile is a side effect, and the same text is
     * returned, so each public generate method both writes the file and returns the HTML.
     */
    private fun generatHtmlTitle(htmlString: String): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(
                "<!DOCTYPE html>\n" +
                        "\n" +
                        "<head>\n" +
                        "    <meta charset=\"UTF-8\">\n" +
                        "    <style type=\"text/css\">\n" +
                        "        table {\n" +
                        "            border: 1px solid black;\n" +
                        "            border-collapse: collapse;\n" +
                        "            width: 700px;\n" +
                        "            margin: 0 10px;\n" +
                        "            margin-right: 10px;\n" +
                        "            font: normal 12px/1.5em \"宋体\"Verdana, Lucida;\n" +
                        "        }\n" +
                        "\n" +
                        "        th {\n" +
                        "            border: 1px solid black;\n" +
                        "        }\n" +
                        "        td {\n" +
                        "            border: 1px solid black;\n" +
                        "            text-align: center;\n" +
                        "        }\n" +
                        "\n" +
                        "        tr td:{\n" +
                        "            max-width: 100px;\n" +
                        "            max-height: 50px;\n" +
                        "            word-break: break-all\n" +
                        "        }\n" +
                        "\n" +
                        "        div {\n" +
                        "\n" +
                        "            display: inline-block;\n" +
                        "            width: auto;\n" +
                        "        }\n" +
                        "\n" +
                        "        caption {\n" +
                        "            text-align: left;\n" +
                        "        }\n" +
                        "\n" +
                        "        p {\n" +
                        "            margin: 0 0 0 10px;\n" +
                        "            padding: 0;\n" +
                        "        }\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "\n" +
                        "<body>"
        )
        // The fragment already holds the summary, because each caller replaces its marker before
        // calling here.
        stringBuilder.append(htmlString)
        stringBuilder.append("</body></html>")
        val html = stringBuilder.toString()
        // The file is written before this method returns, so a caller may mail it at once.
        creatHtmlFile(html)
        // Returns a new string with the same content as the html that was just written.
        return stringBuilder.toString()
    }

    /**
     * Builds the summary table from a list read by index: 0 total balance, 1 cleared balance, 2 to
     * 4 income cleared, uncleared and total, 5 to 7 expense cleared, uncleared and total. Every
     * value is formatted with the one setMoneyUnit, so all of them must already be in that unit.
     * If an index that is read is missing, IndexOutOfBoundsException is thrown.
     */
    private fun generatHtmlSummary(
            setMoneyUnit: String,
            arrayList: ArrayList<Double>,
            showBalance: Boolean = true
    ): String {
        val summaryStringBuilder = StringBuilder()
        // The title caption in large bold text comes first, before any balance captions.
        summaryStringBuilder
                .append(
                        "<div><table>" +
                                "<caption><font size=\"5\"><b>" + context.getString(R.string.Summary) + "</b></font></caption>"
                )
        // When showBalance is true, indices 0 and 1 become two captions above the table. When it
        // is false, those captions are skipped and those two entries are never read.
        if (showBalance) {
            // The TotalBalances and ClearedBalance strings take two format arguments: the first is
            // passed as an empty string and the second is the formatted amount.
            summaryStringBuilder.append(
                    "<caption>" + context.getString(
                            R.string.TotalBalances,
                            "",
                            getMoneyNumSize(arrayList[0], setMoneyUnit)
                    ) + "</caption>"
            )
                    .append(
                            "<caption>" + context.getString(
                                    R.string.ClearedBalance,
                                    "",
                                    getMoneyNumSize(arrayList[1], setMoneyUnit)
                            ) + "</caption>"
                    )
        }
        // A header row with an empty corner cell, then one income row and one expense row, each
        // with cleared, uncleared and total columns, read from indices 2 to 4 and 5 to 7.
        summaryStringBuilder
                .append("<tr bgcolor=\"#FFFFFF\"  style=\"color:#4A5A99\">")
                .append("<td></td>")
                .append("<td>" + context.getString(R.string.Cleared) + "</td>")
                .append("<td>" + context.getString(R.string.Uncleared) + "</td>")
                .append("<td>" + context.getString(R.string.TotalAmount) + "</td>")
                .append("</tr>")
                .append("<tr>" + "<td>")
                .append(context.getString(R.string.Incom) + "</td>" + "<td>")
                .append(getMoneyNumSize(arrayList[2], setMoneyUnit) + "</td>" + "<td>")
                .append(getMoneyNumSize(arrayList[3], setMoneyUnit) + "</td>" + "<td>")
                .append(getMoneyNumSize(arrayList[4], setMoneyUnit) + "</td>")
                .append("</tr>")
                .append("<tr>" + "<td>")
                .append(context.getString(R.string.Expense) + "</td>" + "<td>")
                .append(getMoneyNumSize(arrayList[5], setMoneyUnit) + "</td>" + "<td>")
                .append(getMoneyNumSize(arrayList[6], setMoneyUnit) + "</td>" + "<td>")
                .append(getMoneyNumSize(arrayList[7], setMoneyUnit) + "</td>")
                .append("</tr>")
                .append("</table>" + "</div>")
        return summaryStringBuilder.toString()
    }

    //生成账户摘要
    fun generateAccountHtml(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            zcbTransactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            setMoneyUnit: String,
            arrayList: ArrayList<Double>
    ): String {
        // One buffer collects the whole report body, beginning with the summary marker.
        val stringBuilder = StringBuilder()
        // Marker that is later replaced by the summary table, which can be built only once all
        // totals are known. String.replace swaps every occurrence, so this text must not appear in
        // any account, payee, category, note or check number shown below, or that text would be
        // replaced as well.
        stringBuilder.append(
                "占位"
        )
        // Nine column headers for each account table. Every transaction row must append its cells
        // in the same order: cleared mark, date, payee, category, type, amount, balance, check
        // number and note.
        val headList = arrayListOf(
                context.getString(R.string.ClearedStatus),
                context.getString(R.string.Date),
                context.getString(R.string.PayeePayer),
                context.getString(R.string.Category),
                context.getString(R.string.Type),
                context.getString(R.string.Amoun),
                context.getString(R.string.Balanc),
                context.getString(R.string.Check),
                context.getString(R.string.Note)
        )
        // One table per account, in the order of zcbAccountlist. This report does not convert
        // amounts: each table's rows and totals use that account's own currency.
        for (currentAccount in zcbAccountlist) {
            // The currency unit is the third field of ZCURRENCY split on "--", so a value
            // "A--B--C" gives "C". A null ZCURRENCY throws NullPointerException, and fewer than
            // three fields throw IndexOutOfBoundsException.
            val accountCurrency = currentAccount.ZCURRENCY!!.split("--")[2]
            stringBuilder.append(
                        "<div>" + "<table>" +
                        "<caption><font size=\"5\"><b>" + "${currentAccount.ZNAME}" + "</b></font></caption>"
            )
            // The balance captions show endDateBanalce and endDateBalanceClear, which must already
            // be set on the account object; this method does not compute them.
            stringBuilder.append(
            "<caption>" + context.getString(
                        R.string.TotalBalances,
                        "",
                        getMoneyNumSize(currentAccount.endDateBanalce, accountCurrency)
                ) + "</caption>"
            ).append(
            "<caption>" + context.getString(
                        R.string.ClearedBalance,
                        "",
                        getMoneyNumSize(currentAccount.endDateBalanceClear, accountCurrency)
                ) + "</caption>"
            )
            // Header row with a white background and blue text, the same styling as the header
            // rows of the other reports.
            stringBuilder.append("<tr bgcolor=\"#FFFFFF\"  style=\"color:#4A5A99\">")
            for (i in headList) {
                stringBuilder.append("<td>$i</td>")
            }
            stringBuilder.append("</tr>")
            val currentAccountPK = currentAccount.Z_PK
            // A transaction belongs to the account if the account is its expense, income, from or
            // to account. A transfer between two listed accounts therefore appears in both tables,
            // once for each side.
            val transactionListBelongCurrentAccount = zcbTransactionlist.filter { item ->
                item.ZREL_EXPENSEACCOUNT == currentAccountPK ||
                        item.ZREL_INCOMEACCOUNT == currentAccountPK ||
                        item.ZREL_FROMACCOUNT == currentAccountPK ||
                        item.ZREL_TOACCOUNT == currentAccountPK
            }
            // Per-account sums of income and expense in the account's currency. They are reset for
            // each account and shown in that account's footer row.
            var accountIncome = 0.0
            var accountExpense = 0.0

            transactionListBelongCurrentAccount.forEach { transaction ->
                stringBuilder.append("<tr>")
                // Cleared mark: √ only when ZISCLEARED is exactly 1. Null or any other value shows
                // ×, and every report uses this rule.
                var clearedStatus = "×"
                if (transaction.ZISCLEARED != null && transaction.ZISCLEARED == 1) {
                    clearedStatus = "√"
                }

                stringBuilder.append("<td>" + "${clearedStatus}" + "</td>")
                // Date cell: ZDATE is passed through iosToJavaTime and then formatted by toYearDay
                // with the context.
                stringBuilder.append("<td>" + "${iosToJavaTime(transaction.ZDATE).toYearDay(context)}" + "</td>")
                // ZTYPE 2 is handled as a transfer between accounts. Any other value is an income
                // or expense row with a payee and a category.
                if (transaction.ZTYPE != 2) {
                    val payeePK = transaction.ZREL_PAYEE
                    // The payee is looked up by ZREL_PAYEE. If no payee in zcbPayeeList matches,
                    // first() throws NoSuchElementException, which stops the whole report.
                    val payee = zcbPayeeList.filter { item ->
                        payeePK == item.Z_PK
                    }.first()
                    stringBuilder.append("<td>" + "${payee.ZNAME}" + "</td>")
                    var category: String? = ""
                    // An unsplit transaction shows its category. A split one shows the localized
                    // Split label, because its amount is spread over several categories.
                    if (transaction.ZISSPLIT != 1) {
                        val categoryPK = transaction.ZREL_CATEGORY
                        val currentCategory = zcbCategoryList.filter { item ->
                            item.Z_PK == categoryPK
                        }.first()
                        category = currentCategory.ZNAME
                        // When ZISCHILD is not 1, the category whose Z_PK equals
                        // ZREL_SUPERCATEGORY is looked up and shown as "Super: Name". A category
                        // whose ZISCHILD is 1 shows its own name alone. A missing super category,
                        // or a null name on either one, throws.
                        if (currentCategory.ZISCHILD != 1) {
                            val superCategory = zcbCategoryList.filter { item ->
                                currentCategory.ZREL_SUPERCATEGORY == item.Z_PK
                            }.first()
                            category = "${superCategory.ZNAME!!}" + ": " + "${currentCategory.ZNAME!!}"
                        }
                    } else {
                        category = "${context.getString(R.string.Split)}"
                    }
                    stringBuilder.append("<td>" + "${category}" + "</td>")
                    // Every type other than 0 counts as income here, so only ZTYPE 0 adds to
                    // accountExpense.
                    if (transaction.ZTYPE != 0) {
                        stringBuilder.append("<td>" + "${context.getString(R.string.Incom)}" + "</td>")
                        // ZAMOUNT is summed as stored, and the savings cell subtracts the expense
                        // sum from the income sum. Example: incomes of 100 and 50 with one expense
                        // of 30 give 150, 30 and savings of 120.
                        accountIncome += transaction.ZAMOUNT!!
                    } else {
                        stringBuilder.append("<td>" + "${context.getString(R.string.Expense)}" + "</td>")
                        accountExpense += transaction.ZAMOUNT!!
                    }
                    // Amount cell: the raw ZAMOUNT, formatted in the account's unit.
                    stringBuilder.append(
                            "<td>" + getMoneyNumSize(
                                    transaction.ZAMOUNT!!,
                                    accountCurrency
                            ) + "</td>"
                    )
                } else {
                    // For a transfer, the current account decides the side. If it is not the from
                    // account, the transfer is shown as incoming, but only when the current
                    // account is the to account.
                    val fromAccountPK = transaction.ZREL_FROMACCOUNT
                    if (fromAccountPK != currentAccount.Z_PK) {
                        val toAccountPK = transaction.ZREL_TOACCOUNT
                        if (toAccountPK == currentAccount.Z_PK) {
                            // The sending account's name comes from allAccountList, so it is found
                            // even when that account is not in zcbAccountlist.
                            val fromAccount = allAccountList.filter { item ->
                                transaction.ZREL_FROMACCOUNT == item.Z_PK
                            }.first()
                            // XFERfrom is a format string with one argument, filled with the
                            // sending account's name by String.format.
                            stringBuilder.append("<td>").append(String.format(context.getString(R.string.XFERfrom), fromAccount.ZNAME)).append("</td>")
                            // For transfers, the category column holds the Transfer label and the
                            // type column says Income or Expense according to direction.
                            stringBuilder.append("<td>" + "${context.getString(R.string.Transfer)}" + "</td>")
                            stringBuilder.append("<td>" + "${context.getString(R.string.Incom)}" + "</td>")
                            // Incoming transfers add rateAmount, while the outgoing side
                            // below uses zAMOUNT as stored. The two sides of one transfer can
                            // therefore show different figures.
                            accountIncome += transaction.rateAmount
                            stringBuilder.append(
                                    "<td>" + getMoneyNumSize(
                                            transaction.rateAmount,
                                            accountCurrency
                                    ) + "</td>"
                            )
                        }
                    } else {
                        // Here the current account is the sender: the row names the receiving
                        // account, counts as expense and shows ZAMOUNT.
                        val toAccount = allAccountList.filter { item ->
                            transaction.ZREL_TOACCOUNT == item.Z_PK
                        }.first()
                        // XFERto is filled the same way, with the receiving account's name taken
                        // from allAccountList.
                        stringBuilder.append("<td>").append(String.format(context.getString(R.string.XFERto), toAccount.ZNAME)).append("</td>")
                        stringBuilder.append("<td>" + "${context.getString(R.string.Transfer)}" + "</td>")
                        stringBuilder.append("<td>" + "${context.getString(R.string.Expense)}" + "</td>")
                        accountExpense += transaction.ZAMOUNT!!
                        stringBuilder.append(
                                "<td>" + getMoneyNumSize(
                                        transaction.ZAMOUNT!!,
                                        accountCurrency
                                ) + "</td>"
                        )
                    }
                }

                // The balance column uses running balances already stored on the transaction:
                // balance for income and expense, toBalance when the current account received the
                // transfer, fromBalance when it sent it. None of them is computed here, and a null
                // value throws NullPointerException.
                if (transaction.ZTYPE != 2) {
                    stringBuilder.append(
                            "<td>" + getMoneyNumSize(
                                    transaction.balance!!,
                                    accountCurrency
                            ) + "</td>"
                    )
                } else {
                    if (transaction.ZREL_FROMACCOUNT != currentAccount.Z_PK) {
                        stringBuilder.append(
                                "<td>" + getMoneyNumSize(
                                        transaction.toBalance!!,
                                        accountCurrency
                                ) + "</td>"
                        )
                    } else {
                        stringBuilder.append(
                                "<td>" + getMoneyNumSize(
                                        transaction.fromBalance!!,
                                        accountCurrency
                                ) + "</td>"
                        )
                    }
                }
                // Null check numbers and notes become empty cells, so every row keeps the same
                // number of columns.
                stringBuilder.append(
                        "<td>" + (if (transaction.ZCHECKNUMBER == null) "" else transaction.ZCHECKNUMBER) + "</td>"
                )
                stringBuilder.append(
                        "<td>" + (if (transaction.ZNOTE == null) "" else transaction.ZNOTE) + "</td>"
                )
                stringBuilder.append("</tr>")
            }
            // Footer row with three cells under the first three columns: total income, total
            // expense and savings.
            stringBuilder.append("<tr>")
            stringBuilder.append("<td>" + context.getString(R.string.TotalIncome, "", getMoneyNumSize(accountIncome, accountCurrency)) + "</td>")
            stringBuilder.append("<td>" + context.getString(R.string.TotalExpense, "", getMoneyNumSize(accountExpense, accountCurrency)) + "</td>")
            // Savings is income minus expense, computed by BigDecimalUtils.sub. Only this report
            // puts a line break before the savings amount.
            stringBuilder.append("<td>" + context.getString(R.string.Savingss, "", "<br>" + getMoneyNumSize(BigDecimalUtils.sub(accountIncome, accountExpense), accountCurrency)) + "</td>")
            stringBuilder.append("</tr>")
            stringBuilder.append("</table>" + "</div>")
        }
        // Replaces the marker with the summary built from the caller's arrayList, in the
        // eight-entry layout with balance captions shown, so the account tables follow it.
        val summaryStatistics = stringBuilder.toString().replace("占位", generatHtmlSummary(setMoneyUnit, arrayList))
        // Wrapping also writes the file, so calling this method has that effect even when the
        // returned string is not used.
        return generatHtmlTitle(summaryStatistics)
    }

    //生成现金流html
    fun generateCashFlowHtml(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            transactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            setMoneyUnit: String
    ): String {
        // Accounts whose ZATTRIBUTE0 is "ON" are the ones whose start balances go into the total
        // balance. equals on a null String gives false, so those accounts are left out.
        val accountsInTheRange = zcbAccountlist.filter { it.ZATTRIBUTE0.equals("ON") }
        // Keeps only non-transfer transactions whose account is marked "ON"; getCashFlowFlag makes
        // that decision.
        val cashFlowTransaction = transactionlist.filter {
            getCashFlowFlag(it)
        }
        val stringBuilder = StringBuilder()
        // Formatter from DateFormatUtils that turns a date into a locale month-and-year label. The
        // label text is the grouping key, so two dates fall in the same group exactly when they
        // format alike.
        val monthAndYearFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
        // Distinct month labels, kept in first-seen order. Months therefore appear in the order of
        // their first transaction in the input list, not sorted by date.
        val yearAndMonth = ArrayList<String>()
        stringBuilder.append(
                "占位"
        )
        // Nine columns, like the account report, but with an Account column and no Balance column.
        val headList = arrayListOf(
                context.getString(R.string.ClearedStatus),
                context.getString(R.string.Date),
                context.getString(R.string.PayeePayer),
                context.getString(R.string.Account),
                context.getString(R.string.Category),
                context.getString(R.string.Type),
                context.getString(R.string.Amoun),
                context.getString(R.string.Check),
                context.getString(R.string.Note)
        )


        // Totals for the whole report, split by cleared state and converted to the home currency.
        // Unlike monthIncome and monthExpense, they are not reset between months.
        var monthlyTotalIncomeCleared = 0.0
        var monthlyTotalIncomeUnCleared = 0.0
        var monthlyTotalExpenseCleared = 0.0
        var monthlyTotalExpenseUnCleared = 0.0


        // The first pass collects each distinct month label; the contains check keeps duplicates
        // out.
        cashFlowTransaction.forEach { transaction ->
            val s = monthAndYearFormat.format(iosToJavaTime(transaction.ZDATE))
            if (!yearAndMonth.contains(s)) {
                yearAndMonth.add(s)
            }
        }

        // The second pass builds one table per month label, filtering the whole cash-flow list
        // again by formatted date each time.
        yearAndMonth.forEach { yearAndMonthItem ->
            stringBuilder.append(
                    """<div><table><caption><font size="4"><b>$yearAndMonthItem</b></font></caption>"""
            )
            stringBuilder.append("<tr bgcolor=\"#FFFFFF\"  style=\"color:#4A5A99\">")
            for (i in headList) {
                stringBuilder.append("<td>$i</td>")
            }
            stringBuilder.append("</tr>")
            val currentMonthTransactionList = cashFlowTransaction.filter {
                monthAndYearFormat.format(iosToJavaTime(it.ZDATE)) == yearAndMonthItem
            }
            // Per-month sums, converted to the home currency and shown with setMoneyUnit in that
            // month's footer.
            var monthIncome = 0.0
            var monthExpense = 0.0
            // Each row shows its amount in the account's own unit, while the sums use the
            // converted value.
            currentMonthTransactionList.forEach { transaction ->
                var currencyText = "$"
                stringBuilder.append("<tr>")
                val clearedStatus = if (transaction.ZISCLEARED != null && transaction.ZISCLEARED == 1) "√" else "×"
                stringBuilder.append("<td>" + "${clearedStatus}" + "</td>")
                stringBuilder.append(
                        "<td>" + "${iosToJavaTime(transaction.ZDATE).toYearDay(context)}" + "</td>"
                )
                // first() throws NoSuchElementException when ZREL_PAYEE matches no payee.
                val payee = zcbPayeeList.filter { item ->
                    item.Z_PK == transaction.ZREL_PAYEE
                }.first()
                stringBuilder.append("<td>" + "${payee.ZNAME}" + "</td>")
                // Income rows use ZREL_INCOMEACCOUNT, searched in zcbAccountlist. first throws
                // when that account is missing from this list, even if getCashFlowFlag found it in
                // allAccountList.
                if (transaction.ZTYPE == 1) {
                    val account = zcbAccountlist.first { item ->
                        item.Z_PK == transaction.ZREL_INCOMEACCOUNT
                    }
                    stringBuilder.append("<td>" + "${account.ZNAME}" + "</td>")
                    // currencyText starts as "$" and keeps that value only for a type other than 0
                    // or 1, which also gets no Account cell.
                    currencyText = account.ZCURRENCY!!.split("--")[2]
                    // Rate from the account's full ZCURRENCY string to the home currency. Example:
                    // an amount of 20 at rate 1.5 adds 30 to monthIncome and 30 to either the
                    // cleared or the uncleared income total.
                    val currencyRate = getCurrencyRate(account.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!)
                    monthIncome += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    // Any value other than exactly 1, null included, counts as uncleared.
                    if (transaction.ZISCLEARED != 1) {
                        monthlyTotalIncomeUnCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        monthlyTotalIncomeCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                } else if (transaction.ZTYPE == 0) {
                    // The expense branch mirrors the income branch, using ZREL_EXPENSEACCOUNT and
                    // the expense totals.
                    val account = zcbAccountlist.first { item ->
                        item.Z_PK == transaction.ZREL_EXPENSEACCOUNT
                    }
                    stringBuilder.append("<td>" + "${account.ZNAME}" + "</td>")
                    currencyText = account.ZCURRENCY!!.split("--")[2]
                    val currencyRate = getCurrencyRate(account.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!)
                    monthExpense += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    if (transaction.ZISCLEARED != 1) {
                        monthlyTotalExpenseUnCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        monthlyTotalExpenseCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                }


                // The category cell follows the same rules as the account report: a parent prefix
                // when ZISCHILD is not 1, and the Split label for split transactions.
                var split: String? = ""
                if (transaction.ZISSPLIT != 1) {
                    val category = zcbCategoryList.filter { item ->
                        item.Z_PK == transaction.ZREL_CATEGORY
                    }.first()
                    split = category.ZNAME
                    if (category.ZISCHILD != 1) {
                        val superCategory = zcbCategoryList.filter { item ->
                            category.ZREL_SUPERCATEGORY == item.Z_PK
                        }.first()
                        split = "${superCategory.ZNAME!!}" + ": " + "${category.ZNAME!!}"
                    }
                } else {
                    split = context.getString(R.string.Split)
                }
                stringBuilder.append("<td>" + "${split}" + "</td>")
                // Type label: any ZTYPE other than 0 is labelled Income.
                if (transaction.ZTYPE != 0) {
                    stringBuilder.append(
                            "<td>" + "${context.getString(R.string.Incom)}" + "</td>"
                    )
                } else {
                    stringBuilder.append(
                            "<td>" + "${context.getString(R.string.Expense)}" + "</td>"
                    )
                }
                // Raw ZAMOUNT in the account's unit, not converted.
                stringBuilder.append(
                        "<td>" + getMoneyNumSize(transaction.ZAMOUNT!!, currencyText) + "</td>"
                )
                stringBuilder.append(
                        "<td>" + (if (transaction.ZCHECKNUMBER == null) "" else transaction.ZCHECKNUMBER) + "</td>"
                )
                stringBuilder.append(
                        "<td>" + (if (transaction.ZNOTE == null) "" else transaction.ZNOTE) + "</td>"
                )

                stringBuilder.append("</tr>")
            }
            // Month footer with the converted income, expense and savings, formatted with
            // setMoneyUnit.
            stringBuilder.append("<tr>")
            stringBuilder.append("<td>" + context.getString(R.string.TotalIncome, "", getMoneyNumSize(monthIncome, setMoneyUnit)) + "</td>")
            stringBuilder.append("<td>" + context.getString(R.string.TotalExpense, "", getMoneyNumSize(monthExpense, setMoneyUnit)) + "</td>")
            stringBuilder.append("<td>" + context.getString(R.string.Savingss, "", getMoneyNumSize(BigDecimalUtils.sub(monthIncome, monthExpense), setMoneyUnit)) + "</td>")
            stringBuilder.append("</tr>")
            stringBuilder.append("</table></div>")
        }
        // Totals for the whole period, each the sum of its cleared and uncleared parts.
        val totalIncome: Double = BigDecimalUtils.add(monthlyTotalIncomeUnCleared, monthlyTotalIncomeCleared)
        val totalExpense: Double = BigDecimalUtils.add(monthlyTotalExpenseUnCleared, monthlyTotalExpenseCleared)

        // start balances of the included accounts, converted to the home currency, plus the net flow
        var totalBalance: Double = BigDecimalUtils.sub(totalIncome, totalExpense)
        accountsInTheRange.forEach { currentAccount ->
            val currencyRate = getCurrencyRate(currentAccount.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!)
            // A null ZSTARTBALANCE throws NullPointerException. With no matching exchange rate the
            // rate is 0.0, so that start balance adds nothing.
            val mul = BigDecimalUtils.mul(currentAccount.ZSTARTBALANCE!!, currencyRate)
            totalBalance += mul
        }
        // The cleared balance removes uncleared flows: uncleared expenses are added back and
        // uncleared income is subtracted. Example: a total of 1000 with uncleared expense 50 and
        // uncleared income 200 gives 1000 + 50 − 200 = 850.
        val clearedBalanceWithExpense: Double = BigDecimalUtils.add(totalBalance, monthlyTotalExpenseUnCleared)
        val clearedBalance: Double = BigDecimalUtils.sub(clearedBalanceWithExpense, monthlyTotalIncomeUnCleared)

        // Same eight-entry order that generatHtmlSummary reads by index.
        val arrayList = arrayListOf<Double>(
                totalBalance,
                clearedBalance,
                monthlyTotalIncomeCleared,
                monthlyTotalIncomeUnCleared,
                totalIncome,
                monthlyTotalExpenseCleared,
                monthlyTotalExpenseUnCleared,
                totalExpense
        )
        // A summary without the balance captions replaces the marker above the month tables.
        val cashFlowStatistics = stringBuilder.toString().replace("占位", generatHtmlSummary(setMoneyUnit, arrayList, false))
        return generatHtmlTitle(cashFlowStatistics)
    }


    /**
     * Decides whether a transaction goes into the cash-flow report. A transfer (ZTYPE 2) never
     * does. ZTYPE 1 is checked by its income account and any other type by its expense account,
     * and the transaction is kept only when that account's ZATTRIBUTE0 equals "ON". Accounts come
     * from allAccountList, and first() throws when none matches.
     */
    private fun getCashFlowFlag(zcbTransaction: ZCB_TRANSACTION): Boolean {
        if (zcbTransaction.ZTYPE != 2) {
            if (zcbTransaction.ZTYPE == 1) {
                val account = allAccountList.filter { item -> item.Z_PK == zcbTransaction.ZREL_INCOMEACCOUNT }.first()
                return account.ZATTRIBUTE0 != null && account.ZATTRIBUTE0 == "ON"
            } else {
                val account = allAccountList.filter { item -> item.Z_PK == zcbTransaction.ZREL_EXPENSEACCOUNT }.first()
                return account.ZATTRIBUTE0 != null && account.ZATTRIBUTE0 == "ON"
            }
        }
        // Reached only for ZTYPE 2.
        return false
    }

    //生成类别摘要
    fun generateCategoryHtml(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            transactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            zcbSplitList: ArrayList<ZCB_SPLITTRANSACTION>,
            setMoneyUnit: String
    ): String {

        // Transfers are left out; only income and expense transactions are grouped by category.
        val transactionWithoutTransfer = transactionlist.filter { item ->
            item.ZTYPE != 2
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append(
                "占位"
        )
        // Eight columns: there is no category column, since the table itself is the category, and
        // Account comes before Payee.
        val headList = arrayListOf(
                context.getString(R.string.ClearedStatus),
                context.getString(R.string.Date),
                context.getString(R.string.Account),
                context.getString(R.string.PayeePayer),
                context.getString(R.string.Type),
                context.getString(R.string.Amoun),
                context.getString(R.string.Check),
                context.getString(R.string.Note)
        )
        // Report-wide totals in the home currency, summed over every category table.
        var totalIncomeCleared = 0.0
        var totalIncomeUnCleared = 0.0
        var totalExpenseCleared = 0.0
        var totalExpenseUnCleared = 0.0
        // Each category in zcbCategoryList gets a table, even one with no matching transactions,
        // which then shows only its header and footer. The caption is the category name alone,
        // without its parent.
        zcbCategoryList.forEach { category ->
            stringBuilder.append(
                    """<div><table><caption><font size="4"><b>${category.ZNAME}</b></font></caption>"""
            )
            stringBuilder.append("<tr bgcolor=\"#FFFFFF\"  style=\"color:#4A5A99\">")
            for (i in headList) {
                stringBuilder.append("<td>$i</td>")
            }
            stringBuilder.append("</tr>")
            var incomeTotal = 0.0
            var expenseTotal = 0.0
            // Every category scans every non-transfer transaction, so the work grows with the
            // number of categories times the number of transactions.
            transactionWithoutTransfer.forEach { transaction ->
                var amountTemp = 0.0
                // flag marks that the transaction belongs to this category, and amountTemp holds
                // the part of its amount that goes to this category.
                var flag = false
                if (transaction.ZISSPLIT != null && transaction.ZISSPLIT == 1) {
                    // For a split transaction, the amount is taken from the split row linked to
                    // both this transaction and this category; if several rows match, only the
                    // first is used. Example: a 100 transaction split 60 and 40 across two
                    // categories shows 60 in one table and 40 in the other.
                    val currentSplitTransaction = zcbSplitList.filter { item ->
                        item.ZREL_TRANSACTION != null && item.ZREL_TRANSACTION == transaction.Z_PK && item.ZREL_CATEGORY == category.Z_PK
                    }
                    if (currentSplitTransaction.size > 0) {
                        amountTemp = currentSplitTransaction[0].ZAMOUNT
                        flag = true
                    }
                } else {
                    // An unsplit transaction matches only when its own ZREL_CATEGORY equals this
                    // category, and then its whole ZAMOUNT is used.
                    if (transaction.ZREL_CATEGORY != null && transaction.ZREL_CATEGORY == category.Z_PK) {
                        amountTemp = transaction.ZAMOUNT!!
                        flag = true
                    }
                }

                if (flag) {
                    // Same cleared rule as elsewhere: only exactly 1 gives √.
                    if (transaction.ZISCLEARED != 1) {
                        stringBuilder.append("<tr><td>" + "×" + "</td>")
                    } else {
                        stringBuilder.append("<tr><td>" + "√" + "</td>")
                    }
                    stringBuilder.append(
                            "<td>" + "${iosToJavaTime(transaction.ZDATE).toYearDay(context)}" + "</td>"
                    )
                    // ZTYPE 0 rows are expenses and ZTYPE 1 rows are income. Any other type gets
                    // only the cleared and date cells before the check number and note.
                    if (transaction.ZTYPE == 0) {
                        val expenseAccount = zcbAccountlist.filter { item ->
                            item.Z_PK == transaction.ZREL_EXPENSEACCOUNT
                        }.first()
                        stringBuilder.append("<td>" + "${expenseAccount.ZNAME}" + "</td>")
                        val payee = zcbPayeeList.first { item ->
                            item.Z_PK == transaction.ZREL_PAYEE
                        }
                        stringBuilder.append(
                                "<td>" + "${payee.ZNAME}" + "</td>"
                        )
                        stringBuilder.append(
                                "<td>" + "${context.getString(R.string.Expense)}" + "</td>"
                        )
                        // The row amount is this category's part of the transaction, in the
                        // account's unit; the converted value goes into the sums below.
                        stringBuilder.append(
                                "<td>" + getMoneyNumSize(
                                        amountTemp,
                                        expenseAccount.ZCURRENCY!!.split("--")[2]
                                ) + "</td>"
                        )

                        // Converted part, for example 60 at rate 0.5, adds 30 to this category's
                        // expenseTotal and 30 to one of the report-wide expense totals.
                        val currencyRate = getCurrencyRate(expenseAccount.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!)
                        expenseTotal += BigDecimalUtils.mul(amountTemp, currencyRate)
                        if (transaction.ZISCLEARED != 1) {
                            totalExpenseUnCleared += BigDecimalUtils.mul(amountTemp, currencyRate)
                        } else {
                            totalExpenseCleared += BigDecimalUtils.mul(amountTemp, currencyRate)
                        }
                    } else if (transaction.ZTYPE == 1) {
                        val incomeAccount = zcbAccountlist.filter { item ->
                            item.Z_PK == transaction.ZREL_INCOMEACCOUNT
                        }.first()
                        stringBuilder.append("<td>" + "${incomeAccount.ZNAME}" + "</td>")
                        val payee = zcbPayeeList.first { item ->
                            item.Z_PK == transaction.ZREL_PAYEE
                        }
                        stringBuilder.append("<td>" + "${payee.ZNAME}" + "</td>")
                        stringBuilder.append("<td>" + "${context.getString(R.string.Incom)}" + "</td>")
                        stringBuilder.append(
                                "<td>"
                                        + getMoneyNumSize(
                                        amountTemp,
                                        incomeAccount.ZCURRENCY!!.split("--")[2]
                                )
                                        + "</td>"
                        )

                        val currencyRate = getCurrencyRate(incomeAccount.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!)
                        incomeTotal += BigDecimalUtils.mul(amountTemp, currencyRate)
                        if (transaction.ZISCLEARED != 1) {
                            totalIncomeUnCleared += BigDecimalUtils.mul(amountTemp, currencyRate)
                        } else {
                            totalIncomeCleared += BigDecimalUtils.mul(amountTemp, currencyRate)
                        }
                    }

                    // The check number and note cells close every matched row, with null shown as
                    // empty.
                    stringBuilder.append(
                            "<td>"
                                    + (if (transaction.ZCHECKNUMBER == null) "" else transaction.ZCHECKNUMBER)
                                    + "</td>"
                    )
                    stringBuilder.append(
                            "<td>"
                                    + (if (transaction.ZNOTE == null) "" else transaction.ZNOTE)
                                    + "</td>"
                    )

                    stringBuilder.append("</tr>")
                }
            }
            stringBuilder.append("<tr>")
            // The footer shows one figure: the income total when ZCATEGORYTYPE is 1, otherwise the
            // expense total. The other sum does not appear in this table.
            if (category.ZCATEGORYTYPE != 1) {
                stringBuilder.append(
                        "<td>"
                                + context.getString(R.string.TotalExpense, "", getMoneyNumSize(expenseTotal, setMoneyUnit))
                                + "</td>"
                )
            } else {
                stringBuilder.append(
                        "<td>"
                                + context.getString(R.string.TotalIncome, "", getMoneyNumSize(incomeTotal, setMoneyUnit))
                                + "</td>"
                )
            }
            stringBuilder.append("</tr>")
            stringBuilder.append("</table></div>")
        }
        // Report-wide totals feed the six-entry list, which the summary below reads by index.
        val totalIncome: Double = BigDecimalUtils.add(totalIncomeCleared, totalIncomeUnCleared)
        val totalExpense: Double = BigDecimalUtils.add(totalExpenseCleared, totalExpenseUnCleared)
        val arrayList = arrayListOf<Double>(
                totalIncomeCleared,
                totalIncomeUnCleared,
                totalIncome,
                totalExpenseCleared,
                totalExpenseUnCleared,
                totalExpense
        )
        // summary table without balance captions; rows are income and expense, columns cleared/uncleared/total
        val summary = "<div><table><caption><font size=\"5\"><b>" + context.getString(R.string.Summary) + "</b></font></caption>" +
                "<tr bgcolor=\"#FFFFFF\"  style=\"color:#4A5A99\"><td></td>" +
                "<td>" + context.getString(R.string.Cleared) + "</td>" +
                "<td>" + context.getString(R.string.Uncleared) + "</td>" +
                "<td>" + context.getString(R.string.TotalAmount) + "</td>" +
                "</tr><tr><td>" +
                context.getString(R.string.Incom) + "</td><td>" +
                getMoneyNumSize(arrayList[0], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[1], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[2], setMoneyUnit) + "</td>" +
                "</tr><tr><td>" +
                context.getString(R.string.Expense) + "</td><td>" +
                getMoneyNumSize(arrayList[3], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[4], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[5], setMoneyUnit) + "</td>" +
                "</tr></table></div>"
        // The marker is replaced by the summary. It is built inline here, not by
        // generatHtmlSummary, because this list has six entries rather than eight.
        val categoryStatistics = stringBuilder
                .toString()
                .replace("占位", summary)
        return generatHtmlTitle(categoryStatistics)
    }

    //收款人
    fun generatePayeeHtml(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            transactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            setMoneyUnit: String
    ): String {

        // Transfers are left out; only income and expense transactions are grouped by payee.
        val transactionWithoutTransfer = transactionlist.filter { item ->
            item.ZTYPE != 2
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append(
                "占位"
        )
        val headList = arrayListOf(
                context.getString(R.string.ClearedStatus),
                context.getString(R.string.Date),
                context.getString(R.string.Account),
                context.getString(R.string.Category),
                context.getString(R.string.Type),
                context.getString(R.string.Amoun),
                context.getString(R.string.Check),
                context.getString(R.string.Note)
        )
        var totalIncomeCleared = 0.0
        var totalIncomeUnCleared = 0.0
        var totalExpenseCleared = 0.0
        var totalExpenseUnCleared = 0.0
        // Only payees with at least one non-transfer transaction get a table, in the order of
        // zcbPayeeList.
        val payeeWithTransactionFilter = zcbPayeeList.filter { item -> getPayeeFlag(item, transactionWithoutTransfer) }
        payeeWithTransactionFilter.forEach { payee ->
            stringBuilder.append(
                    """<div><table><caption><font size="4"><b>${payee.ZNAME}</b></font></caption>"""
            )
            stringBuilder.append("<tr bgcolor=\"#FFFFFF\"  style=\"color:#4A5A99\">")
            for (i in headList) {
                stringBuilder.append("<td>$i</td>")
            }
            stringBuilder.append("</tr>")
            var payeeTotalIncome = 0.0
            var payeeTotalExpense = 0.0
            // This payee's rows, in input order.
            val currentPayeeTransactions = transactionWithoutTransfer.filter { item -> item.ZREL_PAYEE == payee.Z_PK }
            currentPayeeTransactions.forEach { transaction ->
                val clearedStatus =
                        if (transaction.ZISCLEARED != null && transaction.ZISCLEARED == 1) "√" else "×"
                stringBuilder.append("<tr>" + "<td>" + "${clearedStatus}" + "</td>")
                stringBuilder.append(
                        "<td>" + "${iosToJavaTime(transaction.ZDATE).toYearDay(context)}" + "</td>"
                )
                // Unit text of the account, set in the branch below and used for the amount cell.
                var currencyText = ""
                // ZTYPE 0 is an expense. Every other non-transfer type goes to the income branch
                // and its income account.
                if (transaction.ZTYPE == 0) {
                    val expenseAccount = zcbAccountlist.filter { item ->
                        item.Z_PK == transaction.ZREL_EXPENSEACCOUNT
                    }.first()
                    currencyText = expenseAccount.ZCURRENCY!!.split("--")[2]
                    stringBuilder.append("<td>" + "${expenseAccount.ZNAME}" + "</td>")

                    val currencyRate = getCurrencyRate(expenseAccount.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!)
                    // Converted amount added to this payee's expense sum and to one report-wide
                    // expense total, chosen by cleared state.
                    payeeTotalExpense += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    if (transaction.ZISCLEARED != 1) {
                        totalExpenseUnCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        totalExpenseCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                } else {
                    val incomeAccount = zcbAccountlist.filter { item ->
                        item.Z_PK == transaction.ZREL_INCOMEACCOUNT
                    }.first()
                    currencyText = incomeAccount.ZCURRENCY!!.split("--")[2]
                    stringBuilder.append("<td>" + "${incomeAccount.ZNAME}" + "</td>")

                    val currencyRate = getCurrencyRate(incomeAccount.ZCURRENCY!!, zcbSetting.ZHOMECURRENCY!!)
                    // Income side, same pattern: converted into payeeTotalIncome and into the
                    // cleared or the uncleared income total.
                    payeeTotalIncome += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    if (transaction.ZISCLEARED != 1) {
                        totalIncomeUnCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        totalIncomeCleared += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                }


                var category: String? = ""
                // Same category rule as the other reports. A non-split transaction whose category
                // is missing throws NoSuchElementException.
                if (transaction.ZISSPLIT != 1) {
                    val currentCategory = zcbCategoryList.filter { item ->
                        item.Z_PK == transaction.ZREL_CATEGORY
                    }.first()
                    category = currentCategory.ZNAME
                    if (currentCategory.ZISCHILD != 1) {
                        val superCategory = zcbCategoryList.filter { item ->
                            currentCategory.ZREL_SUPERCATEGORY == item.Z_PK
                        }.first()
                        category = "${superCategory.ZNAME!!}" + ": " + "${currentCategory.ZNAME!!}"
                    }
                } else {
                    category = context.getString(R.string.Split)
                }
                stringBuilder.append("<td>" + "${category}" + "</td>")

                if (transaction.ZTYPE != 0) {
                    stringBuilder.append("<td>" + "${context.getString(R.string.Incom)}" + "</td>")
                } else {
                    stringBuilder.append("<td>" + "${context.getString(R.string.Expense)}" + "</td>")
                }
                // Amount as stored, in the account's unit.
                stringBuilder.append(
                        "<td>" + getMoneyNumSize(transaction.ZAMOUNT!!, currencyText) + "</td>"
                )
                stringBuilder.append(
                        "<td>" + (if (transaction.ZCHECKNUMBER == null) "" else transaction.ZCHECKNUMBER) + "</td>"
                )
                stringBuilder.append(
                        "<td>" + (if (transaction.ZNOTE == null) "" else transaction.ZNOTE) + "</td>"
                )

                stringBuilder.append("</tr>")
            }
            // Footer row with the payee's total income, total expense and savings, all converted
            // and shown with setMoneyUnit.
            stringBuilder.append("<tr>")
            stringBuilder.append("<td>" + context.getString(R.string.TotalIncome, "", getMoneyNumSize(payeeTotalIncome, setMoneyUnit)) + "</td>")
            stringBuilder.append("<td>" + context.getString(R.string.TotalExpense, "", getMoneyNumSize(payeeTotalExpense, setMoneyUnit)) + "</td>")
            // Payee savings is converted income minus converted expense. Example: income 200 and
            // expense 50 give 150.
            stringBuilder.append("<td>" + context.getString(R.string.Savingss, "", getMoneyNumSize(BigDecimalUtils.sub(payeeTotalIncome, payeeTotalExpense), setMoneyUnit)) + "</td>")
            stringBuilder.append("</tr>")
            stringBuilder.append("</table></div>")
        }
        // Report-wide totals for the six-entry summary.
        val totalIncome: Double = BigDecimalUtils.add(totalIncomeCleared, totalIncomeUnCleared)
        val totalExpense: Double = BigDecimalUtils.add(totalExpenseCleared, totalExpenseUnCleared)
        val arrayList = arrayListOf<Double>(
                totalIncomeCleared,
                totalIncomeUnCleared,
                totalIncome,
                totalExpenseCleared,
                totalExpenseUnCleared,
                totalExpense
        )
        // summary table without balance captions; rows are income and expense, columns cleared/uncleared/total
        val summary = "<div><table><caption><font size=\"5\"><b>" + context.getString(R.string.Summary) + "</b></font></caption>" +
                "<tr bgcolor=\"#FFFFFF\"  style=\"color:#4A5A99\"><td></td>" +
                "<td>" + context.getString(R.string.Cleared) + "</td>" +
                "<td>" + context.getString(R.string.Uncleared) + "</td>" +
                "<td>" + context.getString(R.string.TotalAmount) + "</td>" +
                "</tr><tr><td>" +
                context.getString(R.string.Incom) + "</td><td>" +
                getMoneyNumSize(arrayList[0], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[1], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[2], setMoneyUnit) + "</td>" +
                "</tr><tr><td>" +
                context.getString(R.string.Expense) + "</td><td>" +
                getMoneyNumSize(arrayList[3], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[4], setMoneyUnit) + "</td><td>" +
                getMoneyNumSize(arrayList[5], setMoneyUnit) + "</td>" +
                "</tr></table></div>"
        // The summary in the six-entry layout replaces the marker, so the payee tables follow it.
        val payeeStatistics = stringBuilder.toString().replace("占位", summary)
        return generatHtmlTitle(payeeStatistics)
    }

    /**
     * True when at least one transaction in the list names this payee through ZREL_PAYEE; an empty
     * list gives false.
     */
    private fun getPayeeFlag(zcbPayee: ZCB_PAYEE, zcbTransactionList: List<ZCB_TRANSACTION>): Boolean {
        val currentPayeeTransactions = zcbTransactionList.filter { item ->
            item.ZREL_PAYEE == zcbPayee.Z_PK
        }
        return currentPayeeTransactions.size > 0
    }


    /**
     * Looks up the rate from the account currency to the target currency among entries whose from
     * and to strings match exactly. With several matches the last one wins, and with none the
     * result is 0.0, even when both currencies are equal. A stored rate of 0.0 is read as 1.0 only
     * for an equal pair. Example: an entry X to X with rate 0.0 returns 1.0, while X to Y with
     * rate 0.0 returns 0.0.
     */
    fun getCurrencyRate(accountCurrency: String, setCurrency: String): Double {
        var currencyRateFilter = exchangeRateList.filter { item ->
            item.exchangeRateFrom == accountCurrency && item.exchangeRateTo == setCurrency
        }
        var rate: Double = 0.0
        currencyRateFilter.forEach {
            rate = if (accountCurrency == setCurrency && it.exchangeRate == 0.0) {
                1.0
            } else {
                it.exchangeRate
            }
        }
        return rate
    }

    /**
     * Writes the page to a fixed directory under the app's private files, named fileName plus
     * ".html". The thread's body runs in the caller's thread, so the file is written on return.
     * Failures are only printed, and the caller is never told about them.
     */
    fun creatHtmlFile(htmlString: String) {
        val initThread =
                Thread {
                    // The directory is created only when it is missing. mkdir creates just the
                    // last level of the path and reports failure by returning false.
                    val myfile = File("/data/data/com.velrevio.checkbookwiz/files")
                    if (!myfile.exists()) {
                        try {
                            myfile.mkdir()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Target path: fileName plus ".html" in that directory. An existing file is
                    // overwritten below, because FileOutputStream truncates it on opening.
                    val myhtml =
                            File("/data/data/com.velrevio.checkbookwiz/files" + File.separator + fileName + ".html")
                    if (!myhtml.exists()) {
                        try {
                            myhtml.createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        val out =
                                FileOutputStream(myhtml)
                        val text = htmlString.toString()
                        // Encoded as UTF-8, which matches the meta charset declared in the page
                        // head.
                        out.write(text.toByteArray(charset("UTF-8")))
                        out.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        initThread.run()
    }

    /**
     * Runs after the property declarations are processed. It assigns the helper and queries all
     * accounts once, so constructing an instance reads from the database.
     */
    init {
        this.mySqliteOpenHelper =mySqliteOpenHelper
        allAccountList = this.mySqliteOpenHelper.queryZCB_ACCOUNTList()
    }
}

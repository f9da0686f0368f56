/*
 * Each generate function passes its lists to the ExportHtml builder of the same report and hands
 * the page string that comes back to creatCsvFile. That means the HTML is always built before the
 * CSV is written. creatCsvFile scans the markup with regular expressions in document order and
 * writes the whole file in one call. The only state shared between calls is the ExportHtml
 * instance and fileName.
 */
package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import java.io.File

/**
 * Writes the reports of ExportHtml as CSV to files/<fileName>.csv, before each generate function
 * returns (the caller mails the file at once). The CSV holds the page's tables in order: each
 * caption as a one-cell row, then the table's rows with the same columns, then an empty line.
 * Building the page also writes ExportHtml's files/<fileName>.html.
 */
class ExportCsv(
        context: Context,
        exchangeRateList: ArrayList<ExchangeRate>,
        zcbSetting: ZCB_SETTING,
        var fileName: String, mySqliteOpenHelper: CheckBookSqliteOpenHelper
) {
    /**
     * This object is built once, with the fileName value at construction. If fileName is
     * reassigned later, only the CSV name changes, because ExportHtml already holds the old
     * string.
     */
    private val exportHtml = ExportHtml(context, exchangeRateList, zcbSetting, fileName, mySqliteOpenHelper)

    /**
     * The arrayList argument goes to the HTML builder untouched. The function returns Unit,
     * because creatCsvFile does.
     */
    fun generateAccountCsv(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            zcbTransactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            setMoneyUnit: String,
            arrayList: ArrayList<Double>
    ) = creatCsvFile(exportHtml.generateAccountHtml(zcbAccountlist, zcbTransactionlist, zcbPayeeList, zcbCategoryList, setMoneyUnit, arrayList))

    fun generateCashFlowCsv(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            transactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            setMoneyUnit: String
    ) = creatCsvFile(exportHtml.generateCashFlowHtml(zcbAccountlist, transactionlist, zcbPayeeList, zcbCategoryList, setMoneyUnit))

    /**
     * Only the category report takes the split transactions.
     */
    fun generateCategoryCsv(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            transactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            zcbSplitList: ArrayList<ZCB_SPLITTRANSACTION>,
            setMoneyUnit: String
    ) = creatCsvFile(exportHtml.generateCategoryHtml(zcbAccountlist, transactionlist, zcbPayeeList, zcbCategoryList, zcbSplitList, setMoneyUnit))

    fun generatePayeeCsv(
            zcbAccountlist: ArrayList<ZCB_ACCOUNT>,
            transactionlist: ArrayList<ZCB_TRANSACTION>,
            zcbPayeeList: ArrayList<ZCB_PAYEE>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            setMoneyUnit: String
    ) = creatCsvFile(exportHtml.generatePayeeHtml(zcbAccountlist, transactionlist, zcbPayeeList, zcbCategoryList, setMoneyUnit))

    /**
     * This turns the page into CSV. For example,
     * `<table><caption>Totals</caption><tr><td>A</td><td>1,5</td></tr></table>` becomes the
     * caption line "Totals", then the row line `A,"1,5"`, then an empty line, each ending in \r\n.
     */
    private fun creatCsvFile(html: String) {
        val csv = StringBuilder()
        // DOT_MATCHES_ALL lets a caption or row span several lines. The lazy `.*?` stops each row
        // at its first </tr>. `<tr[^>]*>` accepts attributes on a row, while cells must be written
        // as a bare `<td>`.
        Regex("<caption>(.*?)</caption>|<tr[^>]*>(.*?)</tr>|</table>", RegexOption.DOT_MATCHES_ALL).findAll(html).forEach {
            when {
                // A closing table adds an empty line, which separates one table from the next.
                it.value == "</table>" -> csv.append("\r\n")
                // Captions are told apart by their opening tag. groupValues[1] is the caption's
                // inner text.
                it.value.startsWith("<caption>") -> csv.append(csvCell(it.groupValues[1])).append("\r\n")
                else -> csv.append(Regex("<td>(.*?)</td>", RegexOption.DOT_MATCHES_ALL).findAll(it.groupValues[2])
                        .joinToString(",") { cell -> csvCell(cell.groupValues[1]) }).append("\r\n")
            }
        }
        // The file goes into the app's files directory named in the class comment, next to the
        // page of the same name.
        val file = File("/data/data/com.velrevio.checkbookwiz/files", "$fileName.csv")
        // The directory is created if it is missing. writeText then replaces any earlier file of
        // this name.
        file.parentFile!!.mkdirs()
        // The byte order mark lets spreadsheet programs read the file as UTF-8 (√, ×, currency signs).
        file.writeText("\uFEFF" + csv, Charsets.UTF_8)
    }

    // The cell's text without markup, quoted when it holds a comma, a quote or a line break.
    private fun csvCell(html: String): String {
        // Tags inside the cell are removed. Entities such as &amp; are left as they are.
        val text = html.replace(Regex("<[^>]*>"), "")
        // Inner quotes are doubled. For example, `say "hi", ok` becomes `"say ""hi"", ok"`.
        return if (text.contains(Regex("[\",\r\n]"))) "\"" + text.replace("\"", "\"\"") + "\"" else text
    }
}

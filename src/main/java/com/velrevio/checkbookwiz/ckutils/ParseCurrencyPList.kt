/*
 * Reads and writes a currency exchange rate list stored as an XML plist. getExchangeRate loads the
 * text either from the bundled asset (type 1) or from the file under the app's databases
 * directory, then parses it into ExchangeRate objects. creatExchangeRatePlist serializes a list
 * back into that same file. The writer groups entries under keys taken from the first letter of
 * each source currency and emits each entry's fields in the fixed order rate, from, to, and the
 * parser relies on that order by position.
 */
package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils
import java.io.File

class ParseCurrencyPList(var type: Int = 0) {
    private var fileUtils =  FileUtils.getInstance()
    /**
     * Only the secondary constructor sets this, so type 1 needs that constructor or
     * getExchangeRate fails on the uninitialized context.
     */
    lateinit var context : Context
    private var pListString : String ?=null

    constructor(context: Context, type: Int = 0) : this(type){
        this.context = context
        this.type = type
        if (type == 1)
            fileUtils = FileUtils.getInstance(context)
    }

    fun getExchangeRate():ArrayList<ExchangeRate>{
        pListString = if (type == 1){
            fileUtils.getAssetsResource(context, "exchangerate.plist")
        }else{
            fileUtils.readFileToPath("/data/data/com.velrevio.checkbookwiz/databases" + File.separator + "exchangerate.plist")
        }
        return parseExchangeRate(pListString!!)
    }

    fun creatExchangeRatePlist(dataList : ArrayList<ExchangeRate>){
        fileUtils.writeFileToPath("/data/data/com.velrevio.checkbookwiz/databases" + File.separator + "exchangerate.plist",getExchangeRatePlist(dataList))
    }

    private fun getExchangeRatePlist(dataList : ArrayList<ExchangeRate>) : String{
        val stringBuffer = StringBuffer()

        stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n" +
                "<plist version=\"1.0\">\n" +
                "<dict>")
        val keyList = ArrayList<String>()

        dataList.forEach {
            // A trimmed empty source string makes substring throw. Entries sharing a first letter
            // must be adjacent: one whose letter was already seen is appended to whatever array is
            // open. For example, USD, UAH, EUR yields array U with 2 entries and array E with 1.
            val key = it.exchangeRateFrom!!.trim().substring(0,1)
            if (!keyList.contains(key)){
                // The previous group's array is closed before the next one opens; the final array
                // is closed after the loop.
                if (keyList.size > 0) stringBuffer.append("\n</array>")
                keyList.add(key)
                stringBuffer.append("\n<key>$key</key>")
                stringBuffer.append("\n<array>")
            }
            stringBuffer.append(
                """
                    
                    <dict>
                    <key>ExchangeRate</key>
                    <real>${it.exchangeRate}</real>
                    <key>ExchangeRateFrom</key>
                    <string>${it.exchangeRateFrom!!.trim()}</string>
                    <key>ExchangeRateTo</key>
                    <string>${it.exchangeRateTo!!.trim()}</string>
                    </dict>
                """.trimIndent()
            )
        }
        stringBuffer.append("\n</array>\n" +
                "</dict>\n" +
                "</plist>")
        return stringBuffer.toString()
    }

    /**
     * ##解析exchangeRate.plist 中的汇率
     */
    private fun parseExchangeRate(string: String): ArrayList<ExchangeRate> {
        val retList: ArrayList<ArrayList<String>> = ArrayList()
        val exchangeRateList = ArrayList<ExchangeRate>()
        val list = string.split("<array>")
        var arr: List<String>
        var arr2: String
        val retList3 = ArrayList<String>()
        list.forEach {
            // Text after </array> is dropped, so the closing root dict and plist tags never reach
            // the dict split.
            arr = it.split("</array>")[0].split("<dict>")
            arr.forEach {
                if (it.contains("</dict>")) {
                    arr2 = it.replace("</dict>", "")
                    retList3.clear()
                    val array = arr2.split("<key>")
                    array.forEach {
                        if (it.contains("</key>")) {
                            val s = it.split("</key>")
                            if (s.size > 1) {
                                // This keeps the raw value markup after each key, such as
                                // "<real>1.2</real>" with the whitespace around it.
                                retList3.add(s[1])
                            }
                        }
                    }
                    retList.add(ArrayList(retList3))
                }
            }
        }

       retList.forEach {
            // Fields are read by position, so each dict must list ExchangeRate, ExchangeRateFrom
            // and ExchangeRateTo in that order and hold at least three keys.
            val exchangeRate = it[0].replace("<real>","").replace("</real>","").trim().toDouble()
            val exchangeRateFrom = it[1].replace("<string>","").replace("</string>","").trim()
            val exchangeRateTo = it[2].replace("<string>","").replace("</string>","").trim()
           exchangeRateList.add(ExchangeRate(exchangeRate,exchangeRateFrom,exchangeRateTo))
        }

        return exchangeRateList
    }
}

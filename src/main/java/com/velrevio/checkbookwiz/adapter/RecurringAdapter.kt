/*
 * Binds a list of recurring money entries, mixed with native ad rows, into a RecyclerView, one row
 * layout per entry. Each normal row shows the amount, the next due date, a payee or transfer
 * label, an icon looked up through the category list and an image table, and a background picked
 * by intoStats. The next due date comes from the stored NexTDate. If formatting it throws, the
 * date is recomputed by stepping getNextTime from the start date until it passes the adapter's
 * creation time, and then checked against an optional end date. Ad rows hand their frame to
 * NativeAdUtils loaders, which the adapter keeps in a list.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.RecurringClickListener
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toMonthMaxDay
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.adutil.NativeAdUtils
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import java.util.Calendar

/**
 * imgList and imgNameList are read as parallel lists: the position of a ZICON name in imgNameList
 * picks the drawable at the same position in imgList.
 */
class RecurringAdapter(
    var mContext: Context,
    var dataList: ArrayList<ZCB_RECURRING>,
    var imgList: ArrayList<Int>,
    var imgNameList: ArrayList<String>,
    var zcbCategoryList: ArrayList<ZCB_CATEGORY>
) : RecyclerView.Adapter<RecurringAdapter.RecurringViewHolder>() {
    var clickListener: RecurringClickListener? = null
    /**
     * Used with a non-null assertion wherever a date is formatted, so a null format makes binding
     * throw.
     */
    var dataFormat = DateFormatUtils.getDayItemsimpleDateFormat(mContext)
    var calendar = Calendar.getInstance()

    /**
     * 当前时间
     */
    var currentData = System.currentTimeMillis()

    /**
     * 广告组件数组
     */
    var nativeAdUtilsList = ArrayList<NativeAdUtils>()
    /**
     * Both view types inflate the same layout. They are kept as separate types so that
     * RecyclerView only reuses ad holders for ad rows, since setAdLayout hides the normal content
     * of the row and nothing in the normal branch shows it again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecurringViewHolder {
        when (viewType){
            1->{
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_transaction, parent, false)
                return RecurringViewHolder(view)
            }
        }
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_transaction, parent, false)
        return RecurringViewHolder(view)
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Returns 1 for rows flagged as ads and 0 for everything else, matching the case in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val zcbRecurring = dataList[position]
        return if (zcbRecurring.adFlag) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecurringViewHolder, position: Int) {
        // Hidden on every bind, for ad and normal rows alike.
        holder.clearTv.visibility = View.GONE
        val zcbRecurring = dataList[position]
        if (zcbRecurring.adFlag){
            setAdLayout(holder)
        }else{
            holder.amountTv.text = zcbRecurring.amountUnit +
                    "${zcbRecurring.ZRECURRINGMONEY}".toNumSize(2)
            try {
                // A stored NexTDate of 0 is shown as the literal text "null" in the Next label.
                if (zcbRecurring.NexTDate==0L){
                    holder.accountTv.text = String.format(
                        mContext.getString(R.string.Next),
                        "null"
                    )
                }else{
                    holder.accountTv.text = String.format(
                        mContext.getString(R.string.Next),
                        dataFormat!!.format(zcbRecurring.NexTDate)
                    )
                }

            }catch (e:Exception){
                getNextTime(
                    zcbRecurring.ZRECURRING!!,
                    zcbRecurring.ZRECURRINGTIME!!,
                    iosToJavaTime(zcbRecurring.ZSTARTDATE)
                )
                // Occurrence index 0 is the start date itself. The loop below raises the index
                // until the occurrence, passed through toEndTime, lies after currentData passed
                // through toEndTime. currentData is fixed when the adapter is built, so the
                // comparison uses that moment and not the time of binding. For a weekly entry
                // (type 1) with i = 2, getNextTime returns start + 14 days.
                var nextTime = getNextTime(
                    zcbRecurring.ZRECURRING!!,
                    0,
                    iosToJavaTime(zcbRecurring.ZSTARTDATE)
                )
                var i = 0
                while (nextTime.toEndTime()<=currentData.toEndTime()){
                    i++
                    nextTime = getNextTime(
                        zcbRecurring.ZRECURRING!!,
                        i,
                        iosToJavaTime(zcbRecurring.ZSTARTDATE)
                    )
                }
                // ZATTRIBUTE0 is taken as the end date. It is parsed as a Double, truncated to
                // Long and passed through iosToJavaTime. If the next occurrence falls after that
                // end, the label shows "null".
                if (zcbRecurring.ZATTRIBUTE0!=null){
                    var endTime = iosToJavaTime(zcbRecurring.ZATTRIBUTE0!!.toDouble().toLong())
                    if (nextTime.toEndTime()<=endTime.toEndTime()){

                        holder.accountTv.text = String.format(
                            mContext.getString(R.string.Next),
                            dataFormat!!.format(nextTime)
                        )
                    }else{
                        holder.accountTv.text = String.format(
                            mContext.getString(R.string.Next),
                            "null"
                        )
                    }
                }else {
                    holder.accountTv.text = String.format(
                        mContext.getString(R.string.Next),
                        dataFormat!!.format(nextTime)
                    )
                }


            }
            // Types 0 and 1 show the transaction name, each with its own amount colour. Any other
            // value, including null, is shown as a transfer to ZTOACCOUNT.
            if (zcbRecurring.ZTYPE!=null&&zcbRecurring.ZTYPE==0){
                holder.payeeTv.text = zcbRecurring.ZTRANSACTIONNAME
                holder.amountTv.setTextColor(Color.parseColor("#FD716D"))
            }else if (zcbRecurring.ZTYPE!=null&&zcbRecurring.ZTYPE==1){
                holder.payeeTv.text = zcbRecurring.ZTRANSACTIONNAME
                holder.amountTv.setTextColor(Color.parseColor("#00C325"))
            }else{
                holder.payeeTv.text = String.format(mContext.getString(R.string.XFERTO),zcbRecurring.ZTOACCOUNT)
                holder.amountTv.setTextColor(Color.parseColor("#FFCA6E"))
            }
            holder.checkTv.text = if (zcbRecurring.ZCHECKNUM!=null&&zcbRecurring.ZCHECKNUM!!.isNotBlank()) zcbRecurring.ZCHECKNUM else ""
            holder.noteTv.text = if (zcbRecurring.ZNOTE!= null&&zcbRecurring.ZNOTE!!.isNotBlank()) zcbRecurring.ZNOTE else ""
            // position is captured when the row is bound, so the listener gets the index from that
            // moment.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (clickListener == null) {
                        return
                    } else {

                        clickListener!!.onClick(zcbRecurring, position)
                    }
                }
            })

            if (zcbRecurring.ZTYPE!=null&&zcbRecurring.ZTYPE==2){
                holder.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.caterory_icon_transfer2x))
            }else{
                // When zREL_CATEGORY is null or no category has that key, the transfer icon is shown.
                val zcbCategory = zcbCategoryList.filter {
                    zcbRecurring.ZREL_CATEGORY!=null&&it.Z_PK == zcbRecurring.ZREL_CATEGORY
                }.firstOrNull()
                holder.iconIv.setImageDrawable(if (zcbCategory != null) getDrawble(zcbCategory) else mContext.getDrawable(R.drawable.caterory_icon_transfer2x))
            }

            // Rows with intoStats false get the home background colour, and the rest get white.
            if (!zcbRecurring.intoStats) {
                holder.adCLayout.setBackgroundColor(loadColor(mContext,R.color.homeBgColor))
            } else {
                holder.adCLayout.setBackgroundColor(loadColor(mContext,R.color.colorWhite))
            }
        }
        // Applies to ad rows and normal rows alike, so an ad row can be hidden too.
        if (zcbRecurring.goneFlag) {
            SystemUtil.setVisibility(false, holder.itemView)
        } else {
            SystemUtil.setVisibility(true, holder.itemView)
        }
    }

    /**
     * 加载广告
     */
    private fun setAdLayout(holder: RecurringViewHolder) {
        // The normal content is hidden and the ad frame is shown even when no new loader is
        // created.
        holder.adCLayout.visibility = View.GONE
        holder.adFLayout.visibility = View.VISIBLE
        // Across the life of the adapter, at most five loaders are made. Ad rows bound after that
        // show an empty frame unless a frame already holds an ad. The list keeps each loader
        // referenced.
        if (nativeAdUtilsList.size < 5) {
            val mNativeAdUtils = NativeAdUtils(mContext, holder.adFLayout, mContext.resources.getDimension(R.dimen.dp_65))
            mNativeAdUtils.getAdLoader(true)
            mNativeAdUtils.setListener(object : NativeAdUtils.LoadListener{
                override fun sucessAble(success: Boolean) {}
            })
            nativeAdUtilsList.add(mNativeAdUtils)
        }
    }

    /**
     * 通过zicon获取对应的资源图片
     */
    fun getDrawble(zcbCategory: ZCB_CATEGORY): Drawable {
        // A ZICON not found in imgNameList falls back to index 0, so imgList must not be empty.
        // The non-null assertion throws if the resource cannot be loaded.
        var indexOf = imgNameList.indexOf(zcbCategory.ZICON)
        if (indexOf == -1) {
            indexOf = 0
        }
        return mContext.getDrawable(imgList[indexOf])!!
    }

    fun addListener(listener: RecurringClickListener) {
        clickListener = listener
    }

    /**
     * Every lookup expects item_transaction to contain these ids. The casts throw if a view is
     * missing or has a different type.
     */
    class RecurringViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var payeeTv = item.findViewById(R.id.tv_transactionitem_payee) as TextView
        var accountTv = item.findViewById(R.id.tv_transactionitem_account) as TextView
        var amountTv = item.findViewById(R.id.tv_transactionitem_amount) as TextView
        var checkTv = item.findViewById(R.id.tv_transactionitem_check) as TextView
        var noteTv = item.findViewById(R.id.tv_transactionitem_note) as TextView
        var clearTv = item.findViewById(R.id.iv_transactionitem_clear) as ImageView
        var iconIv = item.findViewById<ImageView>(R.id.iv_transactionitem_icon)
        var adFLayout = item.findViewById<FrameLayout>(R.id.flayout_transaction_ad)
        var adCLayout = item.findViewById<ConstraintLayout>(R.id.clayout_tracnsaction)
    }

    /*
     * 获取当前时间对应的NextTime
     * 传入typeIndex重复类型和time重复次数
     * startdate开始时间
     * return返回对应的NextTime
     * */
    private fun getNextTime(typeIndex: Int, time: Int, startdate: Long): Long {
        // Any typeIndex outside 0 to 9 matches no case and returns the current time.
        val cal: Calendar = Calendar.getInstance()
        when (typeIndex) {
            // The day, week and multi-week kinds add calendar days, so the wall-clock time stays
            // across a daylight-saving change. Two weeks, index 3, gives start + 42 days.
            0 -> {
                cal.timeInMillis = startdate
                cal.add(Calendar.DATE, time)
            } // Day
            1 -> {
                cal.timeInMillis = startdate
                cal.add(Calendar.DATE, 7 * time)
            } // Week
            2 -> {  //TwoWeek
                cal.timeInMillis = startdate
                cal.add(Calendar.DATE, 7 * 2 * time)
            }
            3 -> {  //FourWeek
                cal.timeInMillis = startdate
                cal.add(Calendar.DATE, 7 * 4 * time)
            }
            4 -> {  //HalfMonth
                // The loop runs with i from 0 to time, taking one half-month step for each i above
                // 0. A day before the 15th moves to the 15th of that month; otherwise the date
                // moves to the 1st of the next month. For example, a start of March 1 with time 2
                // stays March 1 at i = 0, becomes March 15 at i = 1 and April 1 at i = 2. When
                // time is 0, the start date is returned unchanged.
                cal.timeInMillis = startdate
                var i = 0
                while (time >= 0) {
                    val month = cal[Calendar.MONTH]
                    val day = cal[Calendar.DAY_OF_MONTH]
                    val year = cal[Calendar.YEAR]
                    if (i == 0 && (day == 1 || day == 15)) {
                        if (day == 1) {
                            cal[Calendar.MONTH] = month
                            cal[Calendar.DAY_OF_MONTH] = 1
                        } else {
                            cal[Calendar.MONTH] = month
                            cal[Calendar.DAY_OF_MONTH] = 15
                        }
                    } else if (i > 0 && time > 0) {
                        if (day < 15) {
                            cal[Calendar.MONTH] = month
                            cal[Calendar.DAY_OF_MONTH] = 15
                        } else {
                            if (month == 12) {
                                cal[Calendar.YEAR] = year + 1
                                cal[Calendar.MONTH] = 1
                                cal[Calendar.DAY_OF_MONTH] = 1
                            } else {
                                // Calendar months count from 0, so December plus one gives 12,
                                // which the lenient Calendar rolls into January of the next year.
                                cal[Calendar.MONTH] = month + 1
                                cal[Calendar.DAY_OF_MONTH] = 1
                            }
                        }
                    }
                    if (i == time) {
                        break
                    }
                    i++
                }
            }
            5 -> setMonthDate(startdate, cal, time)
            // Bimonthly, quarterly and half-yearly entries reuse the monthly step with 2, 3 or 6
            // months per occurrence. For example, type 7 with time 2 moves 6 months.
            6 -> setMonthDate(startdate, cal, time * 2)
            7 -> setMonthDate(startdate, cal, time * 3)
            8 -> setMonthDate(startdate, cal, time * 6)
            9 -> {
                cal.timeInMillis = startdate
                // The lenient Calendar turns a February 29 start into March 1 in a year that is
                // not a leap year.
                cal[Calendar.YEAR] = cal[Calendar.YEAR] + time
            }
        }
        return cal.timeInMillis
    }

    /*
    * 按月重复日期计算
    * startdate起始日期
    * cal当前Calendar
    * time重复的月数
    * */
    private fun setMonthDate(startdate: Long, cal: Calendar, time: Int) {
        // The day is clamped while the Calendar still sits in the start month, and the month is
        // changed only after that. Setting the month first would let the lenient Calendar roll a
        // day such as the 31st into the following month.
        cal.timeInMillis = startdate
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]
        // The target month index can go past 11. For example, month 10 plus 3 gives 13, which
        // Calendar rolls into February of the next year, and the maxDay check is made against that
        // same index.
        val maxDay = startdate.toMonthMaxDay(month + time)
        if (day > maxDay) {
            cal[Calendar.DAY_OF_MONTH] = maxDay
        }
        cal[Calendar.MONTH] = month + time
    }
}

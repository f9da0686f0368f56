/*
 * Fills a calendar grid in which each cell shows its day of the month and, when transactions fall
 * on that day, the summed expense (ZTYPE 0) and income (ZTYPE 1) amounts. getView reuses recycled
 * cell views through a holder kept in the view tag, then styles the cell as today, as selected, or
 * as an ordinary day. currentTime marks today and selectTime marks the chosen day. setSelect
 * replaces selectTime and redraws the grid.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toTestTime
import com.velrevio.checkbookwiz.entity.CalendarGv
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils

import java.text.SimpleDateFormat

class CalendarGvAdapter(var mContext: Context, var dataList: ArrayList<CalendarGv>, var zcbTransactionList: ArrayList<ZCB_TRANSACTION>, var currentTime: Long, var selectTime: Long) :
    BaseAdapter() {
    /**
     * Reassigned on each getView call, so it only refers to the cell being bound at that moment.
     */
    lateinit var holder: CalendarHolder
    var simpleDateFormat = SimpleDateFormat("d")
    /**
     * A transaction belongs to a cell when both dates format to the same string with this
     * formatter.
     */
    var equalsDateFormat = DateFormatUtils.getEqualsMonthToDayDateFormat()

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        // A new view is inflated only when none is recycled; otherwise the holder stored in its
        // tag is reused, so the lookups run only once per view.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_calendargv_layout, parent, false)
            holder = CalendarHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as CalendarHolder
        }
        // transactions falling on the same day as this cell
        val zcbTransactionListItem =
            zcbTransactionList.filter { equalsDateFormat.format(it.ZDATE.iosToJavaTime()).equals(equalsDateFormat.format(dataList[position].date)) }
        // Both amount texts are set in every branch because a recycled view still carries the
        // previous cell's text.
        if (zcbTransactionListItem.isNotEmpty()) {
            val expense = zcbTransactionListItem.filter { it.ZTYPE == 0 }
            val income = zcbTransactionListItem.filter { it.ZTYPE == 1 }
            // For example, expenses of 12.5 and 7.5 sum to 20.0, which toNumSize(2) then formats
            // for display.
            val expenseTotal = expense.sumOf { it.rateAmount }
            if (expense.isNotEmpty()) {
                holder.expenseTv.text = expenseTotal.toString().toNumSize(2)
            }else{
                holder.expenseTv.text = ""
            }
            if (income.isNotEmpty()) {
                val incomeTotal = income.sumOf { it.rateAmount }
                holder.incomeTv.text = incomeTotal.toString().toNumSize(2)
            }else{
                holder.incomeTv.text = ""
            }
        }else{
            holder.expenseTv.text = ""
            holder.incomeTv.text = ""
        }
        // Both times pass through toStartTime().toTestTime() first, so only the day is compared,
        // not the time of day.
        val isToday = currentTime.toStartTime().toTestTime() == dataList[position].date.toStartTime().toTestTime()
        if (isToday) holder.calendarLLayout.background = mContext.getDrawable(R.drawable.shape_calendergvselect)
        // Checked after the today drawable, so a selected day shows the title color and white text
        // even when it is today.
        if (selectTime.toStartTime() == dataList[position].date.toStartTime()) {
            holder.calendarLLayout.setBackgroundColor(mContext.loadColor(R.color.titleColor))
            holder.timeTv.setTextColor(Color.WHITE)
        } else if (!isToday) {
            holder.calendarLLayout.background = mContext.getDrawable(R.drawable.shape_calender)
            holder.timeTv.setTextColor(dataList[position].color)
        }
        holder.timeTv.text = simpleDateFormat.format(dataList[position].date)
        return view
    }

    inner class CalendarHolder(view: View) {
        var calendarLLayout: LinearLayout = view.findViewById(R.id.calendar_llayout)
        var timeTv: TextView = view.findViewById(R.id.tv_gvitem_time)
        var incomeTv: TextView = view.findViewById(R.id.tv_gvitem_income)
        var expenseTv: TextView = view.findViewById(R.id.tv_gvitem_expense)
    }

    /**
     * notifyDataSetChanged makes every visible cell rebind, so the previously selected cell loses
     * its highlight.
     */
    fun setSelect(date: Long) {
        selectTime = date
        notifyDataSetChanged()
    }
}

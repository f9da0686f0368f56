/*
 * Lists month-by-month income and expense rows. Rows whose havedata flag is false are passed to
 * SystemUtil.setVisibility with false and get no text. Rows with data get striped backgrounds
 * based on dataPosition, which counts only data rows. This counter is reset when position 0 binds
 * and rises by one for each data row bound, so the stripe colour depends on the order in which
 * rows are bound, not on the adapter position.
 */
package com.velrevio.checkbookwiz.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.utils.SystemUtil

import java.text.SimpleDateFormat
import java.util.ArrayList

class FourthFragmentAdapter(
    var mContext: Context,
    var dataList: ArrayList<AccountTransactionEntity>,
) : RecyclerView.Adapter<FourthFragmentAdapter.FourthFragmentViewHolder>() {

    var dataPosition: Int = 0
    /**
     * The pattern gives a two-digit month, a slash, then a four-digit year.
     */
    var dateFormat = SimpleDateFormat("MM/yyyy")

    class FourthFragmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dateTv: TextView = itemView.findViewById(R.id.tv_item_fourthfragment_date)
        var incomeTv: TextView = itemView.findViewById(R.id.tv_item_fourthfragment_income)
        var expenseTv: TextView = itemView.findViewById(R.id.tv_item_fourthfragment_expense)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FourthFragmentViewHolder {
        return FourthFragmentViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_fourthfragment, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FourthFragmentViewHolder, position: Int) {
        val mData = dataList[position]
        // Binding the top row restarts the stripe count.
        if (position == 0) {
            dataPosition = 0
        }
        if (mData.havedata) {
            SystemUtil.setVisibility(mData.havedata, holder.itemView)
            // 设置item背景色
            if (dataPosition % 2 == 0) {
                holder.itemView
                    .setBackgroundColor(loadColor(mContext, R.color.lineColor))
            }else{
                holder.itemView
                    .setBackgroundColor(loadColor(mContext, R.color.homeBgColor))
            }
            holder.dateTv.text = dateFormat.format(iosToJavaTime(mData.dateLong))
            holder.incomeTv.text =  toNumSize(mData.income.toString(), 2)
            holder.expenseTv.text = toNumSize(mData.expense.toString(), 2)
            // The counter goes up only here, so rows without data do not break the alternating
            // stripes.
            dataPosition++
        }
        else {
            // The text views are left as they were, so a recycled holder still holds the values
            // from its last binding.
            SystemUtil.setVisibility(mData.havedata, holder.itemView)
        }
    }
}

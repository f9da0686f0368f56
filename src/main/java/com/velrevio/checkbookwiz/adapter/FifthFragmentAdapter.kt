/*
 * Shows one row per monthly AccountTransactionEntity: the month, the balance, and the change from
 * the row above with an up or down arrow. Rows alternate background colours by position. Each
 * row's change depends on the entry before it in dataList, so the list order decides what is
 * compared. The first row uses its own income minus expense instead.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity

import java.text.SimpleDateFormat

import kotlin.math.abs

class FifthFragmentAdapter(
        var mContext: Context,
        var dataList: ArrayList<AccountTransactionEntity>
) : RecyclerView.Adapter<FifthFragmentAdapter.FifthFragmentViewHolder>() {

  
    var dateFormat = SimpleDateFormat("MM/yyyy")
    var currentTime = javaToIosTime(System.currentTimeMillis())


    override fun getItemCount(): Int {
        return dataList.size
    }


    class FifthFragmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dateTv: TextView = itemView.findViewById(R.id.tv_item_fifthfragment_date)
        var balanceTv: TextView = itemView.findViewById(R.id.tv_item_fifthfragment_income)
        var fluctuationTv: TextView = itemView.findViewById(R.id.tv_item_fifthfragment_expense)
        var fluctuationIv: ImageView =
                itemView.findViewById(R.id.iv_fifthfragment_fluctuation)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FifthFragmentViewHolder {
        val view: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_fifthfragment, parent, false)
        return FifthFragmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: FifthFragmentViewHolder, position: Int) {

        // Even positions get lineColor and odd ones get homeBgColor. Both branches set a colour
        // because a recycled holder would otherwise keep the background of the row it showed
        // before.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(mContext.loadColor(R.color.lineColor))
        } else {
            holder.itemView.setBackgroundColor(mContext.loadColor(R.color.homeBgColor))
        }

        val accountTransactionInfo = dataList[position]
        // The stored dateLong is passed through iosToJavaTime before being formatted as a
        // two-digit month and a four-digit year.
        holder.dateTv.text = dateFormat.format(accountTransactionInfo.dateLong.iosToJavaTime())
        if (accountTransactionInfo.havedata) {
            holder.balanceTv.text = accountTransactionInfo.balance.toString().toNumSize(2)

            var tempFluctuation = 0.0
            // Any row after the first compares its balance with the row before it, so 150.5 after
            // 100.0 gives 50.5 and the up icon. Position != 0 already implies more than one entry.
            if (dataList.size > 1 && position != 0) {
                val previousData = dataList[position - 1]
                tempFluctuation = accountTransactionInfo.balance - previousData.balance

            } else if (position == 0) {
                // The first row has no predecessor, so income minus expense is used; 200.0 and
                // 80.0 give 120.0.
                tempFluctuation = accountTransactionInfo.income - accountTransactionInfo.expense
            }
            // Only the magnitude is shown as text, via toNumSize(2); the icon below carries the
            // sign.
            holder.fluctuationTv.text = abs(tempFluctuation).toString().toNumSize(2)
            if (tempFluctuation > 0) {
                holder.fluctuationIv.visibility = View.VISIBLE
                holder.fluctuationIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_augment2x))
            } else if (tempFluctuation < 0) {
                holder.fluctuationIv.visibility = View.VISIBLE
                holder.fluctuationIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_decrease2x))

            } else {
                // A change of exactly zero hides the icon. INVISIBLE rather than GONE keeps the
                // row layout unchanged.
                holder.fluctuationIv.visibility = View.INVISIBLE
            }

        } else {
            //一个月都没有数据
            holder.balanceTv.text = ""
            // These views are cleared explicitly because the holder may still show values from a
            // row it displayed earlier.
            holder.fluctuationTv.text = ""
            holder.fluctuationIv.visibility = View.INVISIBLE
        }

    }
}

/*
 * Shows each account in dataList as a row with a ring chart and two coloured lines of text, one
 * for income and one for expense. onCreateViewHolder inflates the row layout, the view holder
 * looks up its three views once, and onBindViewHolder fills them from the account at that
 * position. moneyUnit is shared adapter state: every bind overwrites it from the account's
 * currency, so after binding it holds the unit of the last row bound.
 */
package com.velrevio.checkbookwiz.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.customview.CustomCircleView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT

import java.util.ArrayList

class FirstFragmentAdapter(
    var mContext: Context,
    var dataList: ArrayList<ZCB_ACCOUNT>,
    var colors: ArrayList<Int>,
    var moneyUnit: String = "$",
) : RecyclerView.Adapter<FirstFragmentAdapter.FirstFragmentViewHolder>() {

    class FirstFragmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var circleIv: CustomCircleView = itemView.findViewById(R.id.ccv_item_firstfragment_circle)
        var incomeTv: TextView = itemView.findViewById(R.id.tv_item_firstfragment_income)
        var expenseTv: TextView = itemView.findViewById(R.id.tv_item_firstfragment_expense)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirstFragmentViewHolder {
        return FirstFragmentViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_firstfragment, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FirstFragmentViewHolder, position: Int) {
        val mData = dataList[position]
        holder.circleIv.setRingsize(0.85f)
        holder.circleIv.setColors(colors)
        // The !! throws if the account has no name, and the same holds for ZCURRENCY below.
        holder.circleIv.setStringText(mData.ZNAME!!)
        holder.circleIv.bgColor = Color.parseColor("#EAEAEA")
        // The chart gets two values in a fixed order, total income first and total expense second.
        holder.circleIv.setData(arrayListOf(mData.allIncome, mData.allExpense))

        // Currency is stored as "...--...--symbol"; the third part is the unit shown
        moneyUnit = mData.ZCURRENCY!!.split("--")[2]
        // The split needs at least two "--" separators, otherwise index 2 throws.
        val incomeContent = mContext.getString(R.string.Incomes)
        val expenseContent = mContext.getString(R.string.Expenses)
        val incomeText = SpannableString(incomeContent + " " + moneyUnit + toNumSize(mData.allIncome.toString(),2))
        val expenseText = SpannableString(expenseContent + " " +moneyUnit + toNumSize(mData.allExpense.toString(),2))
        val colorOne = ForegroundColorSpan(Color.parseColor("#00C325"))
        val colorTwo = ForegroundColorSpan(Color.parseColor("#FD716D"))
        // Each span starts at the end of the label, so only the text after it is coloured: the
        // space, the currency unit and the amount. For example, with the label "Incomes" (7
        // characters), the span runs from index 7 to the end of the string.
        incomeText.setSpan(colorOne, incomeContent.length, incomeText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        expenseText.setSpan(colorTwo, expenseContent.length, expenseText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.incomeTv.text = incomeText
        holder.expenseTv.text = expenseText
    }
}

/*
 * Shows a grid of account bank icons, four per row, with the first inner list as row 0, the next
 * as row 1, and so on. Each icon has a flat index equal to row × 4 + column. The adapter
 * highlights the icon at `selectIndex` and reports taps and long presses by flat index to
 * `clickListener`. Callers change the highlight through `setSelectPosition`, which rebinds every
 * row.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.PositionClickListener

import java.util.ArrayList

import kotlin.math.floor

/**
 * 账户银行图标列表，每行显示四个图标
 *
 */
class AccountBankAdapter(
    var mContext: Context,
    var dataList: ArrayList<ArrayList<Bitmap>>,
) :
    RecyclerView.Adapter<AccountBankAdapter.AccountBankViewHolder>() {
    /**
     * Flat index of the highlighted icon, not a row position. The default of 0 highlights the
     * first icon of row 0.
     */
    var selectIndex = 0
    /**
     * Gets flat icon indices. It may stay null, and then taps and long presses only do nothing.
     */
    var clickListener: PositionClickListener? = null

    /**
     * Holds the four icon cells of one row, where suffixes 0 to 3 are the columns. Each cell has a
     * frame for the background and listeners, and an image view for the bitmap.
     */
    class AccountBankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iconItem: FrameLayout
        var iconItem1: FrameLayout
        var iconItem2: FrameLayout
        var iconItem3: FrameLayout
        var iconIv: ImageView
        var iconIv1: ImageView
        var iconIv2: ImageView
        var iconIv3: ImageView

        init {
            iconItem = view.findViewById(R.id.flayout_account_item)
            iconItem1 = view.findViewById(R.id.flayout_account_item1)
            iconItem2 = view.findViewById(R.id.flayout_account_item2)
            iconItem3 = view.findViewById(R.id.flayout_account_item3)

            iconIv = view.findViewById(R.id.iv_categorygvitem_icon)
            iconIv1 = view.findViewById(R.id.iv_categorygvitem_icon1)
            iconIv2 = view.findViewById(R.id.iv_categorygvitem_icon2)
            iconIv3 = view.findViewById(R.id.iv_categorygvitem_icon3)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountBankViewHolder {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.item_account_icon, parent, false)
        return AccountBankViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Each inner list must hold at least one bitmap, since `list[0]` is read without a size check.
     * Any cells past its size are shown blank.
     */
    override fun onBindViewHolder(holder: AccountBankViewHolder, position: Int) {
        val list = dataList[position]
        // 选中项所在的列与行
        val mod = selectIndex % 4
        // Example: a `selectIndex` of 9 gives row 2 (floor of 9 / 4.0) and column 1 (9 % 4).
        val s = floor(selectIndex / 4.00).toInt()

        // Resets all four backgrounds and long-press listeners first, because a recycled holder
        // may still carry the highlight or listeners of another row.
        holder.iconItem.background = mContext.getDrawable(R.drawable.shape_calender)
        holder.iconItem1.background = mContext.getDrawable(R.drawable.shape_calender)
        holder.iconItem2.background = mContext.getDrawable(R.drawable.shape_calender)
        holder.iconItem3.background = mContext.getDrawable(R.drawable.shape_calender)
        holder.iconItem.setOnLongClickListener(null)
        holder.iconItem1.setOnLongClickListener(null)
        holder.iconItem2.setOnLongClickListener(null)
        holder.iconItem3.setOnLongClickListener(null)

        if (s == position) {
            when (mod) {
                0 -> {
                    holder.iconItem.background = mContext.getDrawable(R.drawable.shape_icon_select)
                }
                1 -> {
                    holder.iconItem1.background = mContext.getDrawable(R.drawable.shape_icon_select)
                }
                2 -> {
                    holder.iconItem2.background = mContext.getDrawable(R.drawable.shape_icon_select)
                }
                3 -> {
                    holder.iconItem3.background = mContext.getDrawable(R.drawable.shape_icon_select)
                }
            }
        }

        // A tap reports the flat index. For example, row 3, column 0 reports 12.
        holder.iconIv.setImageBitmap(list[0])
        holder.iconItem.setOnClickListener {
            setPosition(position * 4)
        }
        // 只有第 36 个之后的图标支持长按
        if (position * 4 > 36) {
            holder.iconItem.setOnLongClickListener {
                setLongPosition(position * 4)
            }
        }

        // Cells past the end of a short last row get a null bitmap.
        if (list.size > 1) {
            holder.iconIv1.setImageBitmap(list[1])
            holder.iconItem1.setOnClickListener {
                setPosition(position * 4 + 1)
            }
            if (position * 4 + 1 > 36) {
                holder.iconItem1.setOnLongClickListener {
                    setLongPosition(position * 4 + 1)
                }
            }
        } else {
            holder.iconIv1.setImageBitmap(null)
            // An empty listener replaces a click listener the recycled holder may still carry, so
            // tapping a blank cell reports nothing.
            holder.iconItem1.setOnClickListener {

            }
        }

        if (list.size > 2) {
            holder.iconIv2.setImageBitmap(list[2])
            holder.iconItem2.setOnClickListener {
                setPosition(position * 4 + 2)
            }
            if (position * 4 + 2 > 36) {
                holder.iconItem2.setOnLongClickListener {
                    setLongPosition(position * 4 + 2)
                }
            }
        } else {
            holder.iconIv2.setImageBitmap(null)
            holder.iconItem2.setOnClickListener {

            }
        }

        if (list.size > 3) {
            holder.iconIv3.setImageBitmap(list[3])
            holder.iconItem3.setOnClickListener {
                setPosition(position * 4 + 3)
            }
            if (position * 4 + 3 > 36) {
                holder.iconItem3.setOnLongClickListener {
                    setLongPosition(position * 4 + 3)
                }
            }
        } else {
            holder.iconIv3.setImageBitmap(null)
            holder.iconItem3.setOnClickListener {

            }
        }
    }

    private fun setPosition(position: Int) {
        if (clickListener != null) {
            clickListener!!.onClick(position)
        }
    }

    /**
     * Returns true even with no listener, so the long press counts as handled.
     */
    private fun setLongPosition(position: Int): Boolean {
        if (clickListener != null) {
            clickListener!!.onLongClick(position)
        }
        return true
    }

    /**
     * Rebinds every row, because the old and new highlight can sit in different rows and both need
     * redrawing.
     */
    fun setSelectPosition(index: Int){
        selectIndex = index
        notifyDataSetChanged()
    }
}

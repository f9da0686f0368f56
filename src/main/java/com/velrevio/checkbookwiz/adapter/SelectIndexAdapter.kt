/*
 * Draws size circular dots and colors the one at selectIndex with titleColor and the rest with
 * homeBgColor, marking a current position. Callers change the highlighted dot or the dot count
 * through setSelect and setIndexSize. Each of those calls redraws every item.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.utils.customview.CircleImageView

class SelectIndexAdapter(var size:Int,var mContext: Context) : RecyclerView.Adapter<SelectIndexAdapter.SelectIndexViewHolder>() {
    /**
     * Starts at 0, so the first dot is highlighted until setSelect is called.
     */
    private var selectIndex=0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectIndexViewHolder {
        val view= LayoutInflater.from(mContext).inflate(R.layout.item_selectindex,parent,false)
        return SelectIndexViewHolder(view)
    }

    override fun getItemCount(): Int {
        return size
    }

    override fun onBindViewHolder(holder: SelectIndexViewHolder, position: Int) {
        if(position==selectIndex){
            holder.indexIv.srcColor=mContext.loadColor(R.color.titleColor)
        }else{
            holder.indexIv.srcColor=mContext.loadColor(R.color.homeBgColor)
        }
    }

    class SelectIndexViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var indexIv: CircleImageView = itemView.findViewById(R.id.iv_reportitem_index)
    }
    fun setSelect(num:Int){
        // There is no range check, so a num outside 0 until size matches no position and leaves
        // every dot unhighlighted.
        selectIndex=num
        notifyDataSetChanged()
    }

    fun setIndexSize(size:Int){
        this.size=size
        notifyDataSetChanged()
    }
}

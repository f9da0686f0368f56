/*
 * Binds ZCB_PAYEE rows into the same item_secondfragment layout and view IDs that the category
 * adapter uses, showing a color dot, name, reportAmount and percentage on striped rows. Taps go to
 * the optional PayeeClickListener with the payee and an integer. The trailing icon is always an
 * arrow here.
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
import com.velrevio.checkbookwiz.base.PayeeClickListener
import com.velrevio.checkbookwiz.base.getColorList
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.utils.customview.CircleImageView

class ThirdFragmentAdapter(var mContext: Context,var dataList:ArrayList<ZCB_PAYEE>) : RecyclerView.Adapter<ThirdFragmentAdapter.ThirdFragmentViewHolder>() {
    /**
     * Checked when a tap happens, so a listener set after binding still receives taps; while it is
     * null, taps are dropped.
     */
    var listener:PayeeClickListener?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThirdFragmentViewHolder {
        val view= LayoutInflater.from(mContext).inflate(R.layout.item_secondfragment,parent,false)
        return ThirdFragmentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ThirdFragmentViewHolder, position: Int) {
        // Even positions get lineColor and odd ones get homeBgColor; for example, row 3 is
        // homeBgColor.
        if(position%2==0){
            holder.itemView.setBackgroundColor(mContext.loadColor(R.color.lineColor))
        }else{
            holder.itemView.setBackgroundColor(mContext.loadColor(R.color.homeBgColor))
        }
        val entity=dataList[position]
        holder.colorIv.srcColor=getColorList(position)
        holder.nameTv.text=entity.ZNAME
        entity.reportAmount
        // Unlike the category adapter, there is no null branch here: reportAmount goes straight
        // through toString and toNumSize(2) with no fallback text.
        holder.amountTv.text=entity.reportAmount.toString().toNumSize(2)
        holder.pctTv.text=entity.pct
        holder.itemView.setOnClickListener {
            if(listener!=null){
                listener!!.onClick(entity,0)
            }
        }
        holder.editIv.setOnClickListener {
            if(listener!=null){
                // The icon sends the row position as the second argument, while the row tap sends
                // 0, so on row 0 both send 0.
                listener!!.onClick(entity,position)
            }
        }
        holder.editIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_arrow2x))
    }

    class ThirdFragmentViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var colorIv: CircleImageView = itemView.findViewById(R.id.iv_item_secondfragment_color)
        var nameTv: TextView =itemView.findViewById(R.id.tv_item_secondfragment_name)
        var amountTv: TextView =itemView.findViewById(R.id.tv_item_secondfragment_amount)
        var pctTv: TextView =itemView.findViewById(R.id.tv_item_secondfragment_pct)
        var editIv: ImageView =itemView.findViewById(R.id.iv_item_secondfragment_edit)
    }
}

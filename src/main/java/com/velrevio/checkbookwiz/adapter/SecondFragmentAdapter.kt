/*
 * Binds a list of ZCB_CATEGORY rows to item_secondfragment views, one row per entry, showing a
 * color dot, name, amount and percentage on alternating background stripes. Taps go to the
 * optional listener as the entity plus a type code: 0 for the row, 1 for the edit icon. The
 * fromType passed at construction decides whether the trailing icon is an edit button or a plain
 * arrow.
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
import com.velrevio.checkbookwiz.base.CategoryClickListener
import com.velrevio.checkbookwiz.base.getColorList
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.utils.customview.CircleImageView

class SecondFragmentAdapter(var mContext: Context,var dataList:ArrayList<ZCB_CATEGORY>,var fromType:Int=0) : RecyclerView.Adapter<SecondFragmentAdapter.SecondFragmentViewHolder>() {
    /**
     * Read when a tap happens rather than at bind time, so it can be set after rows are shown;
     * while it is null, taps do nothing.
     */
    var listener:CategoryClickListener?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecondFragmentViewHolder {
        val view= LayoutInflater.from(mContext).inflate(R.layout.item_secondfragment,parent,false)
        return SecondFragmentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: SecondFragmentViewHolder, position: Int) {
        // Rows are striped by position: rows 0, 2 and 4 get lineColor, rows 1, 3 and 5 get
        // homeBgColor. Both branches set a color, so a recycled view never keeps a stale
        // background.
        if(position%2==0){
            holder.itemView.setBackgroundColor(mContext.loadColor(R.color.lineColor))
        }else{
            holder.itemView.setBackgroundColor(mContext.loadColor(R.color.homeBgColor))
        }
        val entity=dataList[position]
        // The dot color comes from getColorList by row index, not by category, so it follows the
        // row's place in the list.
        holder.colorIv.srcColor=getColorList(position)
        holder.nameTv.text=entity.ZNAME
        // A null splitAmount shows the fixed text 0.00 instead of going through toNumSize.
        if(entity.splitAmount!=null){
            holder.amountTv.text=entity.splitAmount.toString().toNumSize(2)
        }else{
            holder.amountTv.text="0.00"
        }
        holder.pctTv.text=entity.pct
        holder.itemView.setOnClickListener {
            if(listener!=null){
                listener!!.onClick(entity,0)
            }
        }
        // fromType 0: editable list, the edit icon reports click type 1
        if(fromType==0){
            holder.editIv.setOnClickListener {
                if(listener!=null){
                    listener!!.onClick(entity,1)
                }
            }
            holder.editIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_btn_edit2x))
        }else{
            holder.editIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_arrow2x))
        }
    }

    class SecondFragmentViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var colorIv: CircleImageView = itemView.findViewById(R.id.iv_item_secondfragment_color)
        var nameTv: TextView =itemView.findViewById(R.id.tv_item_secondfragment_name)
        var amountTv: TextView =itemView.findViewById(R.id.tv_item_secondfragment_amount)
        var pctTv: TextView =itemView.findViewById(R.id.tv_item_secondfragment_pct)
        var editIv: ImageView =itemView.findViewById(R.id.iv_item_secondfragment_edit)
    }
}

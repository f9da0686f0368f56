/*
 * Binds filter categories to RecyclerView rows, each with a tick and a divider line, and keeps
 * selectList in step with each entity's selectFlag. Binding reads selectFlag to set the tick and
 * to add or drop the position. A tap flips both the flag and the position, updates the tick at
 * once, then reports the position to positionClickListener. setRvSelectList empties selectList and
 * rebinds, and binding then rebuilds the list from the flags.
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
import com.velrevio.checkbookwiz.base.PositionClickListener
import com.velrevio.checkbookwiz.entity.CategoryNameEntity
import com.velrevio.checkbookwiz.utils.SystemUtil

class FilterRvAdapter : RecyclerView.Adapter<FilterRvAdapter.FilterRvViewHolder>{
    lateinit var context: Context
    var selectNum:Int = 0
    var dataType:Int = 0
    lateinit var data: ArrayList<CategoryNameEntity>
    lateinit var selectList: ArrayList<Int>
    lateinit var holder: FilterRvViewHolder
    /**
     * This is lateinit and must be assigned before any row is tapped, since the click handler
     * calls it.
     */
    lateinit var positionClickListener: PositionClickListener

    constructor(context: Context){
        this.context = context
        selectList = arrayListOf()
    }

    constructor(context: Context, data: ArrayList<CategoryNameEntity>, selectNum:Int, dataType:Int = 0) : this(context){
        this.data = data
        this.selectNum = selectNum
        this.dataType = dataType
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterRvViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_filterlv, parent, false)
        return FilterRvViewHolder(view)
    }

    override fun getItemCount(): Int {
        // data is set only by the secondary constructor; with the one-argument constructor it
        // stays unassigned.
        return data.size
    }

    override fun onBindViewHolder(holder: FilterRvViewHolder, position: Int) {
        var item = data.get(position)
        holder.tvFilter.text = item.name
        holder.ivLine.visibility = View.VISIBLE
        // Binding restores selectList from the entity flag, so the list follows the flags of the
        // rows bound so far.
        if(item.selectFlag){
            holder.ivSelect.visibility = View.VISIBLE
            if(!selectList.contains(position)){
                selectList.add(position)
            }
        }else{
            holder.ivSelect.visibility = View.INVISIBLE
            if(selectList.contains(position)){
                selectList.remove(position)
            }
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                    // Sets the tick directly instead of through a notify call, so only this row
                    // changes; updating the flag keeps later rebinds consistent.
                    if(selectList.contains(position)){
                        selectList.remove(position)
                        item.selectFlag = false
                        holder.ivSelect.visibility = View.INVISIBLE
                    }else{
                        selectList.add(position)
                        item.selectFlag = true
                        holder.ivSelect.visibility = View.VISIBLE
                    }

                // Fires after the toggle, so the listener sees the updated selectFlag and
                // selectList.
                positionClickListener.onClick(position)
            }
        })

        // Row visibility comes from item.visibleFlag and does not depend on selection.
        SystemUtil.setVisibility(item.visibleFlag, holder.itemView)
    }

    class FilterRvViewHolder(view:View) : RecyclerView.ViewHolder(view){
        var ivSelect: ImageView = view.findViewById(R.id.iv_filter_select)
        var tvFilter: TextView = view.findViewById(R.id.tv_filter_item)
        var ivLine: ImageView = view.findViewById(R.id.iv_filter_line)
    }

    /**
     * Clears the positions only and leaves each entity's selectFlag untouched, so the rebind
     * started here adds back every position that is still flagged.
     */
    fun setRvSelectList(){
        selectList.clear()
        notifyDataSetChanged()
    }

}

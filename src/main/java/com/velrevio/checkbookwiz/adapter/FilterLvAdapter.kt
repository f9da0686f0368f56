/*
 * Backs a ListView of filter labels and shows a tick beside the chosen rows, in either
 * single-choice or multi-choice mode. The secondary constructor supplies the labels, the starting
 * row and the mode. setLvData, setLvSelect and setLvSelectList change that state and then call
 * notifyDataSetChanged, so getView redraws the ticks from selectNum in single mode or from
 * selectList in multi mode. In multi mode, row 0 acts as an "all" entry.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velrevio.checkbookwiz.R

class FilterLvAdapter :BaseAdapter {
    lateinit var context: Context
    lateinit var data: ArrayList<String>
    /**
     * Holds the ticked row indices in multi mode; the primary constructor creates it empty, so it
     * exists even before data is set.
     */
    lateinit var selectList: ArrayList<Int>
    /**
     * Holds the ticked row in single mode; it defaults to 0, so the first row starts ticked.
     */
    var selectNum:Int = 0
    var dataType:Int = 0 //0:单选 1:多选
    lateinit var holder : FilterLvViewHolder

    constructor(context: Context){
        this.context = context
        selectList = arrayListOf()
    }

    /**
     * data is lateinit, so this constructor or setLvData must run before getCount is called.
     */
    constructor(context: Context, data: ArrayList<String>, selectNum:Int, dataType:Int = 0) : this(context){
        this.data = data
        this.selectNum = selectNum
        this.dataType = dataType
    }

    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var convertView = convertView
        // Inflates a row only when there is none to recycle; a recycled row carries its holder in
        // tag, which avoids repeating the view lookups.
        if (convertView == null) {
            convertView =
                LayoutInflater.from(context).inflate(R.layout.item_filterlv, parent, false)

            holder = FilterLvViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as FilterLvViewHolder
        }

        holder.tvFilter.text = data[position]
        if(dataType == 0){
            if(selectNum == position){
                holder.ivSelect.visibility = View.VISIBLE
            }else{
                holder.ivSelect.visibility = View.INVISIBLE
            }
        }else{
            // A 0 in selectList ticks every row, so the list [0] alone shows all rows ticked.
            if(selectList.contains(0) || selectList.contains(position)){
                holder.ivSelect.visibility = View.VISIBLE
            }else{
                holder.ivSelect.visibility = View.INVISIBLE
            }
        }

        return convertView!!
    }

    fun setLvData(data:ArrayList<String>){
        this.data = data
        notifyDataSetChanged()
    }

    fun setLvSelect(selectNum:Int){
        this.selectNum = selectNum
        notifyDataSetChanged()
    }

    //item 0 stands for "all" and toggles every item
    fun setLvSelectList(selectNum:Int){
        // Tapping a ticked row other than 0 unticks it and also drops 0, because not every row is
        // chosen any more; tapping a ticked 0 clears the whole list.
        if(selectList.contains(selectNum)){
            if(selectNum != 0){
                selectList.remove(selectNum)
                if(selectList.contains(0)){
                    selectList.remove(0)
                }
            }else{
                selectList.clear()
            }
        }else{
            selectList.add(selectNum)
            //all selected
            if(selectNum == 0 || selectList.size == data.size-1){
                selectList.clear()
                for(i in 0 until data.size){
                    selectList.add(i)
                }
            }
        }
        notifyDataSetChanged()
    }

    class FilterLvViewHolder(view:View) {
        var ivSelect: ImageView = view.findViewById(R.id.iv_filter_select)
        var tvFilter: TextView = view.findViewById(R.id.tv_filter_item)
    }
}

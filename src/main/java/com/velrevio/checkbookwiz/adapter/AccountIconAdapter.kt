/*
 * Splits a flat list of drawable resource ids into pages of a RecyclerView, each page a GridView
 * of up to twelve icons drawn by its own CategoryGvAdapter. Binding a page copies that page's ids,
 * keeps one grid adapter per page in adapterList, and turns grid taps into an index across the
 * whole list for IconItemClickListener. The highlight is shared across pages: a tap clears every
 * stored grid adapter's mark before marking the tapped cell, so at most one icon appears selected.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY

class AccountIconAdapter(var context: Context, var dataList: ArrayList<Int>) : RecyclerView.Adapter<AccountIconAdapter.AddCategoryViewHoler>() {
    lateinit var gvDataList : ArrayList<Int>
    lateinit var mCategoriesViewHoler: AddCategoryViewHoler
    /**
     * A page's adapter is appended only the first time a position past the list's end is bound;
     * later binds of that page reuse the stored adapter and its mark.
     */
    var adapterList : ArrayList<CategoryGvAdapter> = ArrayList()
    private var onClickListener : AccountIconAdapterOnClickListener?=null
    private var itemListener : IconItemClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddCategoryViewHoler{
        val v = LayoutInflater.from(context).inflate(R.layout.item_addcategory_vp, parent, false)

        mCategoriesViewHoler = AddCategoryViewHoler(v)
        return mCategoriesViewHoler
    }

    // Each page shows up to 12 icons
    override fun getItemCount(): Int {
        // For example, 25 ids give ceil(25/12) = 3 pages, and an empty list gives 0 pages.
        return Math.ceil(dataList.size.toDouble()/12.toDouble()).toInt()
    }

    override fun onBindViewHolder(holder: AddCategoryViewHoler, position: Int) {

        val start = 12*position
        // The end index is inclusive and is clamped to the last id. With 25 ids, page 2 has start
        // 24, end 35 clamped to 24, so it shows one icon.
        var end = 12*(position+1)-1
        if (end > dataList.size-1)
            end = dataList.size-1
        gvDataList = ArrayList()

        for (i in start .. end)
            gvDataList.add(dataList[i])

        var adapter = CategoryGvAdapter(context, gvDataList)

        if (adapterList.size-1<position)
            adapterList.add(adapter)
        else
            adapter = adapterList[position]

        holder.gvCategoryItem.adapter = adapter
        holder.gvCategoryItem.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // Page and cell combine into one index across the whole list, e.g. page 1, cell 3
                // gives 15.
                itemListener?.onClick(position * 12 + p2)
                // A tap on the very last id in dataList is still reported but neither clears the
                // other marks nor marks itself.
                if (position * 12 + p2 == dataList.size - 1){} else {
                    if (adapterList.size > 0) {
                        for (i in adapterList)
                            i.setSelect(-1)
                    }
                    adapter.setSelect(p2)
                }
            }
        }
    }


    fun setCategoryListener(onClickListener: AccountIconAdapterOnClickListener){
        this.onClickListener = onClickListener
    }

    fun addItemListener(itemListener: IconItemClickListener){
        this.itemListener = itemListener
    }

    class AddCategoryViewHoler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var gvCategoryItem: GridView = itemView as GridView
    }

    interface AccountIconAdapterOnClickListener{
        fun onClick(zcbCategorsy: ZCB_CATEGORY)
    }

    interface IconItemClickListener{
        fun onClick(position: Int)
    }

    /**
     * Only dataType 0 reads dataList. Any other value inflates a different layout, draws nothing
     * into it, and makes getCount read zcbCategoryList, which must be assigned first.
     */
    class CategoryGvAdapter(var context: Context) : BaseAdapter() {
        var dataType : Int = 0
        lateinit var zcbCategoryList : ArrayList<ZCB_CATEGORY>
        lateinit var dataList : ArrayList<Int>
        var selectNum = -1

        constructor(context: Context, dataList: ArrayList<Int>) : this(context) {
            this.dataList = dataList
        }

        /**
         * A new view is inflated on every call, with no reuse of convertView. The background image
         * is shown only for the cell at selectNum.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var gvView: View? = null
            if (dataType == 0)
                gvView = LayoutInflater.from(context).inflate(R.layout.item_addcategory_icon, parent, false)
            else
                gvView = LayoutInflater.from(context).inflate(R.layout.item_selectcategory_category, parent, false)

            if (dataType == 0) {
                val ivIcon = gvView!!.findViewById<ImageView>(R.id.iv_categorygvitem_icon)
                val ivIconBg = gvView!!.findViewById<ImageView>(R.id.iv_categorygvitem_iconbg)
                ivIcon.setImageDrawable(context.getDrawable(dataList[position]))

                if (selectNum == position) {
                    ivIconBg.visibility = View.VISIBLE
                    ivIconBg.setImageDrawable(context.getDrawable(R.drawable.calendar_line_1px2x))
                } else
                    ivIconBg.visibility = View.GONE
            }
            return gvView!!
        }

        fun setSelect(num : Int){
            // -1 matches no cell, so it clears the mark. notifyDataSetChanged makes the grid
            // redraw so the change becomes visible.
            selectNum = num
            notifyDataSetChanged()
        }


        override fun getItem(position: Int): Any {
            return dataList[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            if (dataType == 0)
                return dataList.size
            else
                return zcbCategoryList.size
        }

    }

}

/*
 * Splits a list of drawable resource ids into pages of twelve and keeps one icon selected across
 * all of them. Each page is a GridView inside a RecyclerView item. onBindViewHolder builds a
 * CategoryGvAdapter for each page and records it in adapterList, so a click can clear the
 * highlight on every page before marking its own cell. The selection is held in selectIconIndex as
 * an index into the whole list, and setCurrentIcon changes it and rebinds every page.
 * CategoryGvAdapter also has a second mode that shows ZCB_CATEGORY rows with a name and an icon.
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
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY

//添加类别时，用于选择icon图像的Adapter
class AddCategoryAdapter(var context: Context, var dataList: ArrayList<Int>) : RecyclerView.Adapter<AddCategoryAdapter.AddCategoryViewHoler>() {
    /**
     * Replaced with a fresh list on every bind, so it holds only the cells of the page bound most
     * recently.
     */
    lateinit var gvDataList: ArrayList<Int>
    var adapterList: ArrayList<CategoryGvAdapter> = arrayListOf() //用于存储每页gridview的adapter，用于点击Item更新选中状态
    private var onClickListener: AddCategoryAdapterOnClickListener? = null //暂未使用
    private var itemListener: IconItemClickListener? = null //icon点击回调的Listener
    lateinit var mCategoriesViewHoler: AddCategoryViewHoler
    /**
     * The default of 0 highlights the first icon before any click; a negative value leaves no cell
     * highlighted.
     */
    var selectIconIndex = 0 //选中的icon的索引、用于设置每页gvadapter的选中状态


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddCategoryViewHoler {
        val view = LayoutInflater.from(context).inflate(R.layout.item_addcategory_vp, parent, false)
        mCategoriesViewHoler = AddCategoryViewHoler(view)
        return mCategoriesViewHoler
    }

    /**
     * Rounds up so a partial last page still appears, e.g. 25 icons give ceil(25 / 12.0) = 3
     * pages.
     */
    override fun getItemCount(): Int {
        //数据总页数
        return Math.ceil((dataList.size / 12.toDouble())).toInt()
    }


    /**
     * Page position covers indices position*12 to position*12+11, clamped to the last index; with
     * 25 icons, page 2 covers only index 24.
     */
    override fun onBindViewHolder(holder: AddCategoryViewHoler, position: Int) {
        val start = position * 12   //12 每页数据个数
        var end = (position + 1) * 12 - 1
        if (end > dataList.size - 1) {
            end = dataList.size - 1
        }
        gvDataList = arrayListOf()
        for (i in start..end) {
            gvDataList.add(dataList[i])
        }
        var adapter = CategoryGvAdapter(context, gvDataList) //每页的数据源，12个
        // The list is reset only when page 0 binds, and every bind appends its adapter, so a page
        // bound again adds another entry.
        if (position == 0) {
            adapterList.clear()
        }
        adapterList.add(adapter)
        holder.gvCategoryItem.adapter = adapter
        holder.gvCategoryItem.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, selectIndex: Int, id: Long) {
                if (itemListener != null) {
                    // Turns the cell index within the page into an index in dataList, e.g. cell 3
                    // on page 1 gives 15. selectIconIndex changes only when a listener has been
                    // added.
                    itemListener!!.onClick(position * 12 + selectIndex)
                    selectIconIndex = position * 12 + selectIndex
                }
                // Clearing every recorded page first keeps a single highlight across pages.
                for (item in adapterList) {
                    item.setSelect(-1)
                }
                adapter.setSelect(selectIndex)  //循环取消所有选中，并设置当前项选择中的状态
            }
        })

        // Restores the highlight when a page binds: index 15 lands on page 15 / 12 = 1, at cell 15
        // % 12 = 3.
        if (selectIconIndex >= 0) {
            val itemIndex = selectIconIndex % 12 //选中的索引项
            if (position == (selectIconIndex / 12)) {
                adapter.setSelect(itemIndex)
            }
        }
    }


    class AddCategoryViewHoler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of item_addcategory_vp is cast directly, so it must be a GridView or this
         * throws ClassCastException.
         */
        var gvCategoryItem = itemView as GridView
    }

    fun setCategoryListener(onClickListener: AddCategoryAdapterOnClickListener) {
        this.onClickListener = onClickListener
    }

    fun addItemListener(itemListener: IconItemClickListener) {
        this.itemListener = itemListener
    }

    /**
     * notifyDataSetChanged rebinds every page, and onBindViewHolder then highlights the cell for
     * the new index.
     */
    fun setCurrentIcon(position: Int) {
        selectIconIndex = position
        notifyDataSetChanged()
    }


    interface AddCategoryAdapterOnClickListener {
        fun onClick(zcbCategorsy: ZCB_CATEGORY)
    }

    interface IconItemClickListener {
        fun onClick(position: Int)
    }


    /**
     * dataType picks the mode: 0 shows bare icons from dataList, and any other value shows
     * categories from zcbCategoryList. Only the lists set by the chosen constructor are
     * initialised, so reading another lateinit list throws.
     */
    class CategoryGvAdapter : BaseAdapter {
        var context: Context
        lateinit var dataList: ArrayList<Int>
        lateinit var zcbCategoryList: ArrayList<ZCB_CATEGORY>
        /**
         * The position in this grid whose background is shown; -1 means none.
         */
        var selectNum = -1
        var dataType = 0
        lateinit var imgArrayList: ArrayList<Int>
        lateinit var imgNameList: ArrayList<String>

        constructor(context: Context, dataList: ArrayList<Int>) :this(context) {
            this.dataList = dataList
        }

        constructor(context: Context): super(){
            this.context = context
        }

        //用户选择类别页面
        constructor(
            context: Context,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>,
            dataType: Int = 1,
            imgArrayList: ArrayList<Int>,
            imgNameList: ArrayList<String>
        ) :this(context) {

            this.zcbCategoryList = zcbCategoryList
            this.dataType = dataType
            this.imgArrayList = imgArrayList
            this.imgNameList = imgNameList
        }


        override fun getCount(): Int {
            return if (dataType == 0) { //dataType用于区分是icon选择页面的adapter,还是选择类别项的adapter：0 为icon选择
                dataList.size
            } else {
                zcbCategoryList.size
            }
        }

        override fun getItem(position: Int): Any {
            return dataList[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val categoryView: View

            categoryView = if (dataType == 0) {
                LayoutInflater.from(context).inflate(R.layout.item_addcategory_icon, parent, false) //icon item
            } else {
                LayoutInflater.from(context).inflate(R.layout.item_selectcategory_category, parent, false)//用户选择的category
            }

            if (dataType == 0) {
                val iconImg = categoryView.findViewById<ImageView>(R.id.iv_categorygvitem_name)
                val iconBgView = categoryView.findViewById<ImageView>(R.id.iv_categorygvitem_iconbg)
                iconImg.setImageDrawable(context.getDrawable(dataList[position]))
                if (selectNum == position) {
                    iconBgView.visibility = View.VISIBLE  //相当于选中状态
                } else {
                    iconBgView.visibility = View.GONE
                }
            } else {
                val categoryItem = zcbCategoryList[position]
                val categoryIcon = categoryView.findViewById<ImageView>(R.id.iv_selectcategoryitem_name) //类别图标
                val text = categoryView.findViewById<TextView>(R.id.tv_selectcategoryitem_name) //类别名称
                text.visibility = View.VISIBLE
                text.text = categoryItem.ZNAME
                // imgNameList and imgArrayList are used as parallel lists: the position of the
                // category's ZICON name picks the drawable at the same position.
                val iconIN = imgNameList.indexOf(categoryItem.ZICON)
                if (iconIN != -1) {
                    categoryIcon.setImageDrawable(context.getDrawable(imgArrayList[iconIN]))
                } else {
                    // An unknown icon name falls back to the first drawable, so imgArrayList must
                    // not be empty.
                    categoryIcon.setImageDrawable(context.getDrawable(imgArrayList[0]))
                }
                val iconBgView = categoryView.findViewById<ImageView>(R.id.iv_selectcategoryitem_iconbg)
                if (selectNum == position) {
                    iconBgView.visibility = View.VISIBLE
                } else {
                    iconBgView.visibility = View.GONE
                }
            }
            return categoryView
        }

        /**
         * Redraws the grid so the new selection shows; pass -1 to clear it.
         */
        fun setSelect(selected: Int) {
            selectNum = selected
            notifyDataSetChanged()
        }
    }

}

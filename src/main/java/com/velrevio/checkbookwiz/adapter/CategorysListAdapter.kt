/*
 * Shows a list of categories in which the user ticks categories and types an amount for each one,
 * to build a split. Two lists hold the selection state. selectCATEGORYList holds the Z_PK of each
 * chosen category. splitData holds the chosen category objects, and their splitAmount follows
 * whatever is typed in the amount field. goneList only decides which fold icon a parent row shows.
 * Call initSplitData first to preload an existing split. Each bind then rebuilds the row's look
 * and listeners from these lists.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.CategoryClickListener
import com.velrevio.checkbookwiz.base.getNumberStr
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toEditString
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.EdittextUtils
import com.velrevio.checkbookwiz.utils.customview.LastInputEditText

/**
 * 分类列表RecyclerView适配器
 */
class CategorysListAdapter(var context: Context,
                           var dataList: ArrayList<ZCB_CATEGORY>,
                           var imgList: ArrayList<Int>,
                           var imgNameList: ArrayList<String>,
                           var moneyUnit: String = "$",
                           var categoryType: Int = 0
): RecyclerView.Adapter<CategorysListAdapter.CategorysListHolder>(){
    /**
     * Receives only focus-gain events from the amount fields; focus loss is handled inside the
     * adapter.
     */
    var fousListener: FousChangeListener? = null
    var listener: CategoryClickListener? = null
    /**
     * Z_PK values of parent rows that show the folded icon; this adapter never filters dataList by
     * it.
     */
    var goneList = ArrayList<Int>()
    /**
     * Kept in step with splitData: every Z_PK listed here must have a matching entry in splitData,
     * because binding a selected row looks that entry up with first().
     */
    var selectCATEGORYList = ArrayList<Int>() // 记录当前已选分类Z_PK
    /**
     * Category objects chosen for the split; their splitAmount is written as the user types or
     * leaves an amount field.
     */
    var splitData = ArrayList<ZCB_CATEGORY>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategorysListHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_categoryslistadapter,  parent, false)
        return CategorysListHolder(v)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: CategorysListHolder, position: Int) {
        // The holder is not recycled, so the listeners and text set below stay tied to this one
        // row's category.
        holder.setIsRecyclable(false)
        // A categoryType of 0 uses the expense colour; any other value uses the income colour.
        if (categoryType == 0) {
            holder.amountEt.setTextColor(loadColor(context, R.color.expenseTotalTextColor))
        } else {
            holder.amountEt.setTextColor(loadColor(context, R.color.incomeTextColor))
        }

        val category = dataList[position]
        holder.nameTv.text = category.ZNAME
        holder.iconIv.setImageDrawable(getDrawble(category))
        // 根据ZISCHILD修改item背景色及折叠图标
        if (category.ZISCHILD != null && category.ZISCHILD == 1) {
            holder.itemView.setBackgroundColor(loadColor(context, R.color.colorWhite))
            holder.foldIv.visibility = View.VISIBLE
            // The fold icon reflects whether this parent's Z_PK is currently in goneList.
            if (goneList.contains(category.Z_PK)) {
                holder.foldIv.setImageDrawable(context.getDrawable(R.drawable.sec_fold_icon2x))
            } else {
                holder.foldIv.setImageDrawable(context.getDrawable(R.drawable.sec_unfold_icon2x))
            }
        } else {
            holder.itemView.setBackgroundColor(loadColor(context, R.color.homeBgColor))
            holder.foldIv.visibility = View.GONE
        }
        // 设置选择事件
        holder.itemView.setOnClickListener {
            // Clicking the row and clicking the check icon run the same toggle. Selecting adds the
            // Z_PK and the category object, then shows the amount field; deselecting removes both
            // and hides the field.
            if (!selectCATEGORYList.contains(category.Z_PK)) { //之前没选中 现在选中
                holder.amountEt.visibility = View.VISIBLE
                selectCATEGORYList.add(category.Z_PK)
                holder.selectIv.setImageDrawable(context.getDrawable(R.drawable.cell_btn_select_check2x))
                splitData.add(category)
                // 弹出键盘
                SystemUtil.showEdittextKeyboard(holder.amountEt, context)
            } else { //之前选中 现在不选
                holder.amountEt.visibility = View.GONE
                selectCATEGORYList.remove(category.Z_PK)
                holder.selectIv.setImageDrawable(context.getDrawable(R.drawable.cell_btn_check2x))
                // Matching by Z_PK finds the entry even when splitData holds a different object
                // for the same category, such as one supplied through initSplitData.
                val splitList = splitData.filter { it.Z_PK == category.Z_PK }
                if (splitList.isNotEmpty()) {
                    splitData.remove(splitList.first())
                }
            }
        }
        holder.foldIv.setOnClickListener {
            // Any row that is not a parent, or a parent that is already folded, is removed from
            // goneList. Only an unfolded parent is added. For example, a parent with Z_PK 7 is
            // added on the first click and removed on the next.
            if (category.ZISCHILD == null || category.ZISCHILD != 1 || goneList.contains(category.Z_PK)) { //设置展开
                goneList.remove(category.Z_PK)
            } else { // 设置不展开
                goneList.add(category.Z_PK)
            }
            // The listener receives the position captured when this row was bound.
            if (listener != null) {
                listener!!.onClick(category, position)
            }
        }
        holder.selectIv.setOnClickListener {
            if (!selectCATEGORYList.contains(category.Z_PK)) { //之前没选中 现在选中
                holder.amountEt.visibility = View.VISIBLE
                selectCATEGORYList.add(category.Z_PK)
                holder.selectIv.setImageDrawable(context.getDrawable(R.drawable.cell_btn_select_check2x))
                splitData.add(category)
                // 弹出键盘
                SystemUtil.showEdittextKeyboard(holder.amountEt, context)
            } else { //之前选中 现在不选
                holder.amountEt.visibility = View.GONE
                selectCATEGORYList.remove(category.Z_PK)
                holder.selectIv.setImageDrawable(context.getDrawable(R.drawable.cell_btn_check2x))
                val splitList = splitData.filter { it.Z_PK == category.Z_PK }
                if (splitList.isNotEmpty()) {
                    splitData.remove(splitList.first())
                }
            }
        }

        // On focus loss, the text is parsed with getNumberStr and stored as splitAmount. An empty
        // field is reset to "0", and in that branch splitAmount keeps its previous value. Focus
        // gain is forwarded to fousListener.
        holder.amountEt.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) { // 失去焦点时保存当前输入的金额
                val splitList = splitData.filter { it.Z_PK == category.Z_PK }
                if (splitList.isNotEmpty()) {
                    val splitCategory = splitList.first()
                    if (!holder.amountEt.text.isNullOrEmpty()) {
                        splitCategory.splitAmount = getNumberStr(holder.amountEt.text.toString(), moneyUnit)
                    } else { // 不允许为空
                        holder.amountEt.setText("0")
                    }
                }
            } else if (fousListener != null){
                fousListener!!.fousChange(position, hasFocus)
            }
        }

        // 输入框使用通用方法保留两位小数
        EdittextUtils.setMoneyUnitEditText(holder.amountEt, moneyUnit, 2,
            object: EdittextUtils.AfterTextChangedListener {
                // Fires after an edit and keeps splitAmount current while typing; it only affects
                // categories present in splitData and ignores a null string.
                override fun changedSucess(moneyStr: String?) {
                    if (moneyStr != null) {
                        val splitList = splitData.filter { it.Z_PK == category.Z_PK }
                        if (splitList.isNotEmpty()) {
                            splitList.first().splitAmount = getNumberStr(moneyStr, moneyUnit)
                        }
                    }
                }
            }
        )

        // 每次都重新绑定输入框中的内容
        if (selectCATEGORYList.contains(category.Z_PK)) {
            holder.selectIv.setImageDrawable(context.getDrawable(R.drawable.cell_btn_select_check2x))
            holder.amountEt.visibility = View.VISIBLE
            // Relies on the selectCATEGORYList/splitData invariant: if there is no entry for this
            // Z_PK, first() throws NoSuchElementException.
            val splitCategory = splitData.filter { category.Z_PK == it.Z_PK}.first()
            if (splitCategory.splitAmount != null) {
                holder.amountEt.setText(toEditString(splitCategory.splitAmount!!))
            }
        } else {
            holder.selectIv.setImageDrawable(context.getDrawable(R.drawable.cell_btn_check2x))
            holder.amountEt.visibility = View.GONE
        }

    }

    /**
     * Finds the index of ZICON in imgNameList and takes the drawable at that same index in
     * imgList, so the two lists must be parallel. An unknown name falls back to index 0.
     */
    fun getDrawble(category: ZCB_CATEGORY): Drawable {
        var imgName = category.ZICON
        var iconIndex = imgNameList.indexOf(imgName)
        if (iconIndex == -1) {
            iconIndex = 0
        }
        return context.getDrawable(imgList[iconIndex])!!
    }

    fun addListener(listener: CategoryClickListener){
        this.listener = listener
    }

    /**
     * Replaces the whole selection with the given categories, marks each one selected by Z_PK, and
     * rebinds every row so the amount fields show their splitAmount.
     */
    fun initSplitData(dataList: ArrayList<ZCB_CATEGORY>) {
        splitData.clear()
        splitData.addAll(dataList)
        selectCATEGORYList.clear()
        for (category in splitData) {
            selectCATEGORYList.add(category.Z_PK)
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up each row view once when the holder is created.
     */
    class CategorysListHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var rootView = itemView.findViewById<LinearLayout>(R.id.llayout_categoryitem_root)
        var selectIv = itemView.findViewById<ImageView>(R.id.iv_categoryitem_select) // 最左侧选中标记
        var foldIv = itemView.findViewById<ImageView>(R.id.iv_categoryitem_fold) // 最右侧展开或折叠标记
        var iconIv = itemView.findViewById<ImageView>(R.id.iv_categoryitem_icon) // 分类图标
        var nameTv = itemView.findViewById<TextView>(R.id.tv_categoryitem_name) // 分类名称
        var amountEt = itemView.findViewById<LastInputEditText>(R.id.et_categoryitem_amount) // 分类金额
    }

    /**
     * Called with the row position and true when that row's amount field gains focus.
     */
    interface FousChangeListener{
        fun fousChange(position: Int, haveFous: Boolean)
    }

}

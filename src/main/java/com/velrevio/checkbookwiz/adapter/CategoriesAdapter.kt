/*
 * Shows categories in a RecyclerView where each row holds up to four ZCB_CATEGORY entries, drawn
 * into four fixed slots of one item layout. onBindViewHolder fills each slot from dataList. It
 * picks the icon through getDrawble, asks getChildFlag whether to show the up arrow, and sends
 * clicks, long clicks and delete taps to the single CategoriesAdapterOnClickListener. editFlag
 * switches between an edit mode (delete icons, wobble animation, long clicks) and a picking mode,
 * where tapping an entry whose ZISCHILD is not 1 stores its Z_PK in selectZpk and redraws every
 * row to move the highlight. setEditFlag does not redraw by itself, so callers have to notify the
 * adapter after changing it.
 */
package com.velrevio.checkbookwiz.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY

/**
 * dataList is a list of rows, each read at indices 0 to 3 only, so entries past the fourth in a
 * row are never drawn. imgList and imgNameList are used as parallel lists: the index of a
 * category's ZICON in imgNameList picks the drawable resource at the same index in imgList.
 */
class CategoriesAdapter(var context: Context, var dataList: ArrayList<ArrayList<ZCB_CATEGORY>>,
                        var imgList: ArrayList<Int>, var imgNameList: ArrayList<String>)
    : RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHoler>() {

    /**
     * Holds only the most recently created holder; every onCreateViewHolder call overwrites it, so
     * it is not tied to any particular row.
     */
    lateinit var mCategoriesViewHoler: CategoriesViewHoler

    private var onClickListener: CategoriesAdapterOnClickListener? = null
    /**
     * Z_PK of the highlighted category in picking mode. It starts at 0, so no slot is highlighted
     * before setSelectZPk runs, unless some category has Z_PK 0.
     */
    var selectZpk = 0// 选择记录的标记

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesViewHoler {
        val view = LayoutInflater.from(context).inflate(R.layout.item_categories_type, parent, false)
        mCategoriesViewHoler = CategoriesViewHoler(view)
        return mCategoriesViewHoler
    }
    /**
     * Starts true, so a new adapter is in edit mode until setEditFlag(false) is called.
     */
    private var editFlag: Boolean = true// 编辑 不编辑
    init {
        editFlag = true
    }
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Each of the four slots follows the same steps for index 0 to 3: fill name and icon, wire the
     * tap by ZISCHILD, wire delete, then apply edit or picking mode. Holders are recycled, so
     * every visibility an earlier row may have set is reset here. A row of size 2, for example,
     * fills slots 1 and 2 and makes slots 3 and 4 INVISIBLE, so they keep their space in the
     * layout.
     */
    override fun onBindViewHolder(holder: CategoriesViewHoler, position: Int) {
        val categories = dataList[position]

        // In picking mode, all highlights are cleared and slots 2 to 4 are hidden first. Each slot
        // that has a category below turns itself back on, so leftovers from a recycled row do not
        // show.
        if(!editFlag){//多余隐藏
            holder.bgIv1.visibility= View.INVISIBLE
            holder.bgIv2.visibility= View.INVISIBLE
            holder.bgIv3.visibility= View.INVISIBLE
            holder.bgIv4.visibility= View.INVISIBLE
            holder.itemView.setBackgroundColor(loadColor(context,R.color.homeBgColor))
            holder.typeItemLLayout2.visibility = View.INVISIBLE
            holder.typeItemLLayout3.visibility = View.INVISIBLE
            holder.typeItemLLayout4.visibility = View.INVISIBLE
        }
        ///详细分类 按钮
        holder.upIv1.visibility= View.INVISIBLE
        // The up arrows start hidden on every bind and are shown only for slots that getChildFlag
        // confirms have children, so a recycled holder keeps no arrow from another row.
        holder.upIv2.visibility= View.INVISIBLE
        holder.upIv3.visibility= View.INVISIBLE
        holder.upIv4.visibility= View.INVISIBLE

        if (categories.size > 0) {
            holder.nameTv.text = categories[0].ZNAME
            holder.nameIv.setImageDrawable(getDrawble(categories[0]))
            // When ZISCHILD is 1, a tap reports to the listener in both modes and never changes
            // selectZpk. Only the first slot also sets the whole row background: white here,
            // homeBgColor otherwise.
            if (categories[0].ZISCHILD == 1) {
                //有子类
                holder.itemView.setBackgroundColor(Color.WHITE)
                holder.typeItemLLayout1.setOnClickListener {
                    if (onClickListener != null)  {
                        onClickListener!!.onClick(categories[0],position)
                        if(!editFlag){
                            //不是修改模式
                        }
                    }
                }
                // The arrow appears only when some category anywhere in dataList has ZISCHILD 0
                // and names this one's Z_PK as its ZREL_SUPERCATEGORY.
                if (getChildFlag(categories[0])){//是否有二级分类
                    holder.upIv1.visibility = View.VISIBLE
                }

            } else {
                holder.itemView.setBackgroundColor(loadColor(context,R.color.homeBgColor))
                //没有子类
                holder.typeItemLLayout1.setOnClickListener(null)
                // The old click listener was cleared just above, so a recycled holder cannot keep
                // a handler for another category; in edit mode the slot is then left with no tap
                // action.
                if(!editFlag){
                    holder.typeItemLLayout1.setOnClickListener {
                        if (onClickListener != null)  {
                            onClickListener!!.onClick(categories[0],position)
                            // setSelectZPk runs after the listener call and redraws every row,
                            // which moves the bg highlight onto this slot and off the old one.
                            setSelectZPk(categories[0].Z_PK)
                        }

                    }
                }

            }
            // The delete handler is set in both modes; in picking mode the icon is GONE, so it
            // cannot be tapped.
            holder.deleteIv.setOnClickListener {
                if (onClickListener != null)  onClickListener!!.onDelete(categories[0])
            }


            // Starts the wobble only when editFlag is true; see addAnimation.
            addAnimation(holder.typeItemLLayout1)
            if (editFlag) {
                holder.deleteIv.visibility = View.VISIBLE
                // Returning true consumes the long press, so no ordinary click fires after it.
                holder.typeItemLLayout1.setOnLongClickListener {
                    if (onClickListener != null)  onClickListener!!.onLongClick(categories[0])
                    true
                }
            } else {
                holder.deleteIv.visibility = View.GONE
                //选中项显示背景
                if (selectZpk==categories[0].Z_PK){
                    holder.bgIv1.visibility = View.VISIBLE
                }else{
                    holder.bgIv1.visibility = View.INVISIBLE
                }
            }

        } else {
            // An empty row hides the first slot but keeps its space.
            holder.typeItemLLayout1.visibility = View.INVISIBLE
        }

        // Slots 2 to 4 repeat the first slot's logic for indices 1 to 3. They differ in two ways:
        // they never set the row background, and they make their own layout VISIBLE again after
        // the picking-mode hide above.
        if (categories.size > 1) {
            holder.nameTv1.text = categories[1].ZNAME
            holder.nameIv1.setImageDrawable(getDrawble(categories[1]))
            if (categories[1].ZISCHILD == 1) {
                //有子类
                holder.typeItemLLayout2.setOnClickListener {
                    if (onClickListener != null)  {
                        onClickListener!!.onClick(categories[1],position)
                        if(!editFlag){
                            //不是修改模式
                        }
                    }
                }
                if (getChildFlag(categories[1])){
                    holder.upIv2.visibility = View.VISIBLE
                }
            } else {
                //没有子类
                holder.typeItemLLayout2.setOnClickListener(null)
                if(!editFlag){
                    holder.typeItemLLayout2.setOnClickListener {
                        if (onClickListener != null)  {
                            onClickListener!!.onClick(categories[1],position)
                            setSelectZPk(categories[1].Z_PK)
                        }
                    }
                }


            }
            holder.deleteIv1.setOnClickListener {
                if (onClickListener != null)  onClickListener!!.onDelete(categories[1])
            }
            holder.typeItemLLayout2.visibility = View.VISIBLE
            addAnimation(holder.typeItemLLayout2)
            if (editFlag) {
                holder.deleteIv1.visibility = View.VISIBLE
                holder.typeItemLLayout2.setOnLongClickListener {
                    if (onClickListener != null)  onClickListener!!.onLongClick(categories[1])
                    true
                }
            } else {
                holder.deleteIv1.visibility = View.GONE
                //选中项显示背景
                if (selectZpk==categories[1].Z_PK){
                    holder.bgIv2.visibility = View.VISIBLE
                }else{
                    holder.bgIv2.visibility = View.INVISIBLE
                }
            }
        } else {
            holder.typeItemLLayout2.visibility = View.INVISIBLE
        }

        if (categories.size > 2) {
            holder.nameTv2.text = categories[2].ZNAME
            holder.nameIv2.setImageDrawable(getDrawble(categories[2]))
            if (categories[2].ZISCHILD == 1) {
                //有子类
                holder.typeItemLLayout3.setOnClickListener {

                    if (onClickListener != null)  {
                        onClickListener!!.onClick(categories[2],position)
                        if(!editFlag){
                            //不是修改模式
                        }
                    }
                }
                if (getChildFlag(categories[2])){
                    holder.upIv3.visibility = View.VISIBLE
                }

            } else {
                //没有子类
                holder.typeItemLLayout3.setOnClickListener(null)
                if(!editFlag){
                    holder.typeItemLLayout3.setOnClickListener {
                        if (onClickListener != null)  {
                            onClickListener!!.onClick(categories[2],position)
                            setSelectZPk(categories[2].Z_PK)
                        }
                    }
                }

            }
            holder.deleteIv2.setOnClickListener {
                if (onClickListener != null)  onClickListener!!.onDelete(categories[2])
            }
            holder.typeItemLLayout3.visibility = View.VISIBLE
            addAnimation(holder.typeItemLLayout3)
            if (editFlag) {
                holder.deleteIv2.visibility = View.VISIBLE
                holder.typeItemLLayout3.setOnLongClickListener {
                    if (onClickListener != null)  onClickListener!!.onLongClick(categories[2])
                    true
                }
            } else {
                holder.deleteIv2.visibility = View.GONE
                //选中项显示背景
                if (selectZpk==categories[2].Z_PK){
                    holder.bgIv3.visibility = View.VISIBLE
                }else{
                    holder.bgIv3.visibility = View.INVISIBLE
                }
            }
        } else {
            holder.typeItemLLayout3.visibility = View.INVISIBLE
        }

        if (categories.size > 3) {
            holder.nameIv3.setImageDrawable(getDrawble(categories[3]))
            holder.nameTv3.text = categories[3].ZNAME
            // Logs the fourth slot's name through LogShow on every bind of such a row.
            LogShow(this,"名字"+categories[3].ZNAME)
            if (categories[3].ZISCHILD == 1) {
                //有子类
                holder.typeItemLLayout4.setOnClickListener {
                    if (onClickListener != null)  {
                        onClickListener!!.onClick(categories[3],position)
                        if(!editFlag){
                            //不是修改模式
                        }
                    }
                }
                if (getChildFlag(categories[3])){
                    holder.upIv4.visibility = View.VISIBLE
                }
            } else {
                //没有子类
                holder.typeItemLLayout4.setOnClickListener(null)
                if(!editFlag){
                    holder.typeItemLLayout4.setOnClickListener {
                        if (onClickListener != null) {
                            onClickListener!!.onClick(categories[3],position)
                            setSelectZPk(categories[3].Z_PK)
                        }
                    }
                }

            }
            holder.deleteIv3.setOnClickListener {
                if (onClickListener != null)  onClickListener!!.onDelete(categories[3])
            }
            holder.typeItemLLayout4.visibility = View.VISIBLE
            addAnimation(holder.typeItemLLayout4)
            if (editFlag) {
                holder.deleteIv3.visibility = View.VISIBLE
                holder.typeItemLLayout4.setOnLongClickListener {
                    if (onClickListener != null)  onClickListener!!.onLongClick(categories[3])
                    true
                }
            } else {
                holder.deleteIv3.visibility = View.GONE
                //选中项显示背景
                if (selectZpk==categories[3].Z_PK){
                    holder.bgIv4.visibility = View.VISIBLE
                }else{
                    holder.bgIv4.visibility = View.INVISIBLE
                }
            }
        } else {
            holder.typeItemLLayout4.visibility = View.INVISIBLE
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. Until one is set,
     * every tap, long press and delete is ignored by the null checks.
     */
    fun setCategoryListener(onClickListener: CategoriesAdapterOnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Looks up every slot view once, when the holder is created. Field suffixes are offset from
     * the ids: nameTv, nameIv and deleteIv belong to slot 1, nameTv1 to slot 2, and so on, while
     * bgIv and upIv are numbered 1 to 4.
     */
    class CategoriesViewHoler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var typeItemLLayout1 = itemView.findViewById<LinearLayout>(R.id.llayout_categoryitem_1)
        var typeItemLLayout2 = itemView.findViewById<LinearLayout>(R.id.llayout_categoryitem_2)
        var typeItemLLayout3 = itemView.findViewById<LinearLayout>(R.id.llayout_categoryitem_3)
        var typeItemLLayout4 = itemView.findViewById<LinearLayout>(R.id.llayout_categoryitem_4)
        var nameTv = itemView.findViewById<TextView>(R.id.tv_categoryitem_name)
        var nameTv1 = itemView.findViewById<TextView>(R.id.tv_categoryitem_name1)
        var nameTv2 = itemView.findViewById<TextView>(R.id.tv_categoryitem_name2)
        var nameTv3 = itemView.findViewById<TextView>(R.id.tv_categoryitem_name3)

        var nameIv = itemView.findViewById<ImageView>(R.id.iv_categoryitem_1)
        var nameIv1 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_2)
        var nameIv2 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_3)
        var nameIv3 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_4)

        var deleteIv = itemView.findViewById<ImageView>(R.id.iv_categoryitem_delete1)
        var deleteIv1 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_delete2)
        var deleteIv2 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_delete3)
        var deleteIv3 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_delete4)
        var bgIv1 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_bg1)
        var bgIv2 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_bg2)
        var bgIv3 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_bg3)
        var bgIv4 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_bg4)

        var upIv1 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_up1)
        var upIv2 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_up2)
        var upIv3 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_up3)
        var upIv4 = itemView.findViewById<ImageView>(R.id.iv_categoryitem_up4)

    }

    //item动画效果
    fun addAnimation(view: View) {
        // Rocks the view between -2 and 2 degrees, 150 ms per swing, reversing with no repeat
        // limit. In picking mode no animator is started.
        if (editFlag) {
            val oa = ObjectAnimator.ofFloat(view, "rotation", -2f, 2f)
            oa.duration = 150
            oa.setRepeatMode(ObjectAnimator.REVERSE)
            oa.setRepeatCount(ObjectAnimator.INFINITE)
            oa.start()
        }
    }
    //点击监听
    interface CategoriesAdapterOnClickListener {
        /**
         * position is the row index in dataList, not the slot index within the row.
         */
        fun onClick(zcbCategory: ZCB_CATEGORY, position:Int)
        fun onDelete(zcbCategory: ZCB_CATEGORY)
        fun onLongClick(zcbCategory: ZCB_CATEGORY)
    }

    //获取二级分类
    private fun getChildFlag(category: ZCB_CATEGORY):Boolean {
        // Scans every category in every row, so each call costs the full size of dataList, and it
        // runs once for each ZISCHILD-1 slot on every bind. For a parent with Z_PK 3, any entry
        // with ZISCHILD 0 and ZREL_SUPERCATEGORY 3 makes it return true.
        val childList = ArrayList<ZCB_CATEGORY>()
        dataList.forEach {
            it.forEach {cate ->

                if (cate.ZISCHILD ==0 &&  cate.ZREL_SUPERCATEGORY==category.Z_PK){
                    childList.add(cate)
                }
            }
        }
        return if (childList.size>0)true else false
    }
    //是否编辑
    fun setEditFlag(flag:Boolean){
        // Only stores the flag; the caller must refresh the adapter before rows already on screen
        // switch mode.
        editFlag = flag
    }
    //获取图标
    fun getDrawble(zcbCategory: ZCB_CATEGORY):Drawable{
        // An icon name that is not in imgNameList falls back to index 0, so imgList must hold at
        // least one entry. For example, an unknown ZICON gets imgList[0]. The !! throws if the
        // resource yields no drawable.
        var iconPosition = imgNameList.indexOf(zcbCategory.ZICON)
        if(iconPosition==-1)iconPosition=0
        return context.getDrawable(imgList[iconPosition])!!
    }
    //选中
    fun setSelectZPk(zpk:Int){
        selectZpk = zpk
        // Redraws every row, because the previously highlighted slot may sit in a different row
        // from the new one.
        notifyDataSetChanged()
    }
}

/*
 * Supplies the cells of a home screen grid, where each cell shows a label, a text color and an
 * icon. dataList, colorList and imgList are matched by index, so the cell at position n uses the
 * nth entry of each. getView reuses a recycled cell when one is passed in and reads its view
 * holder back from the view's tag. It inflates a new cell only when nothing is passed in.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velrevio.checkbookwiz.R

import java.util.ArrayList

class HomegvAdapter(var dataList: ArrayList<String>, var context: Context)
    : BaseAdapter() {
    /**
     * Text colors by cell position: position 0 gets the first color and position 5 gets the sixth.
     */
    var colorList: ArrayList<Int> = arrayListOf(
        Color.parseColor("#FF9472"),
        Color.parseColor("#FFCE7A"),
        Color.parseColor("#97ACFF"),
        Color.parseColor("#8FE75D"),
        Color.parseColor("#D89CFF"),
        Color.parseColor("#FEA4C0")
    )
    var imgList: ArrayList<Drawable>
    lateinit var holder: HomeGvViewHolder

    init {
        // Filled in init because loading a drawable needs context; each non-null assertion throws
        // if its resource returns null.
        imgList = arrayListOf(
            context.getDrawable(R.drawable.toolbar_btn_addentry2x)!!,
            context.getDrawable(R.drawable.toolbar_btn_accounts2x)!!,
            context.getDrawable(R.drawable.toolbar_btn_recurring2x)!!,
            context.getDrawable(R.drawable.toolbar_btn_search2x)!!,
            context.getDrawable(R.drawable.toolbar_btn_reports2x)!!,
            context.getDrawable(R.drawable.toolbar_btn_settings2x)!!
        )
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        // A null convertView means there is no cell to reuse, so the layout is inflated and its
        // holder is stored in the tag for later reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.homegv_item, null, false)
            holder = HomeGvViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as HomeGvViewHolder
        }
        // Color, icon and label all come from the same position; for example, position 2 shows the
        // third label in the third color with the third icon.
        holder.gvTv.setTextColor(colorList.get(position))
        holder.gvIv.setImageDrawable(imgList.get(position))
        holder.gvTv.text = dataList.get(position)
        return view!!
    }

    override fun getItem(position: Int): Any {
        return dataList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return dataList.size
    }

    class HomeGvViewHolder(view: View) {
        var gvIv = view.findViewById<ImageView>(R.id.homegvitem_iv)
        var gvTv = view.findViewById<TextView>(R.id.homegvitem_tv)
    }
}

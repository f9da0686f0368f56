/*
 * Lists accounts by name in a RecyclerView and marks the account whose Z_PK equals selectNum with
 * a visible image. The selection is stored as a primary key, not a row position, so it stays on
 * the same account when the list order changes. setSelect and updateData both redraw every row. A
 * tap on a row passes that account's Z_PK to the listener, and the caller decides whether to call
 * setSelect.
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
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT

import java.util.ArrayList

class PrimaryAccountAdapter(var context: Context, var dataList: ArrayList<ZCB_ACCOUNT>)
    : RecyclerView.Adapter<PrimaryAccountAdapter.PrimaryAccountViewHolder>() {
    /**
     * Holds an account Z_PK; it starts at 0, so no row is marked unless an account has Z_PK 0.
     */
    private var selectNum = 0
    private var listener:PrimaryAccountListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrimaryAccountViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_primary_account, parent, false)
        return PrimaryAccountViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: PrimaryAccountViewHolder, position: Int) {
        val zcbAccount = dataList.get(position)
        holder.tvAccount.text = zcbAccount.ZNAME
        if (zcbAccount.Z_PK == selectNum) {
            holder.ivAccount.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the image's space reserved in the row.
            holder.ivAccount.visibility = View.INVISIBLE
        }
        // The listener is read at click time, so a listener added after binding still gets taps;
        // with no listener, a tap does nothing.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.let {
                    it.onClick(zcbAccount.Z_PK)
                }
            }
        })
    }

    class PrimaryAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAccount = itemView.findViewById<TextView>(R.id.tv_primary_accountname)
        var ivAccount = itemView.findViewById<ImageView>(R.id.iv_primary_accountselect)
    }

    fun updateData(dataList: ArrayList<ZCB_ACCOUNT>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun setSelect(num: Int) {
        this.selectNum = num
        notifyDataSetChanged()
    }
    fun addListener(listener: PrimaryAccountListener) {
        // Replaces any earlier listener; only one is held at a time.
        this.listener = listener
    }
    interface PrimaryAccountListener {
        fun onClick(zpk: Int)
    }
}

/*
 * Shows a help screen as a RecyclerView with exactly two pages built from one item layout, where
 * each page toggles which of two sub-views is visible. The first page also wires index entries
 * that jump its scroll view to section titles. A caller can ask for the current page to scroll
 * back to top: scorllTop raises a flag and rebinds everything, and the page whose position equals
 * currentPosition performs the reset and clears the flag.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_help.*

class HelpAdapter(var context: Context) : RecyclerView.Adapter<HelpAdapter.HelpHolder>() {
    // Index of the page that should honour a pending scroll-to-top; it must hold 0 or 1 to match a
    // bound page.
    var currentPosition=0
    // One-shot request; it stays set until the page at currentPosition is bound.
    private var scrollTopFlag:Boolean= false
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int): HelpHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_help, parent, false)
        return HelpHolder(view)
    }


    override fun onBindViewHolder(holder: HelpHolder, position: Int) {
        // Position 0 is the indexed page; any other position (only 1 here) is the second page.
        if (position == 0) {
            holder.firstView.visibility = View.VISIBLE
            holder.secondView.visibility = View.GONE
            // Listeners are set again on every bind because holders are recycled.
            setOnClick(holder)
            if(scrollTopFlag&&currentPosition==position){
                scrollTopFlag=false
                holder.sv_help.scrollTo(0,0)
            }

        } else {
            holder.firstView.visibility = View.GONE
            holder.secondView.visibility = View.VISIBLE
            if(scrollTopFlag&&currentPosition==position){
                scrollTopFlag=false
                holder.sv_help_second.scrollTo(0,0)
            }
        }
    }

    // Each index entry scrolls the first page to its matching section title
    private fun setOnClick(holder: HelpHolder) {
        holder.tv_help_1.setOnClickListener {
            // Entry n targets title n-1, so tv_help_1 goes to tv_help_title and tv_help_11 to
            // tv_help_title10.
            holder.sv_help.scrollTo(0,holder.tv_help_title.top)
        }
        holder.tv_help_2.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title1.top)
        }
        holder.tv_help_3.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title2.top)
        }
        holder.tv_help_4.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title3.top)
        }
        holder.tv_help_5.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title4.top)
        }
        holder.tv_help_6.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title5.top)
        }
        holder.tv_help_7.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title6.top)
        }
        holder.tv_help_8.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title7.top)
        }
        holder.tv_help_9.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title8.top)
        }
        holder.tv_help_10.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title9.top)
        }
        holder.tv_help_11.setOnClickListener {
            holder.sv_help.scrollTo(0,holder.tv_help_title10.top)
        }
    }


    override fun getItemCount(): Int {
        // The page count is fixed, so positions are always 0 and 1.
        return 2
    }
    // Sets the flag, then notifyDataSetChanged rebinds both pages so the matching one can scroll
    // to top.
    fun scorllTop(b:Boolean){
        scrollTopFlag=b
        notifyDataSetChanged()
    }


    // Being a LayoutContainer lets the synthetic properties such as sv_help resolve inside
    // containerView.
    class HelpHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        var firstView = itemView.findViewById<View>(R.id.view_item_help_first)
        var secondView = itemView.findViewById<View>(R.id.view_item_help_second)
        var lineFirst = itemView.findViewById<ImageView>(R.id.view_item_help_first_line)
        var lineSecond=itemView.findViewById<ImageView>(R.id.view_item_help_second_line)
    }
}

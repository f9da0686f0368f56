/*
 * Shows page preview bitmaps in a RecyclerView, one item per bitmap, in imgList order.
 * onCreateViewHolder inflates the item layout, and onBindViewHolder only sets the bitmap at that
 * position.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R

import java.util.ArrayList

class PreViewAdapter(var context: Context, var imgList: ArrayList<Bitmap>)
    : RecyclerView.Adapter<PreViewAdapter.PreViewViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreViewViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.pdfperviewitemlayout,parent,false)
        return  PreViewViewHolder(view)
    }

    /**
     * The count follows imgList, so an empty list shows no items.
     */
    override fun getItemCount(): Int {
        return imgList.size
    }

    override fun onBindViewHolder(holder: PreViewViewHolder, position: Int) {
        holder.preViewIv.setImageBitmap(imgList.get(position))
    }

    /**
     * Finds both views once for each inflated item; binding writes only to preViewIv.
     */
    class  PreViewViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        var pdfCv = itemView.findViewById<CardView>(R.id.pdf_cv)
        var preViewIv = itemView.findViewById<ImageView>(R.id.preview_iv)
    }
}

/*
 * Renders a list of ZCB_TRANSACTION rows in a RecyclerView, showing each row either as a
 * transaction card or, when adFlag is set, as a slot for a native ad. The dateType mode picks how
 * a card is filled: with null the amount is coloured by ZTYPE, while 1 and 2 hide rows flagged
 * goneFlag and show the formatted date in place of the payee. Category icons are found in two
 * steps: a category's Z_PK is matched in zcbCategoryList, then its ZICON is looked up in
 * imgNameList to index imgList. Row clicks reach a TransactionListener registered with
 * addListener, carrying the transaction's Z_PK.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.adutil.NativeAdUtils
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import java.text.SimpleDateFormat

/**
 * The three lateinit category and icon lists are assigned only by the secondary constructor, so
 * the icon lookups during binding rely on that constructor having been used.
 */
class TransactionAdapter(
    var mContext: Context,
    var dataList: ArrayList<ZCB_TRANSACTION>,
    var amountColor: Int? = null,
    var dateType: Int? = null
) :
    RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

    /**
     * Stays null until addListener is called, and every click handler checks for null before
     * calling it.
     */
    private var transactionListener: TransactionListener? = null

    /**
     * Uses the default "MM/dd" pattern, so a date in March, day 5 formats as "03/05". The
     * secondary constructor replaces it when dateType is 1 or 2.
     */
    var dateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd")

    var moneyUnit: String = "$"

    lateinit var zcbCategoryList: ArrayList<ZCB_CATEGORY>
    /**
     * Parallel to imgList: the name at position i describes the drawable resource at imgList[i].
     * getDrawble depends on both lists keeping the same order.
     */
    lateinit var imgNameList: ArrayList<String>
    lateinit var imgList: ArrayList<Int>


    /**
     * Delegates with only the context and the list, so amountColor and dateType start as null in
     * the primary constructor and are set again from the arguments below.
     */
    constructor(
        mContext: Context,
        dataList: ArrayList<ZCB_TRANSACTION>,
        amountColor: Int? = null,
        dateType: Int? = null,
        imgList: ArrayList<Int>,
        imgNameList: ArrayList<String>,
        zcbCategoryList: ArrayList<ZCB_CATEGORY>
    ) : this(mContext, dataList) {
        this.imgList = imgList
        this.imgNameList = imgNameList
        this.zcbCategoryList = zcbCategoryList

        this.dateType = dateType
        this.amountColor = amountColor
        // Only modes 1 and 2 switch to the day-item format. Any other dateType keeps "MM/dd".
        if (dateType != null) {
            if (dateType == 1 || dateType == 2) {
                val dayItemsimpleDateFormat = DateFormatUtils.getDayItemsimpleDateFormat(mContext)
                dateFormat = dayItemsimpleDateFormat
            }
        }
    }

    /**
     * Holds one helper for each ad slot bound so far. Its size is what limits ad creation in
     * onBindViewHolder.
     */
    var nativeAdUtilsList = arrayListOf<NativeAdUtils>()


    /**
     * A single holder type holds both the transaction views and the ad container. onBindViewHolder
     * shows one of them and hides the other.
     */
    class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var payeeTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_payee)
        var accountTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_account)
        var amountTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_amount)
        var checkTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_check)
        var noteTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_note)

        var isClearIv = itemView.findViewById<ImageView>(R.id.iv_transactionitem_clear)
        var isClearLLayout = itemView.findViewById<LinearLayout>(R.id.llayout_transactionitem_clear)
        var iconIv = itemView.findViewById<ImageView>(R.id.iv_transactionitem_icon)

        var recurringIv = itemView.findViewById<ImageView>(R.id.iv_transactionitem_recurring)
        var rootCLayout = itemView.findViewById<ConstraintLayout>(R.id.clayout_transactionitem_root)

        var adFLayout = itemView.findViewById<FrameLayout>(R.id.flayout_transaction_ad);
        var adCLayout = itemView.findViewById<ConstraintLayout>(R.id.clayout_tracnsaction);

    }


    /**
     * Both view types inflate the same layout. Ad rows and transaction rows differ only in which
     * container onBindViewHolder makes visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        when (viewType) {
             0 -> {
                var viewHolder = TransactionViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_transaction, parent, false)
                )
                return viewHolder
            }
            else -> {
                var viewHolder = TransactionViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_transaction, parent, false)
                )
                return viewHolder
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * Separate view types stop a holder whose transaction layout was hidden for an ad from being
     * recycled into a transaction row, because holders are pooled by type.
     */
    override fun getItemViewType(position: Int): Int {
        with(dataList[position]) {
            return if (adFlag) { /* Ad object. */
                1
            } else { /* Transaction object. */
                0
            }
        }

    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {

        var zcbTransaction = dataList[position]

        if (zcbTransaction.adFlag) {
            holder.adCLayout.visibility = View.GONE
            holder.adFLayout.visibility = View.VISIBLE

            // at most five native ads are loaded per adapter
            if (nativeAdUtilsList.size < 5) {
                var mContext = mContext;
                var adFLayout = holder.adFLayout
                // The height comes from the dp_65 dimension, converted to pixels, and is handed to
                // the helper together with the frame it fills.
                var heightPixels = mContext.resources.getDimension(R.dimen.dp_65);
                var nativeAdUtils = NativeAdUtils(mContext, adFLayout, heightPixels)
                nativeAdUtils.getAdLoader()
                nativeAdUtils.setListener(object : NativeAdUtils.LoadListener {
                    override fun sucessAble(loadAble: Boolean) {
                    }
                })
                nativeAdUtilsList.add(nativeAdUtils)
            }

        } else {
            when (dateType) {
                null -> {
                    holder.amountTv.setText(zcbTransaction.amountUnit + zcbTransaction.ZAMOUNT.toString().toNumSize(2))
                    // A ZTYPE outside 0 to 2 sets no colour, so the row keeps whatever colour the
                    // recycled holder had.
                    when (zcbTransaction.ZTYPE) {
                        0 -> {
                            holder.amountTv.setTextColor(Color.parseColor("#FD716D"))
                        }
                        1 -> {
                            holder.amountTv.setTextColor(Color.parseColor("#00C325"))
                        }
                        2 -> {
                            holder.amountTv.setTextColor(Color.parseColor("#FFCA6E"))
                        }
                    }
                }
                else -> {
                    // A non-null dateType other than 1 or 2 skips setting the amount, leaving the
                    // holder's earlier text.
                    when (dateType) {
                        1 -> {
                            // goneFlag hides the whole item view, not just its content.
                            if (zcbTransaction.goneFlag) {
                                SystemUtil.setVisibility(false, holder.itemView)
                            } else {
                                SystemUtil.setVisibility(true, holder.itemView)
                            }
                            // In mode 1, split transactions show splitAmount rather than the full
                            // ZAMOUNT.
                            if (zcbTransaction.ZISSPLIT == 1) {
                                holder.amountTv.setText(zcbTransaction.amountUnit + zcbTransaction.splitAmount.toString().toNumSize(2))
                            } else {
                                holder.amountTv.setText(zcbTransaction.amountUnit + zcbTransaction.ZAMOUNT.toString().toNumSize(2))
                            }
                        }
                        2 -> {
                            if (zcbTransaction.goneFlag) {
                                SystemUtil.setVisibility(false, holder.itemView)
                            } else {
                                SystemUtil.setVisibility(true, holder.itemView)
                            }

                            holder.amountTv.setText(zcbTransaction.amountUnit + zcbTransaction.ZAMOUNT.toString().toNumSize(2))
                        }
                    }
                }
            }

            // Rows excluded from statistics get the home background colour. Included rows get
            // white.
            if (!zcbTransaction.intoStats) {
                holder.rootCLayout.setBackgroundColor(loadColor(mContext, R.color.homeBgColor))
            } else {
                holder.rootCLayout.setBackgroundColor(loadColor(mContext, R.color.colorWhite))
            }

            // Runs after the ZTYPE colouring, so a non-null amountColor always overrides it.
            if (amountColor != null) {
                holder.amountTv.setTextColor(amountColor!!)
            }
            if (zcbTransaction.ZISRECURRING == 1) {
                holder.recurringIv.visibility = View.VISIBLE
            } else {
                holder.recurringIv.visibility = View.GONE
            }

            // Blank values are cleared explicitly so that a recycled holder does not keep the
            // previous row's check number. The note below is handled the same way.
            if (zcbTransaction.ZCHECKNUMBER.isNullOrBlank()) {
                holder.checkTv.text = ""
            } else {
                holder.checkTv.text = zcbTransaction.ZCHECKNUMBER
            }

            if (zcbTransaction.ZISCLEARED == 1) {
                holder.isClearIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_select2x));
            } else {
                holder.isClearIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_no_select2x));
            }


            if (zcbTransaction.ZNOTE.isNullOrBlank()) {
                holder.noteTv.text = ""
            } else {
                holder.noteTv.text = zcbTransaction.ZNOTE
            }

            // The icon and its surrounding layout both report clearIvClick with the same Z_PK. The
            // listener is read at click time, so calling addListener after binding still takes
            // effect.
            holder.isClearIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (transactionListener != null) {

                        transactionListener!!.clearIvClick(zcbTransaction.Z_PK)
                    }
                }
            })
            holder.isClearLLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    if (transactionListener != null) {
                        transactionListener!!.clearIvClick(zcbTransaction.Z_PK)
                    }
                }
            })
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (transactionListener != null) {
                        transactionListener!!.transactionItemClick(zcbTransaction.Z_PK)
                    }
                }
            })


            // Same limit as the colouring: an unlisted ZTYPE leaves the account text from the
            // holder's previous row.
            when (zcbTransaction.ZTYPE) {
                // the account shown depends on the transaction type
                0 -> {
                    holder.accountTv.text = zcbTransaction.ZEXPENSEACCOUNT
                }
                1 -> {
                    holder.accountTv.text = zcbTransaction.ZINCOMEACCOUNT
                }
                2 -> {
                    holder.accountTv.text = zcbTransaction.ZFROMACCOUNT
                }
            }

            when (zcbTransaction.ZTYPE) {
                2 -> {
                    // Transfers show the XFERTO template filled with the destination account
                    // instead of a description.
                    holder.payeeTv.text = String.format(
                        mContext.getString(R.string.XFERTO), zcbTransaction.ZTOACCOUNT
                    )
                }
                else -> {
                    holder.payeeTv.text = zcbTransaction.ZDESCRIPTIONNAME
                }
            }
            // In mode 2 the payee line shows the transaction date, converted from ZDATE by
            // iosToJavaTime.
            if (dateType == 2) {
                holder.payeeTv.text = dateFormat.format(zcbTransaction.ZDATE.iosToJavaTime())
            }

            if (dateType == 1) {
                when (zcbTransaction.ZTYPE) {
                    2 -> {
                        holder.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.caterory_icon_transfer2x));

                    }
                    else -> {
                        // When no category matches splitCategory, first() throws
                        // NoSuchElementException. It is caught here, and the first icon in imgList
                        // is used instead.
                        try {
                            var categoryListTemp: List<ZCB_CATEGORY> =
                                zcbCategoryList.filter { it.Z_PK == zcbTransaction.splitCategory }
                            holder.iconIv.setImageDrawable(getDrawble(categoryListTemp.first()));

                        } catch (e: Exception) {
                            holder.iconIv.setImageDrawable(mContext.getDrawable(imgList[0]));
                        }
                    }
                }

                // Mode 1 also replaces the payee with the date, after the icon has been chosen.
                holder.payeeTv.text = dateFormat.format(zcbTransaction.ZDATE.iosToJavaTime())
            } else {
                when (zcbTransaction.ZTYPE) {
                    2 -> {
                        holder.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.caterory_icon_transfer2x));
                    }
                    else -> {
                        // Split transactions get the split icon without any category lookup. Any
                        // other non-transfer row requires ZREL_CATEGORY to match an entry in
                        // zcbCategoryList, because first() is called here without a fallback.
                        if (zcbTransaction.ZISSPLIT == 1) {
                            holder.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.caterory_icon_split2x));
                        } else {
                            var categoryListTemp: List<ZCB_CATEGORY> =
                                zcbCategoryList.filter {
                                    it.Z_PK == zcbTransaction.ZREL_CATEGORY
                                }
                            holder.iconIv.setImageDrawable(getDrawble(categoryListTemp.first()));
                        }

                    }
                }

            }

        }
    }

    /**
     * Replaces any previously registered listener. Only one listener is kept.
     */
    fun addListener(listener: TransactionListener) {
        transactionListener = listener
    }

    /**
     * Maps a category's ZICON to a drawable through the two parallel lists. For example, if ZICON
     * is found at position 3 of imgNameList, imgList[3] is loaded. If the name is missing, indexOf
     * returns -1 and the first icon is used.
     */
    fun getDrawble(zcbCategory: ZCB_CATEGORY): Drawable {

        var index = imgNameList.indexOf(zcbCategory.ZICON)

        if (index == -1) {
            index = 0
        }

        return mContext.getDrawable(imgList[index])!!;
    }


    /**
     * Both callbacks receive the Z_PK of the bound transaction, not its position in the list.
     */
    interface TransactionListener {
        fun clearIvClick(zpk: Int)
        fun transactionItemClick(zpk: Int)
    }



}

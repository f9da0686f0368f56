/*
 * Renders transaction records as RecyclerView rows showing amount, accounts, payee, date, check
 * number, note, cleared state, category icon and a recurring marker. Rows flagged goneFlag are
 * hidden, and rows flagged adFlag swap the transaction layout for a native ad frame. Taps on the
 * cleared control and on the row are forwarded as the record's Z_PK to a TransactionListener
 * registered through addListener. Category icons need imgList, imgNameList and zcbCategoryList,
 * which only the secondary constructor sets, so that constructor must be used before binding any
 * row that is neither a transfer nor a split.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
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

import java.text.SimpleDateFormat

/**
 * amountColor, when set, overrides the type-based amount colour, and dateType 2 switches the date
 * text to the title colour.
 */
class CalendarTransactionAdapter(
        var mContext: Context,
        var dataList: ArrayList<ZCB_TRANSACTION>,
        var amountColor: Int? = null,
        var dateType: Int? = null
) : RecyclerView.Adapter<CalendarTransactionAdapter.CalendarTransactionViewHolder>() {

    /**
     * These lateinit lists are assigned only by the secondary constructor. imgList and imgNameList
     * are parallel: the name at an index selects the drawable resource at the same index.
     */
    lateinit var zcbCategoryList: ArrayList<ZCB_CATEGORY>
    lateinit var imgList: ArrayList<Int>
    lateinit var imgNameList: ArrayList<String>
    /**
     * Stays null until addListener is called, and clicks are ignored while it is null.
     */
    private var transactionListener: TransactionListener? = null

    /**
     * Formats dates as month/day, so March 7 shows as "03/07", using the default locale and time
     * zone.
     */
    var dateFormat = SimpleDateFormat("MM/dd")
    /**
     * Collects every NativeAdUtils created by setAdLayout. Its size caps creation at five, and
     * nothing in this class removes entries, so at most five ads load over the adapter's life.
     */
    var nativeAdUtilsList = arrayListOf<NativeAdUtils>()

    constructor(
            mContext: Context,
            dataList: ArrayList<ZCB_TRANSACTION>,
            amountColor: Int? = null,
            dateType: Int? = null,
            imgList: ArrayList<Int>,
            imgNameList: ArrayList<String>,
            zcbCategoryList: ArrayList<ZCB_CATEGORY>
    ) : this(mContext, dataList, amountColor, dateType) {
        this.imgList = imgList
        this.imgNameList = imgNameList
        this.zcbCategoryList = zcbCategoryList
    }

    /**
     * Both view types inflate the same layout. An ad row differs only in which child views
     * setAdLayout shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarTransactionViewHolder {
        //加载广告view holder
        if (viewType==1){
            var view = LayoutInflater.from(mContext).inflate(R.layout.item_calendartransaction, parent, false)
            return CalendarTransactionViewHolder(view)

        }else{
            var view = LayoutInflater.from(mContext).inflate(R.layout.item_calendartransaction, parent, false)
            return CalendarTransactionViewHolder(view)

        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Type 1 marks rows whose adFlag is set; every other row is type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val zcbTransaction = dataList[position]
        if (zcbTransaction.adFlag){
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: CalendarTransactionViewHolder, position: Int) {
        var zcbTransaction = dataList[position]

        //是否是没有的数据
        if (zcbTransaction.goneFlag) {
            SystemUtil.setVisibility(false, holder.itemView)
        } else {
            //修改左上角日期的文字颜色
            if (dateType != null && dateType == 2) {
                holder!!.timeTv.setTextColor(loadColor(mContext, R.color.titleColor))
            }
            // Visibility is restored explicitly because a recycled holder may have been hidden by
            // an earlier goneFlag row.
            SystemUtil.setVisibility(true, holder.itemView)
            //广告布局
            if (zcbTransaction.adFlag){
                setAdLayout(holder)
            }else{
                //item是否是不展示在统计和报告的
                if (zcbTransaction.intoStats) {
                    holder.rootClayout.setBackgroundColor(loadColor(mContext, R.color.colorWhite))
                } else {
                    holder.rootClayout.setBackgroundColor(loadColor(mContext, R.color.homeBgColor))
                }
                // Prefixes the record's amountUnit to toNumSize of the amount, called with 2.
                holder!!.amountTv.setText(zcbTransaction!!.amountUnit + toNumSize(zcbTransaction!!.ZAMOUNT.toString(), 2))
                // Colour precedence is amountColor first, then ZTYPE 0 for expense and 1 for
                // income; any other value, including null, gets the transfer colour.
                if (amountColor != null) {
                    holder!!.amountTv.setTextColor(amountColor!!)
                } else if (zcbTransaction!!.ZTYPE != null && (zcbTransaction!!.ZTYPE == 0)) {
                    //支出
                    holder!!.amountTv.setTextColor(loadColor(mContext, R.color.expenseTextColor))
                } else if ((zcbTransaction!!.ZTYPE != null && (zcbTransaction!!.ZTYPE == 1))) {
                    //收入
                    holder!!.amountTv.setTextColor(loadColor(mContext, R.color.incomeTextColor))
                } else {
                    //转账
                    holder!!.amountTv.setTextColor(loadColor(mContext, R.color.transferTextColor))
                }

                // For a transfer (ZTYPE 2), the account line shows the source account and the
                // payee line shows XFERTO formatted with the destination account.
                if (zcbTransaction!!.ZTYPE != null && ((zcbTransaction!!.ZTYPE == 2))) {
                    holder!!.accountTv.setText(zcbTransaction!!.ZFROMACCOUNT)
                    holder!!.payeeTv.setText(mContext!!.getString(R.string.XFERTO).format(zcbTransaction!!.ZTOACCOUNT))
                } else {
                    // Only types 0 and 1 set accountTv here. A null or other type leaves it
                    // unchanged.
                    if ((zcbTransaction!!.ZTYPE != null && (zcbTransaction!!.ZTYPE == 0))) {
                        holder!!.accountTv.setText(zcbTransaction!!.ZEXPENSEACCOUNT)
                    } else if ((zcbTransaction!!.ZTYPE != null && (zcbTransaction!!.ZTYPE == 1))) {
                        holder!!.accountTv.setText(zcbTransaction!!.ZINCOMEACCOUNT)
                    }
                    holder!!.payeeTv.setText(zcbTransaction!!.ZDESCRIPTIONNAME)
                }

                // ZDATE is converted by iosToJavaTime before formatting.
                holder!!.timeTv.setText(dateFormat.format(iosToJavaTime(zcbTransaction!!.ZDATE)))
                //支票号
                if (zcbTransaction!!.ZCHECKNUMBER.isNullOrBlank()) {
                    holder!!.checkTv.setText("")
                } else {
                    holder!!.checkTv.setText(zcbTransaction!!.ZCHECKNUMBER)
                }
                //是否清除
                if (zcbTransaction!!.ZISCLEARED != null && (zcbTransaction!!.ZISCLEARED == 1)) {
                    holder!!.isClearIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cell_select2x))
                } else {
                    holder!!.isClearIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cell_no_select2x))
                }
                //备注
                if (zcbTransaction!!.ZNOTE.isNullOrBlank()) {
                    holder!!.noteTv.setText("")
                } else {
                    holder!!.noteTv.setText(zcbTransaction!!.ZNOTE)
                }

                // The listeners capture this binding's record, and each rebinding replaces them.
                // The icon and its enclosing layout both report the same Z_PK to clearIvClick.
                holder.isClearIv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (transactionListener != null) {
                            transactionListener!!.clearIvClick(zcbTransaction.Z_PK)
                        }
                    }

                })

                holder.isClearLLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (transactionListener != null) {
                            transactionListener!!.clearIvClick(zcbTransaction.Z_PK)
                        }
                    }

                })

                // Tapping anywhere else on the row reports the Z_PK to transactionItemClick.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (transactionListener != null) {
                            transactionListener!!.transactionItemClick(zcbTransaction.Z_PK)
                        }
                    }

                })

                //相关类别图片
                if ((zcbTransaction!!.ZTYPE != null && (zcbTransaction!!.ZTYPE == 2))) {
                    holder!!.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.caterory_icon_transfer2x))
                } else if (zcbTransaction!!.ZISSPLIT != null && zcbTransaction!!.ZISSPLIT == 1) {
                    holder!!.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.caterory_icon_split2x))
                } else {
                    // first() requires a category whose Z_PK equals ZREL_CATEGORY and throws
                    // NoSuchElementException when none matches.
                    var zcbCategory = zcbCategoryList.filter { zcbCategory -> zcbCategory.Z_PK == zcbTransaction.ZREL_CATEGORY }.first()
                    var iconDrawable = getDrawable(zcbCategory)
                    holder!!.iconIv.setImageDrawable(iconDrawable)
                }

                // The recurring marker is shown only when ZISRECURRING is 1 and is removed from
                // layout otherwise.
                if (zcbTransaction!!.ZISRECURRING != null && zcbTransaction!!.ZISRECURRING == 1) {
                    holder.recurringIv.setVisibility(View.VISIBLE)
                } else {
                    holder.recurringIv.setVisibility(View.GONE)

                }
            }

        }

    }

    /**
     * 广告view holder
     */
    private fun setAdLayout(holder: CalendarTransactionViewHolder) {
        // Hides the transaction content and shows the ad frame. Once five loaders exist, later ad
        // rows only toggle visibility and load nothing into the frame.
        holder.adCLayout.setVisibility(View.GONE)
        holder.adFLayout.setVisibility(View.VISIBLE)
        if (nativeAdUtilsList.size < 5){
            // Each ad is sized with the dp_65 dimension and placed into this holder's frame.
            var nativeAdUtilsBanner =
                NativeAdUtils(mContext, holder.adFLayout, mContext.resources.getDimension(R.dimen.dp_65))
            nativeAdUtilsBanner.getAdLoader()
            // The load result passed to sucessAble is ignored.
            nativeAdUtilsBanner.setListener(object :NativeAdUtils.LoadListener{
                override fun sucessAble(flag: Boolean) {

                }

            })
            nativeAdUtilsList.add(nativeAdUtilsBanner)
        }

    }

    /**
     * Replaces any previously registered listener, since only one is kept.
     */
    fun addListener(listener: TransactionListener) {
        this.transactionListener = listener
    }

    //获得images中对应的图片(根据数据库存储的string)
    fun getDrawable(zcbCategory: ZCB_CATEGORY): Drawable {
        var iconString = zcbCategory.ZICON
        var index = imgNameList.indexOf(iconString)
        if (index == -1) {
            index = 0
        }
        return mContext.getDrawable(imgList.get(index))!!
    }

    /**
     * Both callbacks receive the Z_PK of the tapped transaction.
     */
    interface TransactionListener {
        fun clearIvClick(zpk: Int)
        fun transactionItemClick(zpk: Int)
    }

    /**
     * Looks up every child view once per holder. The date is shown in the view with id
     * tv_transactionitem_check, and the check number in tv_transactionitem_note.
     */
    class CalendarTransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var payeeTv: TextView = itemView!!.findViewById(R.id.tv_transactionitem_payee)
        var accountTv: TextView = itemView!!.findViewById(R.id.tv_transactionitem_account)
        var amountTv: TextView = itemView!!.findViewById(R.id.tv_transactionitem_amount)
        var checkTv: TextView = itemView!!.findViewById(R.id.tv_transactionitem_note)
        var noteTv: TextView = itemView!!.findViewById(R.id.tv_transactionitem_calendarnote)
        var isClearIv: ImageView = itemView!!.findViewById(R.id.iv_transactionitem_clear)
        var isClearLLayout: LinearLayout = itemView!!.findViewById(R.id.llayout_transactionitem_clear)
        var iconIv: ImageView = itemView!!.findViewById(R.id.iv_transactionitem_icon)
        var timeTv: TextView = itemView!!.findViewById(R.id.tv_transactionitem_check)
        var recurringIv: ImageView = itemView!!.findViewById(R.id.iv_transactionitem_recurring)
        var rootClayout: ConstraintLayout = itemView!!.findViewById(R.id.clayout_tracnsaction_root)
        var adFLayout: FrameLayout = itemView!!.findViewById(R.id.flayout_transaction_ad)
        var adCLayout: ConstraintLayout = itemView.findViewById(R.id.clayout_tracnsaction)

    }
}

/*
 * Binds one account's transaction list to RecyclerView rows, where each row is either hidden, a
 * native ad slot or a transaction row. For a transaction row, onBindViewHolder sets the amount
 * colour by direction and the payee or transfer text, then the date, running balance, check
 * number, note, cleared icon and category icon. Clicks go to the single TransactionListener set
 * through addListener. Category icons are found by matching the category's ZICON against
 * imgNameList and taking the drawable at the same index in imgList, so those two lists must stay
 * parallel.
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
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.adutil.NativeAdUtils
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import java.text.SimpleDateFormat

class AccountTransactionAdapter(
    var mContext: Context,
    var dataList: ArrayList<ZCB_TRANSACTION>
) : RecyclerView.Adapter<AccountTransactionAdapter.AccountTransactionViewHolder>() {

    var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd")

    var moneyUnit: String = "$"

    /**
     * Index 0 colours outgoing amounts (type 0, or a transfer from this account); index 1 colours
     * incoming ones (type 1, or a transfer into this account).
     */
    var amountColor = arrayOf<Int>(
        Color.parseColor("#FD716D"),
        Color.parseColor("#00C325")
    )
    /**
     * Holds every ad loader this adapter has created; its size caps how many are made, and the
     * loaders stay in the list for the adapter's lifetime.
     */
    var nativeAdUtilsList: ArrayList<NativeAdUtils> = arrayListOf()

    private var transactionListener: TransactionListener? = null
    /**
     * These three lists are set only by the secondary constructor, so rows that need a category
     * icon depend on that constructor having been used.
     */
    lateinit var imgList: ArrayList<Int>//存储图片引用地址的List集合
    lateinit var imgNameList: ArrayList<String>//存储imgage名称的集合
    lateinit var zcbCategoryList: ArrayList<ZCB_CATEGORY>
    /**
     * Z_PK of the account being shown; transfers compare their from and to account ids against it
     * to decide direction.
     */
    var accountZpk: Int = 0

    init {
        // Runs after the field initializer, so the day format from DateFormatUtils replaces the
        // fixed yyyy/MM/dd pattern.
        dateFormat = DateFormatUtils.getDayItemsimpleDateFormat(mContext)
    }

    constructor(
        mContext: Context,
        dataList: ArrayList<ZCB_TRANSACTION>,
        imgList: ArrayList<Int>,
        imgNameList: ArrayList<String>,
        zcbCategoryList: ArrayList<ZCB_CATEGORY>,
        zpk: Int,
        moneyUnit: String
    ) : this(mContext, dataList) {
        this.imgList = imgList
        this.imgNameList = imgNameList
        this.zcbCategoryList = zcbCategoryList
        this.accountZpk = zpk
        this.moneyUnit = moneyUnit

    }

    class AccountTransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var payeeTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_payee)
        var timeTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_account)
        var amountTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_amount)
        var checkTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_note)
        var noteTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_calendarnote)
        var isClearIv = itemView.findViewById<ImageView>(R.id.iv_transactionitem_clear)
        var isClearLLayout = itemView.findViewById<LinearLayout>(R.id.llayout_transactionitem_clear)
        var iconIv = itemView.findViewById<ImageView>(R.id.iv_transactionitem_icon)
        var balanceTv = itemView.findViewById<TextView>(R.id.tv_transactionitem_check)
        var recurringIv = itemView.findViewById<ImageView>(R.id.iv_transactionitem_recurring)
        var adFLayout = itemView.findViewById<FrameLayout>(R.id.flayout_transaction_ad)
        var adCLayout = itemView.findViewById<ConstraintLayout>(R.id.clayout_tracnsaction)
    }

    /**
     * Both view types inflate the same layout, so the type only keeps ad rows and transaction rows
     * in separate recycling pools.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountTransactionViewHolder {
        if (viewType == 0) {
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_calendartransaction,parent,false)
            return AccountTransactionViewHolder(itemView)
        } else {
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_calendartransaction,parent,false)
            return AccountTransactionViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Returns 1 for rows flagged as ads and 0 for all others; the value is passed to
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        if (dataList.get(position).adFlag) {
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: AccountTransactionViewHolder, position: Int) {

        var zcbTransaction = dataList.get(position)
        holder.payeeTv.textSize = 14f

        // goneFlag is checked first, so a row that is both gone and an ad stays hidden.
        if (zcbTransaction.goneFlag) {
            SystemUtil.setVisibility(false, holder.itemView)
        } else if (zcbTransaction.adFlag) {
            SystemUtil.setVisibility(true, holder.itemView)
            setADLayout(holder)
        } else {
            SystemUtil.setVisibility(true, holder.itemView)
            // Type 2 is a transfer. For a transfer out of this account, the payee line is
            // formatted with the destination account, for example "XFERTO" filled with ZTOACCOUNT,
            // and the amount is taken from rateAmount instead of ZAMOUNT.
            if (zcbTransaction.ZTYPE == 2) {
                if (zcbTransaction.ZREL_FROMACCOUNT == accountZpk) {
                    holder.amountTv.setTextColor(amountColor[0])
                    holder.payeeTv.text =
                        String.format(mContext.getString(R.string.XFERTO), zcbTransaction.ZTOACCOUNT)
                } else if (zcbTransaction.ZREL_TOACCOUNT == accountZpk) {
                    holder.amountTv.setTextColor(amountColor[1])
                    holder.payeeTv.text = String.format(
                        mContext.getString(R.string.XFERFrom),
                        zcbTransaction.ZFROMACCOUNT
                    )
                }

                holder.amountTv.text =
                    zcbTransaction.rateAmount.getMoneyNumSize(moneyUnit)
            } else {
                if (zcbTransaction.ZTYPE == 0) {
                    holder.amountTv.setTextColor(amountColor[0])
                } else if (zcbTransaction.ZTYPE == 1) {
                    holder.amountTv.setTextColor(amountColor[1])
                }


                holder.payeeTv.text = zcbTransaction.ZDESCRIPTIONNAME
                // Non-transfer rows require a non-null ZAMOUNT, because the !! throws otherwise.
                holder.amountTv.text = zcbTransaction.ZAMOUNT!!.getMoneyNumSize(moneyUnit)
            }

            holder.timeTv.text =
                dateFormat.format(zcbTransaction.ZDATE.iosToJavaTime())

            // A null balance blanks the text, which clears any value left over from a recycled
            // row.
            if (zcbTransaction.balance != null) {
                holder.balanceTv.setTextColor(
                    mContext.loadColor(
                        R.color.titleColor
                    )
                )
                holder.balanceTv.text = zcbTransaction.balance!!.getMoneyNumSize(moneyUnit)
            } else {
                holder.balanceTv.text = ""
            }

            if (!zcbTransaction.ZCHECKNUMBER.isNullOrBlank()) {
                holder.checkTv.text = zcbTransaction.ZCHECKNUMBER
            } else {
                holder.checkTv.text = ""
            }


            if (zcbTransaction.ZISCLEARED == 1) {
                holder.isClearIv.setImageDrawable(
                    this.mContext.resources.getDrawable(
                        R.drawable.cell_select2x
                    )
                )
            } else {
                holder.isClearIv.setImageDrawable(
                    this.mContext.resources.getDrawable(
                        R.drawable.cell_no_select2x
                    )
                )
            }
            if (!zcbTransaction.ZNOTE.isNullOrBlank()) {
                holder.noteTv.text = zcbTransaction.ZNOTE
            } else {
                holder.noteTv.text = ""
            }

            // The listeners are replaced on every bind and capture this row's Z_PK, so a recycled
            // view reports the transaction it now shows. The icon and its surrounding layout both
            // toggle cleared state through clearIvClick.
            holder.isClearIv.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    if (transactionListener != null) {
                        transactionListener!!.clearIvClick(zcbTransaction.Z_PK)

                    }
                }

            })
            holder.isClearLLayout.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    if (transactionListener != null) {
                        transactionListener!!.clearIvClick(zcbTransaction.Z_PK)
                    }

                }

            })
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    if (transactionListener != null) {
                        transactionListener!!.transactionItemClick(zcbTransaction.Z_PK)
                    }
                }
            })

            if (zcbTransaction.ZTYPE == 2) {
                holder.iconIv.setImageDrawable(this.mContext.getDrawable(R.drawable.caterory_icon_transfer2x)) //转账图标
            } else {

                //                目录图片
                try {
                    // Split transactions always get the split icon instead of a category lookup.
                    if (zcbTransaction.ZISSPLIT == 1) {
                        holder.iconIv.setImageDrawable(this.mContext.getDrawable(R.drawable.caterory_icon_split2x)) //特殊处理
                    } else {
                        var categoryfilter = zcbCategoryList.filter {
                            it.Z_PK == zcbTransaction.ZREL_CATEGORY
                        }
                        // first() throws when no category has this Z_PK, and the catch then shows
                        // imgList[0]. The same fallback covers an uninitialized category list.
                        var category = categoryfilter.first()
                        var dr = getDrawable(category)//获取category对应的图片的引用
                        holder.iconIv.setImageDrawable(dr)
                    }

                } catch (e: Exception) {
                    holder.iconIv.setImageDrawable(this.mContext.getDrawable(imgList.get(0)))
                }
            }
        }


//        重复
        if (zcbTransaction.ZISRECURRING != null && zcbTransaction.ZISRECURRING == 1) {
            holder.recurringIv.visibility = View.VISIBLE
        } else {
            holder.recurringIv.visibility = View.GONE
        }
    }

    /**
     * Hides the transaction content and shows the ad frame. A new NativeAdUtils bound to this
     * holder's frame is created only while fewer than five exist; after that, ad rows show the
     * frame but start no new load here.
     */
    private fun setADLayout(holder: AccountTransactionViewHolder) {
        holder.adCLayout.visibility = View.GONE
        holder.adFLayout.visibility = View.VISIBLE
        // 开始加载
        if (nativeAdUtilsList.size < 5) {
            val nativeAdUtil =
                NativeAdUtils(
                    mContext,
                    holder.adFLayout,
                    mContext.resources.getDimension(R.dimen.dp_65)
                )
            nativeAdUtil.getAdLoader()
            nativeAdUtil.setListener(object : NativeAdUtils.LoadListener {
                override fun sucessAble(success: Boolean) {

                }
            })
            nativeAdUtilsList.add(nativeAdUtil)
        }
    }


    fun addListener(listener: TransactionListener) {
        this.transactionListener = listener
    }

    interface TransactionListener {
        fun clearIvClick(zpk: Int)
        fun transactionItemClick(zpk: Int)
    }

    /**
     * Maps a category's ZICON to a drawable through its position in imgNameList. For example, a
     * name at index 3 gives imgList[3], while a name that is not found (-1) falls back to
     * imgList[0].
     */
    fun getDrawable(zcbCategory: ZCB_CATEGORY): Drawable =
        mContext.getDrawable(this.imgList[imgNameList.indexOf(zcbCategory.ZICON).let {
            if (it == -1) {
                0
            } else {
                it
            }
        }])!!


}

/*
 * Backs a RecyclerView whose rows take one of four forms, chosen by the type passed at
 * construction. Type 0 shows a two-part currency string with a check mark on the selected entry.
 * Type 1 shows exchange rates with a multi-select toggle on each row. Type 2 shows plain strings
 * with a marker on the selected one, and any other type shows payee rows with edit and delete
 * icons. onCreateViewHolder inflates the layout for the type, CurrencyHolder looks up that
 * layout's views, and onBindViewHolder fills them. Selection lives in selectString and
 * selectRateList, and setSelect and setExchangeRateSelect change it and rebind every row.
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
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.customview.SetItemView
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.utils.BigDecimalUtils

class CurrencyAdapter : RecyclerView.Adapter<CurrencyAdapter.CurrencyHolder> {
    /**
     * Gets the row's position and text when a row is clicked in types 0 and 1, and the new count
     * of selected rates after each toggle in type 1.
     */
    interface ICurrencyListener {
        fun onClickItem(position: Int, name: String)
        fun onSelectItem(size: Int)
    }

    /**
     * Gets the row's position for edit taps in type 2 rows and for edit or delete taps in payee
     * rows.
     */
    interface PayeeListener {
        fun onEditItem(position: Int)
        fun onDeleteItem(position: Int)
    }

    var mContext: Context
    private lateinit var dataList: ArrayList<String>
    /**
     * Rates ticked in type 1. Membership is tested with contains and remove, so matching follows
     * ExchangeRate's equals. The list is public, so callers can read the chosen rates.
     */
    var selectRateList = ArrayList<ExchangeRate>()
    /**
     * Selected entry for types 0 and 2. Rows find it with dataList.indexOf, so only the first
     * equal entry is marked, and a value not in the list marks no row.
     */
    private var selectString = ""

    private lateinit var listener: ICurrencyListener
    private lateinit var payeeListener: PayeeListener
    private lateinit var rateList: ArrayList<ExchangeRate>
    /**
     * 0, 1 and 2 pick their own layouts and binding; any other value gets the payee layout.
     */
    private var type: Int = 0

    lateinit var selectPositionList: ArrayList<Int>

    constructor(mContext: Context) {
        this.mContext = mContext
    }

    constructor(mContext: Context, dataList: ArrayList<String>) : this(mContext) {
        this.dataList = dataList
    }

    constructor(mContext: Context, dataList: ArrayList<String>, type: Int) : this(mContext) {
        this.dataList = dataList
        this.type = type
        selectPositionList = ArrayList<Int>()
    }

    /**
     * Both list parameters erase to ArrayList on the JVM, so the extra defaulted parameter keeps
     * this signature apart from the three-argument one. Its value is never read. Only this
     * constructor sets rateList.
     */
    constructor(
        mContext: Context,
        dataList: ArrayList<ExchangeRate>,
        type: Int,
        string: String = "ExchangeRate"
    ) : this(mContext) {
        rateList = dataList
        this.type = type
        selectPositionList = ArrayList<Int>()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyHolder {
        val view: View = when (type) {
            0 -> {
                LayoutInflater.from(mContext).inflate(R.layout.item_homecurrency, parent, false)
            }
            1, 2 -> {
                LayoutInflater.from(mContext).inflate(R.layout.item_exchangerate, parent, false)
            }
            else -> {
                LayoutInflater.from(mContext).inflate(R.layout.item_payee, parent, false)
            }
        }
        return CurrencyHolder(view, type)
    }

    /**
     * Type 1 counts rateList; every other type counts dataList, which the String constructors set.
     */
    override fun getItemCount(): Int {
        return if (type == 1) {
            rateList.size
        } else {
            dataList.size
        }
    }

    override fun onBindViewHolder(holder: CurrencyHolder, position: Int) {
        if (type == 0) {
            val s = dataList[position]
            // An entry such as "A--B" splits into "A" and "B" for the two text views.
            val array = s.split("--")
            holder.currency1Tv.text = array[0]
            holder.currency2Tv.text = array[1]
            if (dataList.indexOf(selectString) == position) {
                holder.cellIv.visibility = View.VISIBLE
            } else {
                holder.cellIv.visibility = View.INVISIBLE
            }
            // The position captured here is the one at bind time. If addListener was never called,
            // reading the lateinit listener throws, and the catch turns the click into a no-op.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        listener.onClickItem(position, dataList[position])
                    } catch (e: Exception) {

                    }

                }

            })

            if (dataList.indexOf(selectString) == position) {
                holder.cellIv.visibility = View.VISIBLE
            } else {
                holder.cellIv.visibility = View.INVISIBLE
            }
        } else if (type == 1) {
            holder.svExchangeRateItem.spRight.visibility = View.VISIBLE
            var s = rateList[position]
            var array = s.exchangeRateFrom.split("--")
            // With a rate of 0.5, 100 × 0.5 gives "50.0", which is passed with 2 to toNumSize. The
            // label then reads "100.00(A) = …(B)", using the part before "--" of each currency
            // string.
            var num =
                BigDecimalUtils.mul(s.exchangeRate, 100.00).toDouble().toString()
            var array2 = s.exchangeRateTo.split("--")

            holder.svExchangeRateItem.leftTv.text = "100.00(${array[0]})" + " = " +
                    toNumSize(
                        num, 2
                    ) + "(${array2[0]})"

            // The left icon toggles this rate in selectRateList, swaps the icon to match, and
            // reports the new selection size.
            holder.svExchangeRateItem.leftIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (selectRateList.contains(s)) {
                        selectRateList.remove(s)
                        holder.svExchangeRateItem.setLeftImg(
                            mContext.resources
                                .getDrawable(R.drawable.cell_btn_check2x)
                        )
                    } else {
                        selectRateList.add(s)
                        holder.svExchangeRateItem.setLeftImg(
                            mContext.resources
                                .getDrawable(R.drawable.cell_btn_select_check2x)
                        )
                    }
                    try {
                        listener.onSelectItem(selectRateList.size)
                    } catch (e: Exception) {

                    }

                }
            })

            holder.svExchangeRateItem.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        listener.onClickItem(position, rateList[position].exchangeRateFrom)
                    } catch (e: Exception) {

                    }

                }
            })
            // Holders are reused, so the icon is set from selectRateList on every bind rather than
            // left over from an earlier row.
            if (selectRateList.contains(s)) {
                holder.svExchangeRateItem.setLeftImg(
                    mContext.resources
                        .getDrawable(R.drawable.cell_btn_select_check2x)
                )
            } else {
                holder.svExchangeRateItem.setLeftImg(
                    mContext.resources
                        .getDrawable(R.drawable.cell_btn_check2x)
                )
            }
        } else if (type == 2) {
            holder.payeeSp.visibility = View.VISIBLE
            var s = dataList[position]
            // Type 2 shares the exchange-rate layout but hides both icons. The right icon comes
            // back only on the row that matches selectString.
            holder.svExchangeRateItem.leftIv.visibility = View.GONE
            holder.svExchangeRateItem.rightIv.visibility = View.GONE
            holder.svExchangeRateItem.leftTv.text = s
            holder.svExchangeRateItem.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        payeeListener.onEditItem(position)
                    } catch (e: Exception) {

                    }

                }
            })

            if (dataList.indexOf(selectString) == position) {
                holder.svExchangeRateItem.rightIv.visibility = View.VISIBLE
                holder.svExchangeRateItem.rightIv.setImageDrawable(
                    mContext.resources
                        .getDrawable(R.drawable.cell_right_select2x)
                )
            }
        } else {
            val s = dataList[position]
            holder.payeeNameTv.text = s

            // The "Unknown" entry gets no edit or delete icons and no row click.
            if (s == "Unknown") {
                holder.payeeEditIv.visibility = View.GONE
                holder.payeeDeleteIv.visibility = View.GONE
                // The listener is cleared because a reused holder may still hold a click listener
                // from an editable row.
                holder.itemView.setOnClickListener(null)
            } else {
                holder.payeeEditIv.visibility = View.VISIBLE
                holder.payeeDeleteIv.visibility = View.VISIBLE
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (payeeListener != null) {
                            payeeListener.onEditItem(position)
                        }
                    }
                })

                holder.payeeDeleteIv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (payeeListener != null) {
                            payeeListener.onDeleteItem(position)
                        }
                    }

                })
            }
        }
    }

    fun setSelect(s: String) {
        selectString = s
        notifyDataSetChanged()
    }

    fun addListener(listen: ICurrencyListener) {
        listener = listen
    }

    fun addPayeeListener(listen: PayeeListener) {
        payeeListener = listen
    }

    /**
     * Acts only for type 1. Select-all adds each missing rate once, with no duplicates. Otherwise
     * the selection is cleared. It does not call onSelectItem, so callers must read
     * selectRateList.size themselves.
     */
    fun setExchangeRateSelect(isSelectAll: Boolean) {
        if (type == 1) {
            if (isSelectAll) {
                for (r in rateList) {
                    if (!selectRateList.contains(r)) {
                        selectRateList.add(r)
                    }
                }
            } else {
                selectRateList.clear()
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Holds the views of one row layout. Which lateinit fields are set depends on the type, so
     * reading a field that belongs to another type throws.
     */
    class CurrencyHolder : RecyclerView.ViewHolder {
        var view: View
        var type = 0

        lateinit var currency1Tv: TextView
        lateinit var currency2Tv: TextView
        lateinit var cellIv: ImageView

        lateinit var svExchangeRateItem: SetItemView
        lateinit var payeeSp: View

        lateinit var payeeNameTv: TextView
        lateinit var payeeEditIv: ImageView
        lateinit var payeeDeleteIv: ImageView

        constructor(view: View, type: Int) : super(view) {
            this.view = view
            this.type = type

            // Type 2 uses the same view ids as type 1 because both inflate item_exchangerate.
            // Types other than 0 to 3 get the payee layout, but no view fields are set for them.
            if (type == 0) {
                currency1Tv = view.findViewById(R.id.currency1_tv)
                currency2Tv = view.findViewById(R.id.currency2_tv)
                cellIv = view.findViewById(R.id.cell_iv)
            } else if (type == 1 || type == 2) {
                svExchangeRateItem = view.findViewById(R.id.sv_set_exchangerate_item)
                payeeSp = view.findViewById(R.id.sp_set_exchangerate_item)
            } else if (type == 3) {
                payeeNameTv = view.findViewById(R.id.tv_payee_name)
                payeeEditIv = view.findViewById(R.id.iv_payee_edit)
                payeeDeleteIv = view.findViewById(R.id.iv_payee_delete)
            }


        }
    }
}

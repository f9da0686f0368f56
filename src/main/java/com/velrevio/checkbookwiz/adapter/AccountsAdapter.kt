/*
 * Shows a list of accounts and interleaved native ad slots in a RecyclerView, with each row's
 * balance, card number, bank icon and status. The caller supplies the rows, a mode in type, and
 * two parallel lists (icon bitmaps and their names) used to pick each row's icon. Rows whose
 * adFlag is set become ad containers; all other rows are account cards. Taps on a card or its
 * edit, delete and sort controls are reported through AccountsListener with the account's Z_PK,
 * its position and a button code. setSelect and setEdit change shared state and then redraw every
 * row.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.toCardNum
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.adutil.NativeAdUtils

class AccountsAdapter(
    var context: Context, var dataList: ArrayList<ZCB_ACCOUNT>, var type: Int,
    var imgArrayList: ArrayList<Bitmap>, var bpNameList: ArrayList<String>
) : RecyclerView.Adapter<AccountsAdapter.AccountsViewHolder>() {
    /**
     * Only one listener is held; addListener replaces any earlier one, and clicks are ignored
     * while it is null.
     */
    private var accountListener: AccountsListener? = null
    var editFlag = false
    /**
     * Holds every ad loader created during binding; its size caps how many ads this adapter ever
     * requests.
     */
    var nativeAdUtilsList = ArrayList<NativeAdUtils>()
    /**
     * Z_PK of the highlighted account; the default 0 highlights only an account whose key is 0.
     */
    var selectZpk = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountsViewHolder {
        // Both type values inflate the same item_accounts layout.
        return if (type == 0) {
            AccountsViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_accounts, parent, false)
            )
        } else {
            AccountsViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_accounts, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Ad rows report view type 1 and account rows report 0.
        return if (dataList[position].adFlag) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: AccountsViewHolder, position: Int) {
        val accountInfo = dataList[position]
        if (dataList[position].adFlag) {
            // The row is switched to its ad form only when the account layout is still showing, so
            // rebinding an ad row leaves its state alone.
            if (holder.itemLLayout.visibility != View.GONE) {
                holder.itemLLayout.visibility = View.GONE
                holder.adFLayout.visibility = View.VISIBLE
                // The whole row stays hidden until the ad loader's callback reports whether an ad
                // loaded.
                SystemUtil.setVisibility(false, holder.itemView)
            }
            // New loaders are created only while fewer than five exist, so ad rows bound after
            // that get no ad request.
            if (nativeAdUtilsList.size < 5) {
                val nativeAdUtils = NativeAdUtils(context, holder.adFLayout, context.resources.getDimension(R.dimen.dp_145))
                nativeAdUtils.getAdLoader(true)
                nativeAdUtils.setListener(object : NativeAdUtils.LoadListener {
                    override fun sucessAble(succAble: Boolean) {
                        SystemUtil.setVisibility(succAble, holder.itemView)
                    }
                })
                nativeAdUtilsList.add(nativeAdUtils)
            }
        } else {
            if (selectZpk == dataList[position].Z_PK) {
                holder.selectLLayout.background = context.getDrawable(R.drawable.shape_account_select)
            } else {
                holder.selectLLayout.background = null
            }
            holder.nameTv.text = accountInfo.ZNAME
            // The absolute value is formatted so the minus sign can be placed before the currency
            // symbol rather than after it.
            var absBalanceText = toNumSize(Math.abs(accountInfo.allBalance).toString(), 2)
            if (accountInfo.allBalance < 0) {
                // The currency text is split on "--" and its third segment is used as the symbol;
                // for a value of the form a--b--c and a balance of -12.5, the text is "-" + c
                // followed by the formatted 12.5.
                holder.amountTv.text =
                    "-" + dataList[position].ZCURRENCY!!.split("--")[2] + absBalanceText
            } else {
                holder.amountTv.text =
                    dataList[position].ZCURRENCY!!.split("--")[2] + absBalanceText
            }

            if (accountInfo.ZACCOUNTNUM != null) {
                holder.amountNumTv.text =
                    toCardNum(accountInfo.ZACCOUNTNUM!!)
            } else {
                holder.amountNumTv.text = ""
            }
            if (accountInfo.ZICON != null) {
                // bpNameList and imgArrayList are parallel, so the name's index selects the
                // bitmap; an unknown name falls back to the first bitmap, and a null icon leaves
                // the image unchanged.
                val index = bpNameList.indexOf(accountInfo.ZICON!!)
                if (index != -1) {
                    holder.bankIv.setImageBitmap(imgArrayList[index])
                } else {
                    holder.bankIv.setImageBitmap(imgArrayList[0])
                }
            }
            holder.statsTv.text = accountInfo.ZATTRIBUTE0
            // In mode 1 the edit and delete controls are hidden and no edit, delete or sort
            // listeners are set.
            if (type == 1) {
                holder.editIv.visibility = View.INVISIBLE
                holder.deleteIv.visibility = View.INVISIBLE
            } else {
                // Edit mode shows the sort handle in place of the delete and edit controls.
                if (editFlag) {
                    holder.sortIv.visibility = View.VISIBLE
                    holder.deleteIv.visibility = View.GONE
                    holder.editIv.visibility = View.INVISIBLE
                } else {
                    holder.sortIv.visibility = View.GONE
                    holder.editIv.visibility = View.VISIBLE
                    holder.deleteIv.visibility = View.VISIBLE
                }
                // Button codes sent to the listener are 1 for edit, 2 for delete, 3 for sort and 0
                // for a tap on the row itself; each listener uses the position captured at bind
                // time.
                holder.editIv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (null != accountListener) {
                            accountListener!!.selectItem(
                                dataList[position].Z_PK,
                                position,
                                1
                            )
                        }
                    }
                })
                holder.deleteIv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (null != accountListener) {
                            accountListener!!.selectItem(
                                dataList[position].Z_PK,
                                position,
                                2
                            )
                        }
                    }
                })
                holder.sortIv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (null != accountListener) {
                            accountListener!!.selectItem(
                                dataList[position].Z_PK,
                                position,
                                3
                            )
                        }
                    }
                })
            }
            //intemview点击事件
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // In mode 1 a tap also moves the highlight to this account before the listener
                    // is told.
                    if (type == 1) {
                        setSelect(dataList[position].Z_PK)
                    }
                    if (null != accountListener) {
                        accountListener!!.selectItem(
                            dataList[position].Z_PK,
                            position,
                            0
                        )
                    }
                }
            })

        }
    }

    /**
     * Stores the key, redraws all rows so only the matching row keeps the select background, and
     * returns the list index of the first account with that key, or 0 when none matches.
     */
    fun setSelect(num: Int): Int {
        selectZpk = num
        notifyDataSetChanged()
        var list = dataList.filter {
            it.Z_PK == num
        }
        if (list.size > 0) {
            return dataList.indexOf(list.get(0))
        } else {
            return 0
        }
    }

    /**
     * Looks up every child view once per holder; the same holder serves both account rows and ad
     * rows.
     */
    class AccountsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTv = itemView.findViewById<TextView>(R.id.tv_accountitem_name)
        var amountTv = itemView.findViewById<TextView>(R.id.tv_accountitem_amount)
        var amountNumTv = itemView.findViewById<TextView>(R.id.tv_accountitem_amountnum)
        var bankIv = itemView.findViewById<ImageView>(R.id.iv_accountitem_bank)
        var editIv = itemView.findViewById<ImageView>(R.id.iv_account_edit)
        var deleteIv = itemView.findViewById<ImageView>(R.id.iv_account_delete)
        var sortIv = itemView.findViewById<LinearLayout>(R.id.llayout_account_sort)
        var statsTv = itemView.findViewById<TextView>(R.id.tv_accountitem_stats)
        var itemLLayout = itemView.findViewById<LinearLayout>(R.id.llayout_account_item)
        var adFLayout = itemView.findViewById<FrameLayout>(R.id.flayout_account_item_ad)
        var selectLLayout = itemView.findViewById<LinearLayout>(R.id.llayout_account_selectitem)
    }

    interface AccountsListener {
        fun selectItem(zpk: Int, position: Int, btnType: Int)
    }

    fun addListener(typeListener: AccountsListener) {
        accountListener = typeListener
    }

    /**
     * Redraws all rows because onBindViewHolder reads editFlag to choose which controls are
     * visible.
     */
    fun setEdit(editAble: Boolean) {
        editFlag = editAble
        notifyDataSetChanged()
    }
}

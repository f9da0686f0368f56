/*
 * Lists the user's accounts with their total and cleared balances, in one of two modes set by the
 * "activityType" extra: managing accounts, or picking one for the transaction screen. In picking
 * mode, the chosen key goes back to the caller with result code 1003. AccountViewModel LiveData
 * fills zcbAccountList and the two balance labels, and updateRecyclerView then refreshes
 * AccountsAdapter. The adapter holds the same list and icon list instances, so they are only ever
 * changed in place. initRecyclerView uses accountViewModel and cameraUtils, so initData has to run
 * before initView.
 */
package com.velrevio.checkbookwiz.ui.activity.accounts

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.AccountsAdapter
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.utils.fileutil.CameraUtils
import com.velrevio.checkbookwiz.viewmodel.AccountViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

import java.io.File
import java.util.Collections

class AccountsActivity : CheckBookBaseActivity() {
    var activityType = 0    // 0 账户账户列表使用，1 账目页面选择账号使用
    /**
     * Shared by reference with the adapter; the observer clears and refills it rather than
     * replacing it, so the adapter keeps seeing current rows.
     */
    var zcbAccountList = ArrayList<ZCB_ACCOUNT>()
    lateinit var accountViewModel: AccountViewModel
    /**
     * Default symbol only; initData replaces it with the setting from the view model before any
     * balance is formatted.
     */
    var moneyUnit = "$"
    var editFlag = false        // 是否点击编辑状态
    lateinit var adapter: AccountsAdapter
    /**
     * Set before opening a screen that can change accounts; onResume then reloads once and clears
     * it.
     */
    var updateFlag = false
    /**
     * Account key passed in by the caller; 0 means none is preselected, so updateRecyclerView
     * skips the highlight and scroll.
     */
    var selectZpk = 0
    lateinit var cameraUtils : CameraUtils

    /**
     * Parallel to bpNameList: bitmap i belongs to name i. Built-in bank images come first, then
     * user icons.
     */
    var bpList = ArrayList<Bitmap>()
    var bpNameList = ArrayList<String>()

    override fun initLayout(): Int {
        return R.layout.activity_accounts
    }

    override fun initData() {
        initBankIcon()

        // With no extras, both keep 0: account list mode and no preselected account.
        intent.extras?.let{
            activityType = it.getInt("activityType",0)
            selectZpk = it.getInt("zpk",0)
         }
        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        moneyUnit = accountViewModel.settingMoneyUnit

        // Each emission replaces the list contents; an empty list shows the hint text, which tells
        // the user to add an account with the button.
        accountViewModel.accountsData.observe(this, Observer {
            zcbAccountList.clear()
            zcbAccountList.addAll(it)
            if (zcbAccountList.size>0){
                findViewById<TextView>(R.id.tv_accounts_nodata).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_accounts_nodata).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_accounts_nodata).setText(
                    this.getString(R.string.NoAccount)+"\n"+this.getString(R.string.addonewiththebutton)
                )
            }
           updateRecyclerView()
        })

        // Element 0 is the total balance and element 1 the cleared balance, both converted to
        // Double and formatted with moneyUnit; at least two elements are required.
        accountViewModel.accountsTotalData.observe(this, Observer{
           findViewById<TextView>(R.id.tv_acount_totalbalance).setText(it[0].toDouble().getMoneyNumSize(moneyUnit))
           findViewById<TextView>(R.id.tv_acount_cleardbalance).setText(it[1].toDouble().getMoneyNumSize(moneyUnit))
        })
        // Custom account icons are read as files from this images folder.
        cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.checkbookwiz/databases/images"))
    }

    override fun initView() {
        initTitle()
        initAdUtils(findViewById(R.id.flayout_ad))
        initRecyclerView()
        setOnClick()
        initCustomDialog()

        if (activityType == 1){ // 账目页面跳转不显示 账户总金额
            findViewById<ConstraintLayout>(R.id.clayout_account_total).visibility = View.GONE
        }
    }

    private fun initTitle(){
        // The edit icon is set in both modes; picking mode then hides it.
        findViewById<ImageView>(R.id.titleright_iv).setImageDrawable(this.getDrawable(R.drawable.nav_btn_edit2x))

        if (activityType == 0) {
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText(this.getString(R.string.Accounts))
            findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(this.getDrawable(R.drawable.nav_btn_home2x))
        }else{  // 1 表示从账目页面选择账号
            findViewById<ImageView>(R.id.titleright_iv).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText(this.getString(R.string.SelectAccount))
            findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
            findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(this.getDrawable(R.drawable.btn_arrow_left2x))
            findViewById<TextView>(R.id.titleleft_tv).setText(this.getString(R.string.Back))
        }

        findViewById<ImageView>(R.id.titleright1_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.titleright1_iv).setImageDrawable(this.getDrawable(R.drawable.nav_btn_add2x))

        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            this@AccountsActivity.finish()
        }

        // Toggles edit mode. The icon switches between edit and done, and long-press dragging is
        // enabled only while editing. The list then reloads with the new editFlag.
        findViewById<ImageView>(R.id.titleright_iv).setOnClickListener {
            if (editFlag){
                findViewById<ImageView>(R.id.titleright_iv).setImageDrawable(this.getDrawable(R.drawable.nav_btn_edit2x))
                findViewById<SwipeRecyclerView>(R.id.srv_accounts).isLongPressDragEnabled = false
            }else{
                findViewById<ImageView>(R.id.titleright_iv).setImageDrawable(this.getDrawable(R.drawable.nav_btn_done2x))
                findViewById<SwipeRecyclerView>(R.id.srv_accounts).isLongPressDragEnabled = true
            }
            editFlag = !editFlag
            accountViewModel.queryAccountsData(editFlag)
        }

        // Opens the add-account screen; updateFlag makes onResume reload the list when the user
        // comes back.
        findViewById<ImageView>(R.id.titleright1_iv).setOnClickListener {
            updateFlag = true
            val bundle = Bundle()
            bundle.putBoolean("editFlag", false)     // 新增
            this@AccountsActivity.startActivityIntent(AddAccountActivity::class.java, bundle)
            this@AccountsActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
        }
    }

    fun initRecyclerView(){
        // Icons are built before the adapter is created, so the adapter starts with the full icon
        // and name lists.
        initBpList()
        adapter = AccountsAdapter(this@AccountsActivity, zcbAccountList,activityType,bpList,bpNameList)
        adapter.addListener(object : AccountsAdapter.AccountsListener{
            // btnType picks the action: 0 for a row tap, 1 for edit, 2 for delete.
            override fun selectItem(zpk: Int, position: Int, btnType: Int) {
                when (btnType){
                    0-> {        // 判断activityType 跳转不同的页面
                        if (activityType == 1){     // 账目界面调用
                            val intent = Intent()
                            intent.putExtra("zpk", zpk)
                            // The caller reads result code 1003 and the "zpk" extra to learn which
                            // account was picked.
                            this@AccountsActivity.setResult(1003, intent)
                            this@AccountsActivity.finish()
                        }else{  // 账户列表界面
                            updateFlag = true
                            val bundle = Bundle()
                            bundle.putInt("zpk", zpk)
                            this@AccountsActivity.startActivityIntent(AccountTransactionActivity::class.java, bundle)
                        }
                    }
                    1-> {    // 修改
                        updateFlag = true
                        val bundle = Bundle()
                        bundle.putBoolean("editFlag", true)     // 修改
                        bundle.putInt("zpk", zpk)
                        this@AccountsActivity.startActivityIntent(AddAccountActivity::class.java, bundle)
                    }
                    2-> {    // 删除
                        customDialog.titleTv.visibility = View.GONE
                        val content = this@AccountsActivity.getString(R.string.DeletethisaccountwillalsodeletealltransactionsunderthisaccountAreyousuretoproceed)
                        val rightTxt = this@AccountsActivity.getString(R.string.Delete)
                        val leftTxt = this@AccountsActivity.getString(R.string.Cancel)
                        this@AccountsActivity.showCustomDialog("", content, rightTxt, leftTxt)
                        // The listener is replaced each time the dialog opens, so it deletes the
                        // zpk of the row tapped most recently.
                        customDialog.leftTv.setOnClickListener {
                            accountViewModel.deleteAccount(zpk)     // 删除该条目
                            // deleteAccount reloads in list mode; reload in the mode shown, so no ad
                            // rows join the list being edited.
                            accountViewModel.queryAccountsData(editFlag)
                            customDialog.disMiss()
                        }
                    }
                }
            }
        })

        findViewById<SwipeRecyclerView>(R.id.srv_accounts).run {
            layoutManager = LinearLayoutManager(this@AccountsActivity)
            adapter = this@AccountsActivity.adapter
        }

        // Drag reordering swaps the two rows' ZSORTINDEX values and then the rows themselves. For
        // example, moving position 2 (index 5) onto position 3 (index 7) leaves position 2 with
        // index 5 and position 3 with index 7, but with the rows exchanged.
        findViewById<SwipeRecyclerView>(R.id.srv_accounts).setOnItemMoveListener(object : OnItemMoveListener{
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
                LogShow("数据"+zcbAccountList.size)
                val fromPosition = srcHolder!!.getAdapterPosition()
                val toPosition = target!!.getAdapterPosition()
                var fromIndex = zcbAccountList.get(fromPosition).ZSORTINDEX
                var toIndex = zcbAccountList.get(toPosition).ZSORTINDEX
                zcbAccountList.get(fromPosition).ZSORTINDEX = toIndex
                zcbAccountList.get(toPosition).ZSORTINDEX = fromIndex

                Collections.swap(zcbAccountList, fromPosition, toPosition)
                // Both moved rows are saved, so the stored sort order matches what is on screen.
                accountViewModel.updateAccount(zcbAccountList[fromPosition])
                accountViewModel.updateAccount(zcbAccountList[toPosition])
                // Only the moved pair is animated; a full notify would cancel the drag in
                // progress.
                this@AccountsActivity.adapter.notifyItemMoved(fromPosition, toPosition)
                for (item in zcbAccountList){
                    LogShow("数据"+item.ZNAME+"|||"+item.ZSORTINDEX)
                }

               return true
            }

            override fun onItemDismiss(src: RecyclerView.ViewHolder?) {

            }
        })

        // Picking mode always loads with true, the same argument edit mode uses.
        if (activityType == 1){
            accountViewModel.queryAccountsData(true)
        }else{
            accountViewModel.queryAccountsData()
        }
    }

    override fun initCustomDialog() {
        super.initCustomDialog()
        // Colours the two dialog buttons for this screen after the base class builds the dialog.
        customDialog.leftTv.setTextColor(this@AccountsActivity.resources.getColor(R.color.accountCardOffColor))
        customDialog.rightTv.setTextColor(this@AccountsActivity.resources.getColor(R.color.accountCardCountColor))
    }

    fun setOnClick(){

    }

    /**
     * Refreshes all rows. List mode then passes the edit state to the adapter, and picking mode
     * with a preselected key asks the adapter for that account's position and scrolls to it.
     */
    fun updateRecyclerView(){
        adapter.notifyDataSetChanged()
        if (activityType == 0){
            adapter.setEdit(editFlag)
        }
        if (activityType == 1 && selectZpk != 0){
           val selectPosition: Int = adapter.setSelect(selectZpk)

            findViewById<SwipeRecyclerView>(R.id.srv_accounts).smoothScrollToPosition(selectPosition)
        }
    }

    override fun onResume() {
        super.onResume()
        // The icons are rebuilt first, since the returning screen may have added a custom icon.
        // Picking mode keeps loading with true, and list mode keeps its current edit state.
        if (updateFlag){
            initBpList()
            if(activityType == 1){
                accountViewModel.queryAccountsData(true)
            }else{
                accountViewModel.queryAccountsData(editFlag)
            }
            updateFlag = false
        }

    }

    /**
     * Rebuilds both lists in place for the adapter. Each built-in image resource is cast to
     * BitmapDrawable, so it must be a bitmap resource.
     */
    private fun initBpList(){
        bpList.clear()
        bpNameList.clear()
        bpNameList.addAll(this.bankImgNameList)

        for (item in this.bankImgArrayList){
            val drawable = this.getDrawable(item) as BitmapDrawable
            bpList.add(drawable.bitmap)
        }
        // Each custom icon is loaded from the file named after ZICONNAME plus ".p". A null
        // ZICONNAME makes the !! throw a NullPointerException.
        for (item in accountViewModel.getZcbAccounticons()){
            bpList.add(cameraUtils.getBitMap(item.ZICONNAME+".p"))
            bpNameList.add(item.ZICONNAME!!)
        }
    }
}

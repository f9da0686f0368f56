/*
 * Shows a form for creating a new account or editing an existing one, with fields for name,
 * number, currency, opening balance and sign, opening date, icon, stats switch and note. initData
 * reads the edit flag and subscribes to the view model, and initView builds the widgets; in edit
 * mode it then queries the account, and that account's arrival fills the form through
 * initAccountView. The icon picker keeps bpList and bankImgNameList aligned by index and regroups
 * bpList into chunks of four (bitmapList) for the horizontal grid, with a row of page dots kept in
 * step. Other screens return the note and currency through onActivityResult, and saveData checks
 * the name, converts the form back into zcbAccount and inserts or updates it.
 */
package com.velrevio.checkbookwiz.ui.activity.accounts

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.AccountBankAdapter
import com.velrevio.checkbookwiz.adapter.SelectIndexAdapter
import com.velrevio.checkbookwiz.base.PositionClickListener
import com.velrevio.checkbookwiz.base.getNumberStr
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.toDoubleOrInt
import com.velrevio.checkbookwiz.base.toTestTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.customview.CalculatorView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNTICON
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.ui.activity.setting.HomeCurrencyActivity
import com.velrevio.checkbookwiz.ui.activity.setting.categories.NoteActivity
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.utils.customview.DialogUtils
import com.velrevio.checkbookwiz.utils.customview.EdittextMoneyUnits
import com.velrevio.checkbookwiz.utils.customview.EdittextUtils
import com.velrevio.checkbookwiz.utils.fileutil.CameraUtils
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil
import com.velrevio.checkbookwiz.viewmodel.AccountViewModel

import kotlinx.android.synthetic.main.activity_addaccount.*
import kotlinx.android.synthetic.main.popupwindow_calculator.view.*

import java.io.File

class AddAccountActivity : CheckBookBaseActivity() {
    /**
     * True when an existing account is being edited, read from the "editFlag" extra; it switches
     * the title, the form filling, the sort index assignment and the closing animation.
     */
    var editFlag = false
    lateinit var zcbSetting: ZCB_SETTING
    lateinit var accountViewModel: AccountViewModel
    /**
     * Opening date in Java milliseconds, defaulting to the moment the activity object was created;
     * it is converted with javaToIosTime only when saving.
     */
    var startTime = System.currentTimeMillis()
    lateinit var calculatorView: CalculatorView
    lateinit var calculatorUpWindowView: View
    lateinit var calculatorUpWindow: PopupWindow
    var plusFlag = true//是否是正数
    /**
     * Record being built or edited. In edit mode the accountData observer replaces it with the
     * loaded account, so any field set before that arrives is lost.
     */
    var zcbAccount = ZCB_ACCOUNT()
    lateinit var edittextMoneyUnits: EdittextMoneyUnits
    /**
     * Snapshot of all accounts from accountsData, used by saveData to reject a duplicate name.
     */
    var zcbAccountList = arrayListOf<ZCB_ACCOUNT>()
    /**
     * Currency symbol, taken from the third "--" part of the currency string, e.g. "￥" from
     * defaultCurrency; it is stripped when parsing the balance text and prepended when formatting
     * it.
     */
    var moneyUnit = "$"
    /**
     * The string has the form "code--name--symbol"; every reader splits it on "--" and uses
     * indexes 0 to 2, so a value with fewer parts would throw.
     */
    var defaultCurrency = "CNY--Chinese Yuan Renminbi--￥"//默认货币
    lateinit var currencyArray: Array<String>
    lateinit var addPhotoDialog: DialogUtils.AddPhotoDialog
    lateinit var cameraUtils: CameraUtils
    lateinit var accountBankAdapter: AccountBankAdapter
    lateinit var selectIndexAdapter: SelectIndexAdapter
    /**
     * bpList regrouped into consecutive chunks of at most four bitmaps; this is the list the grid
     * adapter displays, and it must be rebuilt whenever bpList changes.
     */
    var bitmapList: ArrayList<ArrayList<Bitmap>> = arrayListOf()
    /**
     * Flat list of icon bitmaps whose index matches bankImgNameList; the last entry is always the
     * add-photo cell.
     */
    var bpList = arrayListOf<Bitmap>()

    override fun initData() {
        currencyArray = resources.getStringArray(R.array.currencyArray)
        initBankIcon()
        // editFlag is read before the observers are registered, because the accountsData observer
        // below checks it to decide whether to assign a sort index.
        intent.extras?.run {
            editFlag = getBoolean("editFlag")
        }
        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        zcbSetting = accountViewModel.getZsetting()
        // Fires when queryAccountData delivers the edited account; initAccountView then copies it
        // into the form.
        accountViewModel.accountData.observe(this, Observer {
            zcbAccount = it
            initAccountView()
        })
        moneyUnit = accountViewModel.settingMoneyUnit
        // For a new account, sort index = highest existing ZSORTINDEX + 1, e.g. existing 1, 4, 2
        // gives 5; with no accounts it is 1. Editing keeps the stored index.
        accountViewModel.accountsData.observe(this, Observer {
            var sort = 0
            if (!editFlag) {
                if (it.size > 0) {
                    // Throws if the account with the highest sort index has a null ZSORTINDEX,
                    // because of the !! below.
                    val sortBy = it.maxBy { zcb -> zcb.ZSORTINDEX }
                    sort = sortBy.ZSORTINDEX!!
                }
                zcbAccount.ZSORTINDEX = sort + 1
            }
            zcbAccountList.clear()
            zcbAccountList.addAll(it)
        })
    }

    /**
     * Relies on initData having already set accountViewModel and zcbSetting, since the icon grid
     * and the form filling both read them.
     */
    override fun initView() {

        setSoftInput(llayout_account_root)
        initTitle()
        setOnclick()
        initDateLoopView()
        initPopupWindow()
        initPhotoDialog()
        initCustomDialog()
        initBankIconViewpager()
        // Must be created before initAccountView, which calls setMoneyTextWacther on it; in add
        // mode that call happens a few lines below.
        edittextMoneyUnits = EdittextMoneyUnits(et_account_startbalance)
        if (editFlag) {
            // A missing or zero "zpk" extra skips the query, leaving the edit form empty apart
            // from its defaults.
            val zpk = intent.extras!!.getInt("zpk", 0)
            if (zpk != 0) {
                accountViewModel.queryAccountData(zpk!!)
            }
        } else {
            if (!editFlag) {
                sb_account_stats.isChecked = true
                initAccountView()
            }
        }
        // Loads the full account list for the duplicate-name check and, in add mode, for the sort
        // index.
        accountViewModel.queryAccountsData(true)
        val array = arrayListOf<EditText>(
            et_account_name,
            et_account_num,
            et_account_startbalance
        )
        // Hands the three text fields to the base activity's editTextList.
        editTextList = array

        // Applied to the account number field; saveData strips spaces from it before storing.
        EdittextUtils.setCardEdit(et_account_num)
    }

    private fun initTitle() {
        if (editFlag) {
            titletoolbar_tv.text = getString(R.string.EditAccount)
        } else {
            titletoolbar_tv.text = getString(R.string.AddAccount)
        }
        titleleft_tv.text = getString(R.string.Cancel)
        titleright_tv.text = getString(R.string.Save)
        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.visibility = View.GONE
        titleright_iv.visibility = View.GONE
        titleleft_llayout.setOnClickListener {
            finish()
        }

        titleright_llayout.setOnClickListener {
            saveData()
        }
    }


    fun setOnclick() {
        // Opens the currency list at the current currency's position in currencyArray; its choice
        // returns under request code 1003. If the currency is not in the array, indexOf passes -1.
        sv_account_currency.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("activityType", 1)
            bundle.putInt("index", currencyArray.indexOf(defaultCurrency))
            startActivityResult(HomeCurrencyActivity::class.java, 1003, bundle)
            rightIn()
        }
        tv_account_plus.setOnClickListener {
            setBalancePlus(0)
        }
        tv_account_minus.setOnClickListener {
            setBalancePlus(1)
        }
        // Only acts when the calculator is closed. It hides the keyboard, date wheel and icon
        // panel, then seeds the calculator with the current balance parsed without its currency
        // symbol.
        iv_account_calcultor.setOnClickListener {
            if (!calculatorUpWindow.isShowing) {
                KeyboardUtil.hideInput(et_account_name, this@AddAccountActivity)
                if (llayout_account_date.visibility == View.VISIBLE) {
                    llayout_account_date.visibility = View.GONE
                }
                clayout_account_bank.visibility = View.GONE
                val getNumberStr = getNumberStr(
                    et_account_startbalance.text.toString(),
                    moneyUnit
                ).toString()

                calculatorView.initNum(0.toString())
                calculatorView.initNum(getNumberStr)
                // The popup and the bottom spacer appear 200 ms later, after the keyboard has been
                // asked to hide; the popup's dismiss listener hides the spacer again.
                mHandler.postDelayed(Runnable {
                    showUpWindow(
                        calculatorUpWindow,
                        llayout_account_note
                    )
                    sp_transaction_bottom1.visibility = View.VISIBLE
                }, 200)
            }
        }
        // Closes the keyboard, calculator and date wheel, then shows the icon panel after 200 ms
        // and scrolls to the current icon. Chunk index = icon index / 4, and dot index = chunk /
        // 3, e.g. icon 29 gives chunk 7 and dot 2.
        llayout_account_icon.setOnClickListener {
            if (SystemUtil.isSoftShowing(this@AddAccountActivity)) {
                KeyboardUtil.hideInput(et_account_name, this@AddAccountActivity)
            }
            if (calculatorUpWindow.isShowing) {
                calculatorUpWindow.dismiss()
            }
            llayout_account_date.visibility = View.GONE
            mHandler.postDelayed(Runnable {
                clayout_account_bank.visibility = View.VISIBLE
            }, 200)

            zcbAccount.ZICON?.run {
                val indexOf = bankImgNameList.indexOf(this)
                if (indexOf != -1) {
                    rv_account_icon.scrollToPosition(indexOf / 4)
                    selectIndexAdapter.setSelect(indexOf / 4 / 3)
                }
            }
        }
        // The wheel is positioned at startTime only when it was hidden, so reopening it while it
        // is visible does not reset the user's scrolling.
        llayout_account_opendate.setOnClickListener {
            KeyboardUtil.hideInput(et_account_name, this@AddAccountActivity)
            if (calculatorUpWindow.isShowing) {
                calculatorUpWindow.dismiss()
            }
            clayout_account_bank.visibility = View.GONE
            mHandler.postDelayed(Runnable {
                if (llayout_account_date.visibility == View.GONE) {
                    dlpv_account_time.initLoopViewPosition(startTime)
                    LogShow(this, "时间" + startTime.toTestTime())
                    llayout_account_date.visibility = View.VISIBLE
                }
            }, 200)
        }
        // Sends the current note to the note editor; the edited text comes back under request code
        // 1002.
        llayout_account_note.setOnClickListener {
            val bundle = Bundle().apply {
                putString("Note", zcbAccount.ZNOTE)
            }
            startActivityResult(
                NoteActivity::class.java,
                1002, bundle
            )
            rightIn()
        }
        tv_account_loop.setOnClickListener {
            llayout_account_date.visibility = View.GONE
        }
        iv_account_done.setOnClickListener {
            clayout_account_bank.visibility = View.GONE
        }
    }

    /**
     * type 0 selects positive and any other value selects negative. The selected button is
     * disabled, so tapping the already selected side changes nothing, and only plusFlag records
     * the sign.
     */
    private fun setBalancePlus(type: Int) {
        if (type == 0) {
            if (tv_account_plus.isEnabled) {
                tv_account_minus.isEnabled = true
                tv_account_plus.isEnabled = false
                plusFlag = true
                tv_account_plus.setTextColor(resources.getColor(R.color.colorWhite))
                tv_account_minus.setTextColor(resources.getColor(R.color.titleColor))
            }

        } else {
            if (tv_account_minus.isEnabled) {
                tv_account_minus.isEnabled = false
                tv_account_plus.isEnabled = true
                plusFlag = false
                tv_account_minus.setTextColor(resources.getColor(R.color.colorWhite))
                tv_account_plus.setTextColor(resources.getColor(R.color.titleColor))
            }
        }
    }

    /**
     * 初始化时间控件
     */
    fun initDateLoopView() {
        // Every wheel change updates both startTime and the displayed date, so the two stay in
        // step.
        dlpv_account_time.initLoopView(SystemUtil.getSystemLanguageLocale(), "年")
        dlpv_account_time.setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                startTime = dateTime
                tv_account_opendate.text = dateTime.toYearDay(this@AddAccountActivity)
            }
        })
    }

    private fun initPopupWindow() {
        calculatorUpWindowView =
            LayoutInflater.from(this).inflate(R.layout.popupwindow_calculator, null)
        // Full-width popup with its height fitted to the calculator layout.
        calculatorUpWindow = PopupWindow(
            calculatorUpWindowView,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        calculatorUpWindowView.llayout_calculator_down.setOnClickListener {
            calculatorUpWindow.dismiss()
        }
        calculatorView = calculatorUpWindowView.cv_pop_calculatorview
        calculatorView.addOnResultListener(
            object : CalculatorView.OnResultListener {
                // Turns the calculator result into "sign, symbol, digits", e.g. "-12.5" with "$"
                // becomes "-$12.5", so the minus sits before the symbol.
                override fun onResult(string: String) {
                    val getNumberStr = getNumberStr(string, moneyUnit)
                    val replace = string.replace("-", "")
                    val startBalanceText =
                        if (getNumberStr < 0) "-$moneyUnit$replace" else "$moneyUnit$replace"
                    et_account_startbalance.setText(startBalanceText)
                }
            }
        )
        calculatorUpWindow.setOnDismissListener {
            sp_transaction_bottom1.visibility = View.GONE
        }
    }

    private fun initPhotoDialog() {
        // cameraUtils stores photos under the app's databases/images directory; the same instance
        // later loads, deletes and names the custom icon files.
        cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.checkbookwiz/databases/images"))
        addPhotoDialog = DialogUtils().getAddPhotoDialog(this)
        addPhotoDialog.dialog.setCanceledOnTouchOutside(true)
        // Both choices close the dialog immediately; the photo itself arrives later in
        // onActivityResult through cameraUtils.onResult.
        addPhotoDialog.takePhotoTv.setOnClickListener {
            cameraUtils.takePhoto()
            addPhotoDialog.disMiss()
        }
        addPhotoDialog.selectPhotoTv.setOnClickListener {
            cameraUtils.choosePhoto()
            addPhotoDialog.disMiss()
        }
    }

    override fun initCustomDialog() {
        super.initCustomDialog()
        customDialog.leftTv.setTextColor(resources.getColor(R.color.accountCardCountColor))
        customDialog.rightTv.setTextColor(resources.getColor(R.color.accountCardCountColor))
        // Only the left (cancel) button is wired here. The right button is rebound on each icon
        // long press so that it deletes that particular icon.
        customDialog.leftTv.setOnClickListener {
            customDialog.disMiss()
        }
    }

    private fun initAccountView() {
        if (editFlag) {
            et_account_name.setText(zcbAccount.ZNAME)
            et_account_num.setText(zcbAccount.ZACCOUNTNUM)
            // Precondition: the loaded account must have a currency string with three "--" parts,
            // or the !! or split[2] throws.
            defaultCurrency = zcbAccount.ZCURRENCY!!
            val split = defaultCurrency.split("--")
            moneyUnit = split[2]
            edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
            sv_account_currency.rightTv.text = "${split[0]} - ${split[1]}"
            // The field always shows the magnitude, and a negative balance also selects the minus
            // button, e.g. -250.0 shows "250" with minus active.
            if (zcbAccount.ZSTARTBALANCE!! >= 0) {
                et_account_startbalance.setText(
                    zcbAccount.ZSTARTBALANCE!!.toDoubleOrInt()
                )

            } else {
                et_account_startbalance.setText(
                    Math.abs(zcbAccount.ZSTARTBALANCE!!).toDoubleOrInt()
                )
                setBalancePlus(1)
            }
            // Shows the stored icon and moves the grid and dots to it; an unknown name falls back
            // to the first bitmap. A null ZICON leaves the icon image unchanged.
            zcbAccount.ZICON?.run {
                val indexOf = bankImgNameList.indexOf(this)
                if (indexOf != -1) {
                    iv_account_icon.setImageBitmap(bpList[indexOf])
                    accountBankAdapter.setSelectPosition(indexOf)
                    rv_account_icon.scrollToPosition(indexOf / 4)
                    selectIndexAdapter.setSelect(indexOf / 4 / 3)

                } else {
                    iv_account_icon.setImageBitmap(bpList[0])
                }
            }
            // ZOPENDATE is stored in the other time base and converted back to Java milliseconds,
            // so the date wheel opens on it later.
            startTime = zcbAccount.ZOPENDATE!!.iosToJavaTime()
            tv_account_opendate.text = startTime.toYearDay(this)
            sb_account_stats.isChecked = zcbAccount.ZATTRIBUTE0 == "ON"
            if (!TextUtils.isEmpty(zcbAccount.ZNOTE)) {
                tv_account_note.text = zcbAccount.ZNOTE
            }
        } else {
            //默认货币
            defaultCurrency = zcbSetting.ZHOMECURRENCY!!
            val split = defaultCurrency.split("--")
            moneyUnit = split[2]
            edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
            sv_account_currency.rightTv.text = "${split[0]} - ${split[1]}"
            //默认日期
            tv_account_opendate.text = startTime.toYearDay(this)
        }
    }

    /**
     * bpList order is built-in bank icons, then saved photo icons, then the add bitmap last. Each
     * name appended to bankImgNameList at the same time keeps index i of both lists pointing
     * at the same icon. Only the add cell has no name.
     */
    private fun initBankIconViewpager() {
        bpList.clear()
        for (i in bankImgArrayList) {
            val drawable = getDrawable(i) as BitmapDrawable
            bpList.add(drawable.bitmap)
        }
        for (icon in accountViewModel.getZcbAccounticons()) {
            // Custom icon files carry a ".p" suffix after the stored name; deletion uses the same
            // suffix.
            bpList.add(cameraUtils.getBitMap(icon.ZICONNAME + ".p"))
            bankImgNameList.add((icon.ZICONNAME!!))
        }

        val lastDrawable = getDrawable(R.drawable.account_add2x) as BitmapDrawable
        bpList.add(lastDrawable.bitmap)

        // Three rows that scroll sideways; each grid item is one chunk of four bitmaps.
        val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.HORIZONTAL, false)
        rv_account_icon.layoutManager = gridLayoutManager
        bitmapList.clear()
        var bList: ArrayList<Bitmap> = arrayListOf()
        // Chunking: with 10 bitmaps, items 0-3 and 4-7 are flushed when full and 8-9 are flushed
        // at the last index. With exactly 8, the last full chunk is flushed once and no empty
        // chunk follows.
        for (i in 0 until bpList.size) {
            try {
                var bp = bpList[i]
                if (bList.size < 4) {
                    bList.add(bp)
                }
            } catch (e: Exception) {
                // If reading an entry fails, it is replaced by the icon2x bitmap so the grid keeps
                // its full length and its index alignment.
                val drawableBasel = getDrawable(R.drawable.icon2x) as BitmapDrawable
                bpList[i] = drawableBasel.bitmap
                var bp = bpList[i]
                if (bList.size < 4) {
                    bList.add(bp)
                }
            }

            if (bList.size == 4 || i == bpList.size - 1) {
                bitmapList.add(bList)
                if (i != bpList.size - 1) {
                    bList = arrayListOf()
                    continue
                }
            }
        }

        accountBankAdapter = AccountBankAdapter(this, bitmapList)
        accountBankAdapter.clickListener = (object : PositionClickListener {
            override fun onClick(position: Int) {
                // Indexes below the number of names are real icons and become the account's ZICON.
                // The remaining index, the trailing add cell, opens the photo dialog.
                if (position < bankImgNameList.size) {
                    iv_account_icon.setImageBitmap(bpList[position])
                    zcbAccount.ZICON = bankImgNameList[position]
                    accountBankAdapter.setSelectPosition(position)
                } else {
                    SystemUtil.showDialog(
                        addPhotoDialog.dialog,
                        this@AddAccountActivity, 0.9, 0, Gravity.BOTTOM
                    )
                }
            }

            override fun onLongClick(position: Int) {
                // Only custom photo icons, which follow the built-in bank icons, can be deleted.
                if (position >= bankImgArrayList.size && position < bankImgNameList.size) {
                    customDialog.titleTv.visibility = View.GONE
                    showCustomDialog(
                        "",
                        getString(R.string.IfsomeaccountsareusingthisicontheiriconswouldbedefaulttothefirstoneAreyousuretoproceed),
                        getString(R.string.Cancel), getString(R.string.Delete)
                    )
                    customDialog.rightTv.setOnClickListener {
                        // The name at this position is still read after the bitmap is removed, so
                        // it must not be removed until the record, file and current-icon checks
                        // below have used it. Afterwards both lists are one shorter and stay
                        // aligned.
                        bpList.removeAt(position)
                        accountViewModel.deleteZcbAccounticon(bankImgNameList[position])
                        cameraUtils.deletePhoto(bankImgNameList[position] + ".p")
                        var deletedCurrentIcon = false
                        if (bankImgNameList[position] == zcbAccount.ZICON) {
                            deletedCurrentIcon = true
                        }
                        bankImgNameList.removeAt(position)
                        // Deleting changes the chunk count, so bitmapList is rebuilt and the dot
                        // count recomputed as ceil(chunks / 3), e.g. 8 chunks give 3 dots.
                        initAdapterData()
                        accountBankAdapter.notifyDataSetChanged()
                        selectIndexAdapter.setIndexSize(
                            Math.ceil(
                                bitmapList.size.toDouble() / 3
                            ).toInt()
                        )
                        // An account that was using the deleted icon is switched to the first
                        // icon, and the grid and dots jump back to the start.
                        if (deletedCurrentIcon) {
                            accountBankAdapter.setSelectPosition(0)
                            selectIndexAdapter.setSelect(0)
                            rv_account_icon.scrollToPosition(0)
                            iv_account_icon.setImageBitmap(bpList[0])
                            zcbAccount.ZICON = bankImgNameList[0]
                        }
                        customDialog.disMiss()
                    }
                }
            }
        })
        rv_account_icon.adapter = accountBankAdapter
        rv_account_icon.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            // After a fling settles, the first visible grid position divided by 3 selects the
            // matching dot, using the same ceil(chunks / 3) paging as the dot count.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //状态改变时执行
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition =
                        gridLayoutManager.findFirstVisibleItemPosition() / 3
                    selectIndexAdapter.setSelect(firstVisibleItemPosition)
                }
            }
        })
        // Makes the grid snap page by page instead of scrolling freely.
        PagerSnapHelper().attachToRecyclerView(rv_account_icon);
        initIndexIcon(Math.ceil(bitmapList.size.toDouble() / 3).toInt())

    }

    /**
     * size is the number of page dots; each call creates a new SelectIndexAdapter, replacing any
     * earlier one.
     */
    private fun initIndexIcon(size: Int) {
        val indexLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        indexLayoutManager.orientation = RecyclerView.HORIZONTAL
        rv_account_index.layoutManager = indexLayoutManager
        selectIndexAdapter = SelectIndexAdapter(size, this)
        rv_account_index.adapter = selectIndexAdapter
    }

    /**
     * 保存account
     */
    private fun saveData() {
        // A blank or whitespace-only name shows an error and nothing is saved.
        if (et_account_name.text.toString().isNotBlank()) {
            zcbAccount.ZNAME = et_account_name.text.toString()
            // Names are compared after trimming, so "Cash " collides with "Cash". Entries with
            // adFlag set and the record with the same Z_PK (the one being edited) are excluded.
            var zcbAccountWhere = zcbAccountList.filter {
                if (!it.adFlag && it.Z_PK != zcbAccount.Z_PK) {
                    zcbAccount.ZNAME!!.trim() == it.ZNAME!!.trim()
                } else {
                    false
                }
            }
            if (zcbAccountWhere.size > 0) {
                showErrorDialog(getString(R.string.Youhaveaddedthesamenamebeforepleasetrytosetadifferentone))
                return
            }
            // Spaces are removed from the account number before it is stored.
            zcbAccount.ZACCOUNTNUM = et_account_num.text.toString().replace(" ", "")
            zcbAccount.ZCURRENCY = defaultCurrency
            var getNumberStr = getNumberStr(et_account_startbalance.text.toString(), moneyUnit)
            LogShow(this@AddAccountActivity, "数据" + et_account_startbalance.text + "|||" + getNumberStr)
            // The field holds the magnitude and plusFlag holds the sign, e.g. "$100" with minus
            // selected stores -100.0. A zero value skips the negation so that -0.0 is never
            // stored.
            if (plusFlag || getNumberStr == 0.0) {
                zcbAccount.ZSTARTBALANCE = getNumberStr
            } else {
                getNumberStr = -getNumberStr
                zcbAccount.ZSTARTBALANCE = getNumberStr
            }
            zcbAccount.ZOPENDATE = startTime.javaToIosTime()
            // Accounts that never had an icon chosen are saved with "icon_0".
            if (zcbAccount.ZICON == null) {
                zcbAccount.ZICON = "icon_0"
            }
            // The stats switch is stored as the strings "ON" and "OFF"; initAccountView treats
            // only "ON" as checked.
            if (sb_account_stats.isChecked) {
                zcbAccount.ZATTRIBUTE0 = "ON"
            } else {
                zcbAccount.ZATTRIBUTE0 = "OFF"
            }
            zcbAccount.ZNOTE = tv_account_note.text.toString()
            // The screen closes right after the insert or update is handed to the view model.
            if (editFlag) {
                accountViewModel.updateAccount(zcbAccount)
            } else {
                accountViewModel.insertAccount(zcbAccount)
            }
            finish()
        } else {
            showErrorDialog(getString(R.string.Namecannotbeempty))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The note and currency screens both signal success with result code 1002; any other
            // code leaves the form unchanged, and data is required to be non-null when it is 1002.
            1002 -> {
                if (resultCode == 1002) {
                    val bundle = data!!.getStringExtra("Note")
                    zcbAccount.ZNOTE = bundle
                    tv_account_note.text = bundle
                }
            }
            1003 -> {
                if (resultCode == 1002) {
                    // A new currency updates the symbol, the label and the balance field's symbol
                    // handling, but leaves the number already in the field unchanged.
                    defaultCurrency = data!!.getStringExtra("defaultCurrency")!!
                    zcbAccount.ZCURRENCY = defaultCurrency
                    val split = defaultCurrency.split("--")
                    moneyUnit = split[2]
                    sv_account_currency.rightTv.text = "${split[0]} - ${split[1]}"
                    if (et_account_startbalance.text.toString() == moneyUnit) {
                        edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
                    } else {
                        edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
                    }
                }

            }
        }
        // Runs for every result, not only for photo requests; it relies on cameraUtils.onResult to
        // report whether a new photo was captured or picked.
        if (cameraUtils.onResult(requestCode, resultCode, data, null)) {
            bankImgNameList.add(cameraUtils.getPhotoName())
            val zcbAccounticon = ZCB_ACCOUNTICON().apply {
                ZICONNAME = cameraUtils.getPhotoName()
            }
            accountViewModel.insertZcbAccounticon(zcbAccounticon)
            // The new photo is put in place of the add cell and the add cell is appended again, so
            // the cell stays last and the new bitmap's index matches the name appended at the end
            // of bankImgNameList.
            bpList.removeAt(bpList.size - 1)
            bpList.add(cameraUtils.getBitMap())
            val drawable = getDrawable(R.drawable.account_add2x) as BitmapDrawable
            bpList.add(drawable.bitmap)
            initAdapterData()
            accountBankAdapter.notifyDataSetChanged()
            selectIndexAdapter.setIndexSize(
                Math.ceil(
                    bitmapList.size.toDouble() / 3
                ).toInt()
            )
        }
    }

    /**
     * Regroups bpList into chunks of four, as in initBankIconViewpager, but without the fallback
     * bitmap; callers must follow it with notifyDataSetChanged and a new dot count.
     */
    fun initAdapterData() {
        bitmapList.clear()
        var bList = arrayListOf<Bitmap>()
        for (i in 0 until bpList.size) {
            var bp = bpList[i]
            if (bList.size < 4) {
                bList.add(bp)
            }
            if (bList.size == 4 || i == bpList.size - 1) {
                bitmapList.add(bList)
                if (i != bpList.size - 1) {
                    bList = arrayListOf()
                    continue
                }
            }
        }
    }

    /**
     * Forwards permission results to cameraUtils, with an error callback that takes no action.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraUtils.PermissionsResult(requestCode, permissions, grantResults,
            object : CameraUtils.CameraErrorListerer {
                override fun error() {
                }
            })
    }

    /**
     * 键盘显示切换时的监听
     */
    override fun windowChange() {
        super.windowChange()
        // When the keyboard appears, the icon panel, date wheel and calculator are closed, so only
        // one input surface shows at a time.
        if (SystemUtil.isSoftShowing(this@AddAccountActivity)) {
            clayout_account_bank.visibility = View.GONE
            llayout_account_date.visibility = View.GONE
            calculatorUpWindow.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        KeyboardUtil.hideInput(et_account_name, this)
    }

    /**
     * Only the add flow gets the custom closing animation; editing uses the default transition.
     */
    override fun finish() {
        super.finish()
        if (!editFlag) {
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_addaccount
    }
}

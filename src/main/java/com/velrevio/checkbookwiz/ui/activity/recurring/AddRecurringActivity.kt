/*
 * Creates (activityType 3) or edits (activityType 4) a recurring transaction template and stores
 * it through TransactionViewModel. An edit loads the template with queryZCB_RECURRINGData and
 * fills the form from the recurringData observer. Payee, account, category and note come from
 * other screens through onActivityResult, and the view model's LiveData observers copy each chosen
 * key into zcbRecurring. The start date, end date and repeat index are shared by the date popup,
 * the repeat wheel and updateDefaultEndDate. saveData checks transfers, resolves the payee,
 * settles the photo, inserts or updates, then starts RecurringService and finishes.
 */
package com.velrevio.checkbookwiz.ui.activity.recurring

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.getNumberStr
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.setCurrentTime
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.customview.CalculatorView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CURRENCYRATE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.service.RecurringService
import com.velrevio.checkbookwiz.ui.activity.accounts.AccountsActivity
import com.velrevio.checkbookwiz.ui.activity.home.ViewImageActivity
import com.velrevio.checkbookwiz.ui.activity.setting.categories.NoteActivity
import com.velrevio.checkbookwiz.ui.activity.setting.categories.SelectCategoryActivity
import com.velrevio.checkbookwiz.ui.activity.setting.payee.PayeeActivity
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.utils.customview.DialogUtils
import com.velrevio.checkbookwiz.utils.customview.EdittextMoneyUnits
import com.velrevio.checkbookwiz.utils.customview.EdittextUtils
import com.velrevio.checkbookwiz.utils.fileutil.CameraUtils
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil
import com.velrevio.checkbookwiz.viewmodel.TransactionViewModel
import com.weigan.loopview.OnItemSelectedListener

import kotlinx.android.synthetic.main.activity_addentry.*

import java.io.File
import java.util.Calendar

/**
 * Members used here but not declared, such as mHandler, editTextList, customDialog and
 * circleProgressDialog, come from outside this class. The field values below are the defaults for
 * a new expense template.
 */
class AddRecurringActivity : CheckBookBaseActivity() {
    /**
     * Currency symbol for the amount field. It is replaced first by the view model's setting and
     * then by the third '--'-separated field of the selected account's ZCURRENCY.
     */
    var moneyUnit = "$"
    lateinit var recurringViewModel: TransactionViewModel
    lateinit var calculatorView: CalculatorView//计算器视图
    lateinit var calculatorUpWindowView: View//弹出键盘视图
    lateinit var calculatorUpWindow: PopupWindow//弹出键盘
    lateinit var dateLoopUpWindowView: View//时间视图
    lateinit var dateLoopUpWindow: PopupWindow//时间弹框
    lateinit var dateLoopView: DateLoopView
    lateinit var dateLoopUpWindowTitleLLayout:View
    lateinit var dateLoopUpWindowHiddenTv:TextView
    lateinit var dateLoopUpWindowTitleTv: TextView//弹框视图
    lateinit var dateLoopUpWindowUnTv: TextView//弹框视图
    lateinit var dateLoopUpWindowDoneTv: TextView//弹框视图
    lateinit var edittextMoneyUnits: EdittextMoneyUnits//金额格式转换
    /**
     * True only when the intent carried activityType 4. It chooses query-then-fill over defaults
     * in initView, update over insert in saveData, and the edit branch of savePhoto.
     */
    var editFlag = false//是否编辑
    /**
     * Picks the edit or add photo dialog. While editing, a false value at save time removes the
     * stored photo.
     */
    var photoFlag = false//照片标志
    /**
     * Set by the first dataChange in edit mode, so that change is logged only once.
     */
    var  editTimeFlag=false//是否起始时间改变
    /**
     * Once true, updateDefaultEndDate stops replacing the end date. The end wheel's listener sets
     * it on every move, accepted or not.
     */
    var  editEndTimeFlag=false//是否结束时间改变
    lateinit var zcbSetting: ZCB_SETTING
    lateinit var addPhotoDialog: DialogUtils.AddPhotoDialog//拍照选取
    lateinit var editPhotoDialog: DialogUtils.EditPhotoDialog//拍照选取
    lateinit var cameraUtils: CameraUtils//拍照选取
    /**
     * Mirrors the cleared checkbox and becomes ZISCLEARED 1 or 0 on save. The initial true is
     * replaced in initTransactionView by the stored value or by the setting.
     */
    var clearFlag = true//是否已结清
    var activityType = 3//3为新增重复，4为编辑重复
    var zcbPayee = ZCB_PAYEE()
    /**
     * A Z_PK of 0 on these entities is treated as not chosen, for example in initRateLayout and
     * saveData.
     */
    var zAccount = ZCB_ACCOUNT()
    var zToAccount = ZCB_ACCOUNT()
    var zcbCategory = ZCB_CATEGORY()
    /**
     * Key of the template to edit. It is read from the bundle only for activityType 4.
     */
    var zcbRecurringZpk = 0//项目传递ID
    /**
     * The template being built. Observers and picker results write foreign keys into it as they
     * arrive, and saveData fills the remaining fields before insert or update.
     */
    var zcbRecurring = ZCB_RECURRING()
    /**
     * Also sent as categoryType to SelectCategoryActivity, and passed as the queryAccount argument
     * for expense and income.
     */
    var transactionType = 0//0,为支出，1为收入，2为转账
    /**
     * Index into recurringList. The same index is stored as ZRECURRING and selects the default
     * span in updateDefaultEndDate, so the list order and these indices must stay aligned.
     */
    var recurringType = 0//重复类型
    /**
     * Set by showDateWidnow before the wheel opens. The wheel's timeChange listener reads it to
     * decide which date a move updates.
     */
    var dateType = 0//0，开始时间，1，结束时间
    /**
     * Start date in milliseconds, as returned by toStartTime for the current time. The wheel, the
     * labels and updateDefaultEndDate all work from this value.
     */
    var transactionDate = toStartTime(System.currentTimeMillis())//开始时间
    /**
     * Starts equal to the start date, so until updateDefaultEndDate runs the start wheel cannot move
     * past its initial value.
     */
    var endDate = transactionDate//结束时间
    var calendar = Calendar.getInstance()
    /**
     * zcbPayeeList and payeeNameList are kept index-aligned, so the position of a tapped row picks
     * both the entity and its name.
     */
    var zcbPayeeList = ArrayList<ZCB_PAYEE>()
    lateinit var payeeArrayAdapter: ArrayAdapter<String>
    var payeeUpWindow: PopupWindow? = null
    var payeeNameList = ArrayList<String>()
    /**
     * Prevents a second showAsDropDown while the payee list is already open. The popup's dismiss
     * listener resets it.
     */
    var upWindowFlag = false//弹框标记
    var recurringList = ArrayList<String>()

    override fun initLayout(): Int = R.layout.activity_addentry

    /**
     * Reads the mode from the intent, builds the repeat labels and registers every LiveData
     * observer. The observers are where view model query results become zcbRecurring keys and
     * label text.
     */
    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Defaults to 3 (add) when absent. Only 4 also reads the zpk.
            activityType = bundle.getInt("activityType", 3)
            if (activityType == 4) {
                zcbRecurringZpk = bundle.getInt("zpk")
                editFlag = true
            }
        }
        // Each label's position is the stored ZRECURRING value, so Daily is 0 and Yearly is 9.
        // updateDefaultEndDate switches on the same indices.
        val tempList = arrayListOf(
            getString(R.string.Daily),
            getString(R.string.Weekly),
            getString(R.string.Every2Weeks),
            getString(R.string.Every4Weeks),
            getString(R.string.Semimonthly),
            getString(R.string.Monthly),
            getString(R.string.Every2Months),
            getString(R.string.Every3Months),
            getString(R.string.Every6Months),
            getString(R.string.Yearly)
        )
        recurringList = tempList
        recurringViewModel = ViewModelProvider(this).get(TransactionViewModel::class.java)
        moneyUnit = recurringViewModel.settingMoneyUnit
        zcbSetting = recurringViewModel.getZcbSetting()
        // Fires once the edit-mode query returns. setSelectType is called with clickFlag false, so
        // the stored category is not replaced by the type's default before initTransactionView
        // fills the fields.
        recurringViewModel.recurringData.observe(this, {
            zcbRecurring = it
            setSelectType(zcbRecurring.ZTYPE!!,false)
            initTransactionView()
        })
        recurringViewModel.zcbPayeeData.observe(this, {
            zcbPayee = it
            // This setText also reaches the payee TextWatcher. That watcher queries only while the
            // field has focus, so a loaded name does not open the suggestion list.
            et_transaction_addpayee.setText(zcbPayee.ZNAME!!)
            zcbRecurring.ZREL_PAYEE = it.Z_PK
        })
        // One observer serves expense, income and a transfer's source account. transactionType
        // decides which key of zcbRecurring receives the account; for types 0 and 1 it also
        // switches the label between Payee and Payer.
        recurringViewModel.zcbAccountData.observe(this, {
            zAccount = it
            if (transactionType == 0) {
                tv_transaction_payee.text = getString(R.string.Payee)
                zcbRecurring.ZREL_EXPENSEACCOUNT = zAccount.Z_PK
            } else if (transactionType == 1) {
                tv_transaction_payee.text = getString(R.string.Payer)
                zcbRecurring.ZREL_INCOMEACCOUNT = zAccount.Z_PK
            } else
                zcbRecurring.ZREL_FROMACCOUNT = zAccount.Z_PK
            // The money unit follows the account: a ZCURRENCY with fields A--B--C gives C. The
            // amount watcher is then installed again with that unit.
            moneyUnit = zAccount.ZCURRENCY!!.split("--")[2]
            edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
            tv_transaction_defaultaccount.text = zAccount.ZNAME
            // Checked again on every account change, because the rate row depends on both
            // accounts.
            initRateLayout()
        })
        // Only a transfer's destination account comes back through this observer. Its key goes to
        // ZREL_TOACCOUNT.
        recurringViewModel.zcbToAccountData.observe(this, {
            zToAccount = it
            zcbRecurring.ZREL_TOACCOUNT = zToAccount.Z_PK
            tv_transaction_transfertaccount.text = zToAccount.ZNAME
            initRateLayout()
        })
        // A ZISCHILD of 1 shows just the name. Any other value shows the ZREL_SUPERCATEGORY
        // category's name, a colon and then this name, the same rule initCategoryTv uses.
        recurringViewModel.zcbCategoryData.observe(this, {
            zcbCategory = it
            zcbRecurring.ZREL_CATEGORY = zcbCategory.Z_PK
            if (it.ZISCHILD== 1) {
                tv_transaction_category.text = it.ZNAME
            } else {
                val tempData = recurringViewModel.getCategory(it.ZREL_SUPERCATEGORY!!)
                tv_transaction_category.text = tempData.ZNAME + ": " + it.ZNAME
            }
        })
        // In this file queryPayeeList is called only after initPayeesUpWindow has created
        // payeeArrayAdapter and payeeUpWindow. The lateinit adapter and the !! on the window
        // depend on that.
        recurringViewModel.zcbPayeeListData.observe(this, {
            zcbPayeeList.clear()
            zcbPayeeList.addAll(it)
            payeeNameList.clear()
            for (data in zcbPayeeList) {
                payeeNameList.add(data.ZNAME!!)
            }
            payeeArrayAdapter.notifyDataSetChanged()
            // A non-empty result opens the drop-down once below the payee field, offset by a ninth
            // of the display width. An empty result closes it.
            if (payeeNameList.size > 0) {
                if (!upWindowFlag) {
                    upWindowFlag = true
                    payeeUpWindow!!.showAsDropDown(et_transaction_addpayee, getActivityDisplay().width / 9, 0)
                }
            } else
                payeeUpWindow!!.dismiss()
        })
    }

    /**
     * Wires the amount formatter, the popups, the dialogs and the click handlers. It then either
     * starts the edit-mode query or fills defaults at once for a new template.
     */
    override fun initView() {
        edittextMoneyUnits = EdittextMoneyUnits(et_transaction_amount)
        // A text change counts as a user edit only while the soft keyboard or the calculator is
        // showing. A programmatic setText during loading therefore does not reach dataChange.
        edittextMoneyUnits.textListener = object : EdittextMoneyUnits.TextListener {
            override fun textChange() {
                if (SystemUtil.isSoftShowing(this@AddRecurringActivity) || calculatorUpWindow.isShowing) {
                    dataChange("1")
                }
            }
        }
        // The rate field accepts four decimals, matching the four places initRateLayout writes
        // with toNumSize.
        EdittextUtils.setDecimalEditText(et_transaction_rate, 4)
        et_transaction_check.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        // The end-date row is always shown on this screen.
        llayout_transaction_enddate.visibility = View.VISIBLE
        setSoftInput(llayout_root)
        initTitle()
        initPopupWindow()//初始化弹出键盘
        initPhotoDialog()//初始化拍照选取
        initCustomDialog()
        setOnClick()//初始化监听点击事件
        // For an edit, initTransactionView runs later from the recurringData observer, once the
        // template has loaded.
        if (editFlag) {
            recurringViewModel.queryZCB_RECURRINGData(zcbRecurringZpk)
        } else
            initTransactionView()

        // The note click handler clears focus from all of these fields before opening
        // NoteActivity.
        editTextList = (
            arrayListOf(
                et_transaction_amount,
                et_transaction_addpayee,
                et_transaction_check,
                et_transaction_rate
            )
        )
        // As with the amount, a check number change counts only while the soft keyboard is up.
        et_transaction_check.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (SystemUtil.isSoftShowing(this@AddRecurringActivity))
                    dataChange("2")
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Payee suggestions exist only when the setting's ZATTRIBUTE2 is "YES". Otherwise
        // payeeUpWindow stays null and payeeArrayAdapter is never initialised.
        if (zcbSetting.ZATTRIBUTE2 == "YES") {
            initPayeesUpWindow()
            et_transaction_addpayee.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Queries only for non-empty text in the focused field. Cleared text, or a
                    // setText while the field is unfocused, closes the list instead.
                    if (s != null && s.isNotEmpty() && et_transaction_addpayee.hasFocus()) {
                        recurringViewModel.queryPayeeList(s.toString())
                    } else {
                        payeeUpWindow!!.dismiss()
                    }
                }
            })
        }
        // Regaining focus with text already present repeats the query, but only when the
        // suggestion window exists.
        et_transaction_addpayee.onFocusChangeListener =
            View.OnFocusChangeListener { view, haveFouce ->
                if (haveFouce) {
                    val payeeValue = et_transaction_addpayee.text.toString()
                    if (payeeValue.isNotEmpty() && payeeUpWindow != null) {
                        recurringViewModel.queryPayeeList(payeeValue)
                    }
                }
            }
    }

    /**
     * Cancel discards pending photos through savePhoto(false) before finishing, and Save runs
     * saveData. Both modes show the repeat row and build the repeat wheel; only the title text
     * differs.
     */
    private fun initTitle() {
        titleleft_tv.text = getString(R.string.Cancel)
        titleright_tv.text = getString(R.string.Save)
        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.visibility = View.GONE
        titleright_iv.visibility = View.GONE
        titleleft_llayout.setOnClickListener {
            savePhoto(false)
            finish()
        }
        titleright_llayout.setOnClickListener {
            saveData()
        }
        if (activityType == 3) {
            tv_transaction_startdate.text = getString(R.string.StartDate)
            llayout_recurring.visibility= View.VISIBLE
        }
        if (activityType == 4) {
            tv_transaction_startdate.text = getString(R.string.StartDate)
            llayout_recurring.visibility= View.VISIBLE
        }
        if (activityType == 3) {
            titletoolbar_tv.text = getString(R.string.AddRecurring)
            initRecurringLoop()
        } else if (activityType == 4) {
            titletoolbar_tv.text = getString(R.string.EditRecurring)
            initRecurringLoop()
        }

    }

    //初始化弹出键盘
    private fun initPopupWindow() {
        // The calculator popup and the date wheel popup are created once here and reused. Both are
        // shown at the bottom, anchored on llayout_transaction_note.
        calculatorUpWindowView = LayoutInflater.from(this).inflate(
            R.layout.popupwindow_calculator,
            null
        )
        val calculatorUpWindowLLayout =
            calculatorUpWindowView.findViewById<LinearLayout>(R.id.llayout_calculator_down)
        calculatorView = calculatorUpWindowView.findViewById(R.id.cv_pop_calculatorview)
        calculatorUpWindow = PopupWindow(
            calculatorUpWindowView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        //设置动画效果
        calculatorUpWindow!!.animationStyle = R.style.PopupAnimation
        // Tapping llayout_calculator_down closes the calculator. Any dismissal hides the spacer
        // sp_transaction_bottom1 that the calculator button shows.
        calculatorUpWindowLLayout.setOnClickListener {
            calculatorUpWindow.dismiss()
        }
        calculatorUpWindow.setOnDismissListener {
            sp_transaction_bottom1.visibility = View.GONE
        }
        // The calculator's result goes into the amount field. Because the calculator is showing at
        // that moment, the amount listener counts it as a change.
        calculatorView.addOnResultListener(object : CalculatorView.OnResultListener {
            override fun onResult(result: String) {
                et_transaction_amount.setText(result)
            }
        })
        //弹出时间视图
        dateLoopUpWindowView =
            LayoutInflater.from(this).inflate(R.layout.popupwindow_dateloop, null)
        dateLoopUpWindowHiddenTv=dateLoopUpWindowView.findViewById(R.id.tv_poploop_hidden)
        dateLoopUpWindowHiddenTv.visibility=View.GONE
        // The end-title bar with its Unknown action stays visible. showDateWidnow hides only the
        // Unknown text, and only for the start date.
        dateLoopUpWindowTitleLLayout=dateLoopUpWindowView.findViewById(R.id.llayout_poploop_endtitle)
        dateLoopUpWindowTitleLLayout.visibility=View.VISIBLE
        dateLoopUpWindowTitleTv = dateLoopUpWindowView.findViewById(R.id.tv_poploop_title)
        dateLoopUpWindowUnTv = dateLoopUpWindowView.findViewById(R.id.tv_poploop_unknown)
        dateLoopUpWindowDoneTv = dateLoopUpWindowView.findViewById(R.id.tv_poploop_done)
        dateLoopView = dateLoopUpWindowView.findViewById(R.id.dlpv_poploop_date)
        dateLoopUpWindow = PopupWindow(
            dateLoopUpWindowView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        //设置动画效果
        dateLoopUpWindow.animationStyle = R.style.PopupAnimation
        val systemLanguageType = SystemUtil.getSystemLanguageLocale()
        dateLoopView.initLoopView(systemLanguageType, "年")
        // Starts on the current start date. showDateWidnow positions the wheel again before each
        // opening.
        dateLoopView.initLoopViewPosition(transactionDate)
        dateLoopUpWindowDoneTv.setOnClickListener {
            dateLoopUpWindow.dismiss()
        }
        // Unknown clears the stored end date and sets the label. saveData reads this label, so a
        // later write of a date to it brings an end date back, for example by updateDefaultEndDate
        // while editEndTimeFlag is still false.
        dateLoopUpWindowUnTv.setOnClickListener {
            zcbRecurring.ZATTRIBUTE0 = null
            tv_transaction_enddate.text = getString(R.string.Unknown)
        }
        // Hides the spacer sp_transaction_bottom that showDateWidnow shows.
        dateLoopUpWindow.setOnDismissListener {
            sp_transaction_bottom.visibility = View.GONE
        }
        dateLoopView.setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(time: Long) {
                // A start move is accepted only up to endDate. With the end on the 20th, choosing
                // the 25th snaps the wheel back to the 20th and leaves the label as it was. An
                // accepted start also recomputes the default end date.
                if (dateType == 0) {
                    if (time <= endDate) {
                        tv_transaction_date.text = toYearDay(time, this@AddRecurringActivity)
                        transactionDate = time
                        updateDefaultEndDate()
                    } else {
                        dateLoopView.initLoopViewPosition(endDate)
                    }
                } else {
                    // This is set before the range check, so even a refused move of the end wheel
                    // stops updateDefaultEndDate from overwriting the end date afterwards.
                    editEndTimeFlag=true
                    // An end move is accepted from transactionDate onward. An earlier pick snaps
                    // the wheel and the label to the start date, while endDate keeps its previous
                    // value.
                    if (time >= transactionDate) {
                        tv_transaction_enddate.text = toYearDay(time, this@AddRecurringActivity)
                        endDate = time
                    } else {
                        dateLoopView.initLoopViewPosition(transactionDate)
                        tv_transaction_enddate.text =
                            toYearDay(transactionDate, this@AddRecurringActivity)
                    }
                }
            }
        });
    }

    /**
     * Builds the payee drop-down bound to payeeNameList. Picking a row takes the entity at the
     * same position in zcbPayeeList, puts its name in the field, closes the list and hides the
     * keyboard.
     */
    private fun initPayeesUpWindow() {
        val layout = layoutInflater.inflate(R.layout.dialog_payeedata, null)
        val lv_payeedata = layout.findViewById<ListView>(R.id.lv_payeedata);
        //生成适配器
        payeeArrayAdapter = ArrayAdapter(this, R.layout.item_text_1, payeeNameList)
        //将数据装入适配器
        lv_payeedata.adapter = payeeArrayAdapter
        lv_payeedata.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                zcbPayee = zcbPayeeList[position]
                et_transaction_addpayee.setText(payeeNameList[position])
                payeeUpWindow!!.dismiss()
                KeyboardUtil.hideInput(et_transaction_addpayee, this@AddRecurringActivity)
            }
        //下拉弹窗
        payeeUpWindow = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Resetting upWindowFlag here lets the next non-empty query show the list again.
        payeeUpWindow!!.setOnDismissListener { upWindowFlag = false }
    }

    /**
     * Sets up two dialogs that share cameraUtils: one for adding when no photo is shown, one for
     * changing, deleting or viewing an existing photo.
     */
    private fun initPhotoDialog() {
        cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.checkbookwiz/databases/images"))
        addPhotoDialog = DialogUtils().getAddPhotoDialog(this)
        addPhotoDialog.dialog.setCanceledOnTouchOutside(true)
        addPhotoDialog.takePhotoTv.setOnClickListener {
            cameraUtils.takePhoto()
            addPhotoDialog.disMiss()
        }
        addPhotoDialog.selectPhotoTv.setOnClickListener {
            cameraUtils.choosePhoto()
            addPhotoDialog.disMiss()
        }
        editPhotoDialog = DialogUtils().getEditPhotoDialog(this)
        editPhotoDialog.dialog.setCanceledOnTouchOutside(true)
        editPhotoDialog.takePhotoTv.setOnClickListener {
            cameraUtils.takePhoto()
            editPhotoDialog.disMiss()
        }
        editPhotoDialog.selectPhotoTv.setOnClickListener {
            cameraUtils.choosePhoto()
            editPhotoDialog.disMiss()
        }
        // Deleting clears photoFlag and the thumbnail. For an edited template, savePhoto(true)
        // then removes the stored file and clears its name.
        editPhotoDialog.deletePhotoTv.setOnClickListener {
            photoFlag = false
            iv_transaction_photo.setImageDrawable(getDrawable(R.drawable.btn_avatar_add2x))
            cameraUtils.deletePhoto()
            editPhotoDialog.disMiss()
        }
        editPhotoDialog.viewPhotoTv.setOnClickListener {
            editPhotoDialog.disMiss()
            val bundle = Bundle()
            // Viewing prefers a photo taken in this session and falls back to the stored
            // ZATTRIBUTE9 name.
            if (cameraUtils.getPhotoName().isNotBlank()) {
                bundle.putString("photoName", cameraUtils.getPhotoName())
            } else {
                bundle.putString("photoName", zcbRecurring.ZATTRIBUTE9)
            }
            startActivityIntent(ViewImageActivity::class.java, bundle)
        }
    }

    /**
     * The right button confirms cancelling a rate update. It closes the confirmation and the
     * progress dialog, then calls showRateProgressDialog(false).
     */
    override fun initCustomDialog() {
        super.initCustomDialog()
        customDialog.leftTv.setTextColor(resources.getColor(R.color.accountCardOffColor))
        customDialog.rightTv.setTextColor(resources.getColor(R.color.accountCardCountColor))
        customDialog.rightTv.setOnClickListener {
            customDialog.disMiss()
            circleProgressDialog.disMiss()
            showRateProgressDialog(false)
        }
        initCircleProgressDialog()
    }

    /**
     * Runs when initRateLayout finds no stored rate and the view model's rateFlag is false.
     * Touching or cancelling the progress dialog does not stop it directly; both ask for
     * confirmation through showCustomDialog, whose right button is wired in initCustomDialog.
     */
    override fun getNetWorkRate() {
        initNetWorkRateDialog()
        circleProgressDialog.dialog.setCanceledOnTouchOutside(true)
        circleProgressDialog.view.setOnClickListener {
            val dialogTitle = getString(R.string.Note)
            val dialogAction =
                getString(R.string.Areyousuretocanceltheupdatingwork)
            val dialogLeftText = getString(R.string.Cancel)
            val dialogRightText = getString(R.string.Ok)
            showCustomDialog(dialogTitle, dialogAction, dialogLeftText, dialogRightText)
        }
        circleProgressDialog.dialog.setOnCancelListener {
            val dialogTitle = getString(R.string.Note)
            val dialogAction =
                getString(R.string.Areyousuretocanceltheupdatingwork)
            val dialogLeftText = getString(R.string.Cancel)
            val dialogRightText = getString(R.string.Ok)
            showCustomDialog(dialogTitle, dialogAction, dialogLeftText, dialogRightText)
        }
    }




    /**
     * 初始化监听事件
     */
    private fun setOnClick() {
        // Closes the date popup, the calculator and the keyboard first. It then opens the edit
        // dialog when a photo is present and the add dialog otherwise.
        iv_transaction_photo.setOnClickListener { view: View ->
            dateLoopUpWindow.dismiss()
            calculatorUpWindow.dismiss()
            KeyboardUtil.hideInput(et_transaction_amount, this@AddRecurringActivity)
            if (photoFlag) {
                SystemUtil.showDialog(editPhotoDialog.dialog, this, 0.9, 0, Gravity.BOTTOM)
            } else {
                SystemUtil.showDialog(addPhotoDialog.dialog, this, 0.9, 0, Gravity.BOTTOM)
            }
        }
        // The repeat wheel is hidden and the keyboard hide is requested first. The calculator is
        // posted to show 200 ms later rather than at once.
        iv_transaction_calcultor.setOnClickListener {//弹出计算器
            dateLoopUpWindow.dismiss()
            llayout_transaction_recurring.visibility = View.GONE
            KeyboardUtil.hideInput(et_transaction_amount, this@AddRecurringActivity)
            mHandler.postDelayed({
                calculatorUpWindow.showAtLocation(llayout_transaction_note, Gravity.BOTTOM, 0, 0)
                sp_transaction_bottom1.visibility = View.VISIBLE
            }, 200)
        }
        // Each picker sends the currently selected key as zpk. Results come back to
        // onActivityResult under request codes 1001 to 1005.
        iv_transaction_addpayee.setOnClickListener {//选取付款人
            val bundle = Bundle()
            bundle.putInt("adapterType", 2)
            bundle.putInt("zpk", zcbPayee.Z_PK)
            startActivityResult(PayeeActivity::class.java, 1001, bundle)
            rightIn()
            disMissView()
        }
        llayout_transaction_fromaccount.setOnClickListener { //选取账户
            val bundle = Bundle()
            bundle.putInt("zpk", zAccount.Z_PK)
            bundle.putInt("activityType", 1)
            startActivityResult(AccountsActivity::class.java, 1003, bundle)
            disMissView()
        }
        // Only a transfer sends its current destination key; the other types send 0.
        llayout_transaction_toaccount.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(
                "zpk",
                if (transactionType == 2) {
                    if (zcbRecurring.ZREL_TOACCOUNT != null)
                        zcbRecurring.ZREL_TOACCOUNT!!
                    else 0
                } else 0
            )
            bundle.putInt("activityType", 1)
            startActivityResult(AccountsActivity::class.java, 1004, bundle)
            disMissView()
        }
        // categoryType is the transaction type, and a missing category is sent as key 0.
        // recurringFlag marks the request as coming from this screen.
        llayout_transaction_category.setOnClickListener {//选取类别
            val bundle = Bundle()
            val zpkValue: Int
            if (zcbRecurring.ZREL_CATEGORY != null)
                zpkValue = zcbRecurring.ZREL_CATEGORY!!
            else
                zpkValue = 0
            bundle.putBoolean("splitFlag", false)
            bundle.putInt("zpk", zpkValue)
            bundle.putInt("categoryType", transactionType)
            bundle.putBoolean("recurringFlag",true)
            startActivityResult(SelectCategoryActivity::class.java, 1005, bundle)
            disMissView()
        }
        // The start and end rows share one wheel. The first argument becomes dateType.
        llayout_transaction_date.setOnClickListener {
            showDateWidnow(0,transactionDate)
        }
        llayout_transaction_enddate.setOnClickListener {
            showDateWidnow(1,endDate)
        }
        llayout_recurring.setOnClickListener {//弹出重复类型选择
            KeyboardUtil.hideInput(et_transaction_amount, this@AddRecurringActivity)
            dateLoopUpWindow.dismiss()
            calculatorUpWindow.dismiss()
            llayout_transaction_recurring.visibility = View.VISIBLE
        }
        // The image is swapped based on the old value before clearFlag flips, so a true flag shows
        // the unselected image and then becomes false.
        iv_transaction_clear.setOnClickListener {
            if (clearFlag) {
                iv_transaction_clear.setImageDrawable(resources.getDrawable(R.drawable.cell_no_select2x))
            } else {
                iv_transaction_clear.setImageDrawable(resources.getDrawable(R.drawable.cell_select2x))
            }
            clearFlag = !clearFlag
            dataChange("3")
        }
        // Focus is cleared from every field in editTextList and the date popup is closed before
        // NoteActivity opens with the current note.
        llayout_transaction_note.setOnClickListener {//备注
            KeyboardUtil.hideInput(llayout_root, this@AddRecurringActivity)
            for (date in editTextList) {
                date.clearFocus()
            }
            dateLoopUpWindow.dismiss()
            val bundle = Bundle()
            bundle.putString("Note", zcbRecurring.ZNOTE)
            startActivityResult(NoteActivity::class.java, 1002, bundle)
            rightIn()
            disMissView()
        }
        // Each type tab acts only when it differs from the current type. It logs the change, then
        // setSelectType switches the layout and loads the type's default category.
        tv_transaction_expense.setOnClickListener {
            if (transactionType != 0) {
                dataChange("4")
                setSelectType(0)
            }
        }
        tv_transaction_income.setOnClickListener {
            if (transactionType != 1) {
                dataChange("5")
                setSelectType(1)
            }
        }
        tv_transaction_transfer.setOnClickListener {
            if (transactionType != 2) {
                dataChange("6")
                setSelectType(2)
            }
        }
        // Tapping this text closes the repeat wheel without changing the selection.
        tv_transaction_hidden.setOnClickListener {
            llayout_transaction_recurring.visibility=View.GONE
        }
    }

    /**
     * Sets dateType first so the wheel listener applies moves to the right date. The wheel is
     * positioned on the given time before the popup appears 200 ms later, and the Unknown action
     * is offered only for the end date.
     */
    private fun showDateWidnow(type:Int,time:Long){
        dateType=type
        llayout_transaction_recurring.visibility=View.GONE
        KeyboardUtil.hideInput(et_transaction_amount, this@AddRecurringActivity)
        calculatorUpWindow.dismiss()
        dateLoopView.initLoopViewPosition(time)
        mHandler.postDelayed({
            dateLoopUpWindow.showAtLocation(llayout_transaction_note, Gravity.BOTTOM, 0, 0)
            if(dateType==0){
                dateLoopUpWindowUnTv.visibility=View.INVISIBLE
                dateLoopUpWindowTitleTv.text = getString(R.string.StartDate)
            }else{
                dateLoopUpWindowUnTv.visibility=View.VISIBLE
                dateLoopUpWindowTitleTv.text = getString(R.string.EndDate)
            }
            sp_transaction_bottom.visibility = View.VISIBLE
        }, 200)
    }

    /**
     * Fills the form either from the loaded template or from defaults. For an edit, each related
     * record is requested from the view model and arrives at its observer, which sets the matching
     * label and key.
     */
    private fun initTransactionView() {
        if (editFlag) {
            if (zcbRecurring.ZATTRIBUTE9!=null&&zcbRecurring.ZATTRIBUTE9!!.isNotBlank()) {
                photoFlag = true
                // The photo file is looked up by the stored name with ".p" appended, the same name
                // savePhoto deletes.
                iv_transaction_photo.setImageBitmap(cameraUtils.getBitMap(zcbRecurring.ZATTRIBUTE9+".p"))
            }
            // A transfer loads its source account with 0 and its destination with type 2. The
            // other types load the payee, the category and the account that matches their type.
            if(zcbRecurring.ZTYPE == 2){
                recurringViewModel.queryAccount(zcbRecurring.ZREL_FROMACCOUNT!!,0)
                recurringViewModel.queryAccount(zcbRecurring.ZREL_TOACCOUNT!!,zcbRecurring.ZTYPE!!)
            }else{
                recurringViewModel.queryPayee(zcbRecurring.ZREL_PAYEE!!)
                recurringViewModel.queryCategory(zcbRecurring.ZREL_CATEGORY!!)
                if(zcbRecurring.ZTYPE == 0){
                    recurringViewModel.queryAccount(zcbRecurring.ZREL_EXPENSEACCOUNT!!,zcbRecurring.ZTYPE!!)
                }else {
                    recurringViewModel.queryAccount(zcbRecurring.ZREL_INCOMEACCOUNT!!,zcbRecurring.ZTYPE!!)
                }
            }
            transactionDate = iosToJavaTime(zcbRecurring.ZSTARTDATE)
            recurringType = zcbRecurring.ZRECURRING!!
            // With a stored end date the label shows that date. With none, updateDefaultEndDate
            // first gives endDate a default span for the wheel, and the label is then overwritten
            // with Unknown.
            if(zcbRecurring.ZATTRIBUTE0 != null){
                endDate = iosToJavaTime(zcbRecurring.ZATTRIBUTE0!!.toDouble().toLong())
                tv_transaction_enddate.text = toYearDay(endDate, this)
            }else{
                updateDefaultEndDate()
                tv_transaction_enddate.text = getString(R.string.Unknown)
            }
            tv_transaction_date.text = toYearDay(transactionDate, this)
            // ZRECURRING must be an index from 0 to 9, because it selects both the label and the
            // wheel position.
            tv_transaction_recurring.text = recurringList[zcbRecurring.ZRECURRING!!]
            lpv_transaction_recurring.setCurrentPosition(zcbRecurring.ZRECURRING!!)
            if (zcbRecurring.ZCHECKNUM!=null){
                et_transaction_check.setText(zcbRecurring.ZCHECKNUM)
            }
            // Any non-zero ZISCLEARED counts as cleared.
            if(zcbRecurring.ZISCLEARED!=0){
                clearFlag = true
                iv_transaction_clear.setImageDrawable(resources.getDrawable(R.drawable.cell_select2x))
            }else{
                clearFlag = false
                iv_transaction_clear.setImageDrawable(resources.getDrawable(R.drawable.cell_no_select2x))
            }
            // The watcher is installed before the amount is written, so the stored value appears
            // in the account's money format.
            edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
            et_transaction_amount.setText(zcbRecurring.ZRECURRINGMONEY.toString())
            tv_transaction_note.text = if(zcbRecurring.ZNOTE!=null) zcbRecurring.ZNOTE else ""
        } else {
            // A new template starts as an expense on the view model's default account, with the
            // default category for the current type.
            zAccount = recurringViewModel.getDefaultcbAccount()
            zcbRecurring.ZREL_EXPENSEACCOUNT=zAccount.Z_PK
            tv_transaction_defaultaccount.text = zAccount.ZNAME
            moneyUnit = zAccount.ZCURRENCY!!.split("--")[2]
            edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
            et_transaction_amount.hint = moneyUnit + "0.00"
            tv_transaction_date.text = toYearDay(transactionDate, this)
            zcbCategory = recurringViewModel.getDefaultcbCategory(transactionType)
            zcbRecurring.ZREL_CATEGORY =zcbCategory.Z_PK
            initCategoryTv(zcbCategory)
            // The initial cleared state comes from the setting's ZATTRIBUTE being "YES".
            if (zcbSetting.ZATTRIBUTE == "YES") {
                clearFlag = true
                iv_transaction_clear.setImageDrawable(resources.getDrawable(R.drawable.cell_select2x))
            } else {
                clearFlag = false
                iv_transaction_clear.setImageDrawable(resources.getDrawable(R.drawable.cell_no_select2x))
            }
            // Uses today's start and the initial index 0, so the default end is one month after
            // the start.
            updateDefaultEndDate()
        }
    }

    /**
     * Applies the same naming rule as the category observer to a category fetched directly.
     */
    private fun initCategoryTv(zcbCategory: ZCB_CATEGORY) {
        if (zcbCategory.ZISCHILD== 1) {
            tv_transaction_category.text = zcbCategory.ZNAME
        } else {
            val tempData = recurringViewModel.getCategory(zcbCategory.ZREL_SUPERCATEGORY!!)
            tv_transaction_category.text = tempData.ZNAME + ": " + zcbCategory.ZNAME
        }
    }

    /**
     * 重复样式
     *
     **/
    private fun initRecurringLoop() {
        // Fills the non-looping repeat wheel with recurringList. A selection logs the change,
        // updates the label and recurringType, and recomputes the default end date.
        lpv_transaction_recurring.setItems(recurringList)
        lpv_transaction_recurring.setNotLoop()
        lpv_transaction_recurring.setTextSize(15F)
        lpv_transaction_recurring.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                dataChange("7")
                tv_transaction_recurring.text=recurringList[index]
                recurringType = index
                updateDefaultEndDate()
            }
        })
    }

    /**
     * clickFlag defaults to true for tab taps, which also load the default category for expense or
     * income. The recurringData observer passes false to keep the stored category. All tabs get
     * the unselected look before the chosen one is highlighted.
     */
    private fun setSelectType(type: Int,clickFlag:Boolean=true) {
        transactionType = type
        if(type!=2&&clickFlag){
            zcbCategory = recurringViewModel.getDefaultcbCategory(transactionType)
            recurringViewModel.queryCategory(zcbCategory.Z_PK)
        }
        tv_transaction_expense.setTextColor(loadColor(this, R.color.titleColor))
        tv_transaction_income.setTextColor(loadColor(this, R.color.titleColor))
        tv_transaction_transfer.setTextColor(loadColor(this, R.color.titleColor))
        tv_transaction_expense.background = getDrawable(R.drawable.shape_exportfilterleftwhite)
        tv_transaction_income.background = getDrawable(R.color.transparent)
        tv_transaction_transfer.background = getDrawable(R.drawable.shape_exportfilterrightwhite)
        // Expense and income hide the destination account and rate rows. A transfer, below, shows
        // the destination and hides payee and category.
        if (type != 2) {
            llayout_transaction_toaccount.visibility = View.GONE
            llayout_transaction_payee.visibility = View.VISIBLE
            llayout_transaction_category.visibility = View.VISIBLE
            tv__transaction_fromaccount.text = getString(R.string.Account)
            llayout_transaction_rate.visibility = View.GONE
        }

        when (type) {
            0 -> {
                tv_transaction_expense.setTextColor(loadColor(this, R.color.colorWhite))
                tv_transaction_expense.background =
                    getDrawable(R.drawable.shape_exportfilterleft)
                tv_transaction_payee.text=getString(R.string.Payee)
                et_transaction_addpayee.hint = getString(R.string.PayeeName)
            }
            1 -> {
                tv_transaction_income.setTextColor(loadColor(this, R.color.colorWhite))
                tv_transaction_income.background = getDrawable(R.color.titleColor)
                tv_transaction_payee.text=getString(R.string.Payer)
                et_transaction_addpayee.hint = getString(R.string.PayerName)
            }
            2 -> {
                tv_transaction_transfer.setTextColor(loadColor(this, R.color.colorWhite))
                tv_transaction_transfer.background =
                    getDrawable(R.drawable.shape_exportfilterright)
                llayout_transaction_toaccount.visibility = View.VISIBLE
                llayout_transaction_payee.visibility = View.GONE
                llayout_transaction_category.visibility = View.GONE
                tv__transaction_fromaccount.text = getString(R.string.FromAccount)
                // Whether the rate row appears is decided from both accounts in initRateLayout.
                initRateLayout()
            }
        }
    }

    /**
     * The rate row stays hidden until both accounts are chosen, and also when their ZCURRENCY
     * strings are equal. Otherwise each label shows its currency's first '--' field. The rate is
     * the template's stored ZCURRENCYRATE, or else the view model's value for this pair, with
     * getNetWorkRate called when rateFlag is false. The value is written to four places.
     */
    private fun initRateLayout() {
        if(zAccount.Z_PK==0||zToAccount.Z_PK==0){
            llayout_transaction_rate.visibility = View.GONE
            return
        }
        if(zAccount.ZCURRENCY== zToAccount.ZCURRENCY){
            llayout_transaction_rate.visibility = View.GONE
        }else{
            llayout_transaction_rate.visibility = View.VISIBLE
            tv_transaction_fromcurrency.text=zAccount.ZCURRENCY!!.split("--")[0]
            tv_transaction_tocurrency.text=zToAccount.ZCURRENCY!!.split("--")[0]
            val rateValue:Double
            if (zcbRecurring.ZCURRENCYRATE != null) {
                rateValue = zcbRecurring.ZCURRENCYRATE!!
            } else {
                rateValue = recurringViewModel.getZcbCurrencyrate(zAccount,zToAccount)
                if(!recurringViewModel.rateFlag){
                    getNetWorkRate()
                }
            }
            et_transaction_rate.setText(toNumSize(rateValue.toString(),4))
        }
    }

    /**
     * Each branch needs both the request code and the matching result code, and a returned zpk of
     * 0 is ignored. After the branches, the photo helper sees every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A different payee logs the change. The record is then loaded, and its observer writes it
        // into the field and into ZREL_PAYEE.
        if (requestCode == 1001 && resultCode == 1002) {
            val zpk = data!!.getIntExtra("zpk", 0)
            if (zpk != 0) {
                try {
                    if (zpk != zcbPayee.Z_PK) {
                        dataChange("8")
                    }
                } catch (e: Exception) {

                }
                recurringViewModel.queryPayee(zpk)
            }

        }
        if (requestCode == 1002 && resultCode == 1002) {
            val resultData = data!!.getStringExtra("Note")
            try {
                if (resultData != zcbRecurring.ZNOTE) {
                    dataChange("9")
                }
            } catch (e: Exception) {
            }
            // The returned note is taken as it is, including null, and shown at once.
            zcbRecurring.ZNOTE =  resultData
            tv_transaction_note.text = resultData
        }
        if (requestCode == 1003 && resultCode == 1003) {
            val zpk = data!!.getIntExtra("zpk", 0)
            if (zpk != 0) {
                try {
                    if (transactionType == 0 || transactionType == 1) {
                        if (zpk != zAccount.Z_PK) {
                            dataChange("10")
                        }
                    } else {
                        if (zpk != zToAccount.Z_PK) {
                            dataChange("11")
                        }
                    }
                } catch (e: Exception) {

                }
                // Expense and income pass their own type. A transfer's source passes 0, the same
                // value initTransactionView uses when it loads a transfer's source account.
                if (transactionType == 0) {
                    recurringViewModel.queryAccount(zpk, transactionType)
                } else if (transactionType == 1) {
                    recurringViewModel.queryAccount(zpk, transactionType)

                } else {
                    recurringViewModel.queryAccount(zpk, 0)
                }
            }
        }
        if (requestCode == 1004 && resultCode == 1003) {
            val zpk = data!!.getIntExtra("zpk", 0)
            if (zpk != 0) {
                try {
                    if (transactionType == 0 || transactionType == 1) {
                        if (zpk != zAccount.Z_PK) {
                            dataChange("12")
                        }
                    } else {
                        if (zpk != zToAccount.Z_PK) {
                            dataChange("13")
                        }
                    }
                } catch (e: Exception) {
                }
                // The destination is queried with the current type, matching the type-2 query for
                // a transfer's destination in initTransactionView.
                recurringViewModel.queryAccount(zpk, transactionType)
            }
        }
        if (requestCode == 1005 && resultCode == 1005) {
            val zpk = data!!.getIntExtra("zpk", 0)
            if (zpk != 0) {
                try {
                    if (zpk != zcbCategory.Z_PK) {
                        dataChange("14")
                    }
                } catch (e: Exception) {
                }
                recurringViewModel.queryCategory(zpk)
            }
        }
        // Runs for every request code. photoFlag can only turn true here; only the delete action
        // turns it false.
        val isPhotoChange = cameraUtils.onResult(requestCode, resultCode, data, iv_transaction_photo)
        if (!photoFlag) {
            photoFlag = isPhotoChange
        }
    }

    /**
     * Passes permission results on to cameraUtils with an error listener that does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        cameraUtils.PermissionsResult(
            requestCode,
            permissions,
            grantResults,
            CameraUtils.CameraErrorListerer { }
        )
    }



    /**
     * Collects the form into zcbRecurring and stores it. A transfer needs a destination account
     * that differs from the source; if either check fails, an error is shown and the method
     * returns before anything is written. For a transfer, a currency-rate record is inserted
     * first, with rate 1.0 when both currencies match and the typed rate otherwise, and that rate
     * is also kept on the template.
     */
    private fun saveData() {
        // The amount text is parsed against the current money unit and stored as a string.
        zcbRecurring.ZRECURRINGMONEY = getNumberStr(et_transaction_amount.text.toString(),moneyUnit).toString()
        zcbRecurring.ZTYPE = transactionType
        if(transactionType == 2){
            if(zToAccount.Z_PK == 0){
                val dialogText=getString(R.string.cannotbeempty,getString(R.string.ToAccount))
                showErrorDialog(dialogText)
                return
            }
            if(zToAccount.Z_PK == zAccount.Z_PK){
                val dialogText=getString(R.string.FromAccountandToAccountcannotbesame)
                showErrorDialog(dialogText)
                return
            }
            val currencyRate = ZCB_CURRENCYRATE()
            currencyRate.ZFROMACCOUNTCURRENCY = zAccount.ZCURRENCY
            currencyRate.ZTOACCOUNTCURRENCY = zToAccount.ZCURRENCY
            if(currencyRate.ZFROMACCOUNTCURRENCY==currencyRate.ZTOACCOUNTCURRENCY){
                currencyRate.ZCURRENCYRATE = 1.0
            }else{
                currencyRate.ZCURRENCYRATE = getNumberStr(et_transaction_rate.text.toString())
            }
            recurringViewModel.insertZcbCurrencyrate(currencyRate)
            zcbRecurring.ZCURRENCYRATE = currencyRate.ZCURRENCYRATE
        }
        // Photo handling runs only after the transfer checks have passed.
        savePhoto(true)
        val payeeValue = et_transaction_addpayee.text.toString()
        // A typed payee reuses the selected record while its name still matches. Otherwise it
        // takes the first stored payee with exactly that name, or else inserts a new payee. An
        // empty field falls back to payee key 1 and that payee's name.
        if (payeeValue.isNotEmpty()) {
            if (zcbPayee.Z_PK != 0 && zcbPayee.ZNAME == payeeValue) {
                zcbRecurring.ZREL_PAYEE = zcbPayee.Z_PK
            } else {
                val tempList =
                    recurringViewModel.getPayeeList().filter { it.ZNAME == payeeValue }
                if (tempList.isNotEmpty()) {
                    zcbRecurring.ZREL_PAYEE = tempList[0].Z_PK
                } else {
                    val tempData = ZCB_PAYEE()
                    tempData.ZNAME = payeeValue
                    val id = recurringViewModel.insertZCB_PAYEE(tempData)
                    zcbRecurring.ZREL_PAYEE = id.toInt()
                }
            }
            zcbRecurring.ZTRANSACTIONNAME = payeeValue
        } else {
            zcbRecurring.ZREL_PAYEE = 1
            zcbRecurring.ZTRANSACTIONNAME = recurringViewModel.getPayee(1).ZNAME
        }
        // Only the account keys and names for the current type are written here. The other type's
        // keys are left as they are on the template.
        if(transactionType==0){
            if(zAccount.Z_PK != 0){
                zcbRecurring.ZREL_EXPENSEACCOUNT = zAccount.Z_PK
                zcbRecurring.ZEXPENSEACCOUNT = zAccount.ZNAME
                zcbRecurring.ZREL_CATEGORY = zcbCategory.Z_PK
            }
        }else if(transactionType==1) {
            if(zAccount.Z_PK != 0){
                zcbRecurring.ZREL_INCOMEACCOUNT = zAccount.Z_PK
                zcbRecurring.ZINCOMEACCOUNT = zAccount.ZNAME
                zcbRecurring.ZREL_CATEGORY = zcbCategory.Z_PK
            }
        }else{
            if(zToAccount.Z_PK != 0){
                zcbRecurring.ZREL_FROMACCOUNT = zAccount.Z_PK
                zcbRecurring.ZFROMACCOUNT = zAccount.ZNAME
                zcbRecurring.ZREL_TOACCOUNT= zToAccount.Z_PK
                zcbRecurring.ZTOACCOUNT= zToAccount.ZNAME
            }
        }
        // The start date goes through setCurrentTime before javaToIosTime. The end date is
        // converted directly.
        val startDate=javaToIosTime(setCurrentTime(transactionDate))
        zcbRecurring.ZSTARTDATE = startDate
        // The end-date label decides: the Unknown text stores null, and any other text stores
        // endDate.
        if(tv_transaction_enddate.text.equals(getString(R.string.Unknown))){
            zcbRecurring.ZATTRIBUTE0 = null
        }else{
            zcbRecurring.ZATTRIBUTE0 =javaToIosTime(endDate).toString()
        }
        if (et_transaction_check.text!!.isNotEmpty()) {
            zcbRecurring.ZCHECKNUM=et_transaction_check.text.toString()
        } else {
            zcbRecurring.ZCHECKNUM=null
        }
        if (clearFlag) {
            zcbRecurring.ZISCLEARED=1
        } else {
            zcbRecurring.ZISCLEARED=0
        }
        // The note is written only when it is non-empty and not the Addnotehere placeholder.
        // Otherwise the note from NoteActivity, or the loaded one, remains.
        if (tv_transaction_note.text.isNotEmpty()) {
            if(tv_transaction_note.text.toString()!=getString(R.string.Addnotehere)){
                zcbRecurring.ZNOTE=tv_transaction_note.text.toString()
            }
        }
        zcbRecurring.ZRECURRING=recurringType

            if(editFlag){
                recurringViewModel.updateZCB_RECURRING(zcbRecurring)
            }else{
                recurringViewModel.insertZCB_RECURRING(zcbRecurring)
            }
        // RecurringService is started with the template's key after an edit, and with 0 after a
        // new insert.
        if(editFlag){
            val intent = Intent(this, RecurringService::class.java)
            intent.putExtra("Z_PK", zcbRecurring.Z_PK)
            startService(intent)
        }else{
            val intent = Intent(this, RecurringService::class.java)
            intent.putExtra("Z_PK", 0)
            startService(intent)
        }
        finish()
    }


    /**
     * A flag of true means save and false means cancel; every branch ends by deleting the helper's
     * pending photos. On save, a newly taken photo becomes ZATTRIBUTE9 with a fresh ZATTRIBUTE8
     * and is removed from the helper's list before deletePhotos is called. When editing, a new
     * photo replaces the old file, and a deleted photo with nothing new removes the old file and
     * clears the name.
     */
    private fun savePhoto(flag: Boolean) {
        if (editFlag) {
            if (flag) {//保存操作
                if (cameraUtils.getPhotoName().isNotBlank()) {
                    if (zcbRecurring.ZATTRIBUTE9 != null) {
                        cameraUtils.deletePhoto(zcbRecurring.ZATTRIBUTE9+".p")
                    }
                    zcbRecurring.ZATTRIBUTE9 = cameraUtils.getPhotoName()
                    zcbRecurring.ZATTRIBUTE8 = SystemUtil.getUUID()
                    cameraUtils.removePhotoListName(cameraUtils.getPhotoName())
                } else {
                    if (!photoFlag) {
                        if (zcbRecurring.ZATTRIBUTE9 != null) {
                            cameraUtils.deletePhoto(zcbRecurring.ZATTRIBUTE9+".p")
                            zcbRecurring.ZATTRIBUTE9 = null
                        }
                    }
                }
                cameraUtils.deletePhotos()
            } else {//取消操作
                cameraUtils.deletePhotos()
            }
        } else {
            if (flag) {//保存操作
                if (cameraUtils.getPhotoName().isNotBlank()) {
                    zcbRecurring.ZATTRIBUTE9 = cameraUtils.getPhotoName()
                    zcbRecurring.ZATTRIBUTE8 = SystemUtil.getUUID()
                    cameraUtils.removePhotoListName(cameraUtils.getPhotoName())
                }
                cameraUtils.deletePhotos()
            } else {
                cameraUtils.deletePhotos()
            }
        }
    }

    /**
     * The closing animation is set only for activityType 3 or 5, so edits close with the default
     * transition.
     */
    override fun finish() {
        super.finish()
        if (activityType == 3 || activityType == 5) {
            overridePendingTransition(
                R.anim.default_anim_first,
                R.anim.default_activityup_out
            )
        }
    }

    /**
     * Every touch on this window closes the payee suggestions before the event is dispatched.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (payeeUpWindow != null) payeeUpWindow!!.dismiss()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * When the keyboard appears, the calculator, the date popup and the repeat wheel close. When
     * it hides, the payee field loses focus and its list closes; the try block covers a null
     * payeeUpWindow when suggestions are off.
     */
    override fun windowChange() {
        super.windowChange()
        if(SystemUtil.isSoftShowing(this)){
            calculatorUpWindow.dismiss()
            dateLoopUpWindow.dismiss()
            llayout_transaction_recurring.visibility= View.GONE
        }else{
            try {
                et_transaction_addpayee.clearFocus()
                payeeUpWindow!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 重新设置结束日期
     *
     **/
    private fun updateDefaultEndDate() {
        // Adds a span chosen by recurringType to transactionDate: 0 adds one month, 1 three
        // months, 2 to 4 six months, 5 to 7 one year, 8 two years and 9 three years. Fields are
        // set on a lenient Calendar, so month index 10 plus 3 rolls into index 1 of the next year,
        // and a day 31 moved into a shorter month spills into the following month. After the end
        // wheel has moved, nothing changes.
        if(!editEndTimeFlag){
            val transactionCalendar = Calendar.getInstance()
            transactionCalendar.timeInMillis = transactionDate
            // Reads recurringType, which is set with the wheel's text: the wheel's own selection
            // is only updated once it is drawn, and it is hidden until the picker is opened.
            when (recurringType) {
                0 -> {
                    transactionCalendar[Calendar.MONTH] = transactionCalendar[Calendar.MONTH] + 1
                    endDate= transactionCalendar.timeInMillis
                }
                1 -> {
                    transactionCalendar[Calendar.MONTH] = transactionCalendar[Calendar.MONTH] + 3
                    endDate= transactionCalendar.timeInMillis
                }
                2, 3, 4 -> {
                    transactionCalendar[Calendar.MONTH] = transactionCalendar[Calendar.MONTH] + 6
                    endDate= transactionCalendar.timeInMillis
                }
                5, 6, 7 -> {
                    transactionCalendar[Calendar.YEAR] = transactionCalendar[Calendar.YEAR] + 1
                    endDate= transactionCalendar.timeInMillis
                }
                8 -> {
                    transactionCalendar[Calendar.YEAR] = transactionCalendar[Calendar.YEAR] + 2
                    endDate= transactionCalendar.timeInMillis
                }
                9 -> {
                    transactionCalendar[Calendar.YEAR] = transactionCalendar[Calendar.YEAR] + 3
                    endDate= transactionCalendar.timeInMillis
                }
            }
            tv_transaction_enddate.text = toYearDay(endDate, this)
        }
    }

    /**
     * In edit mode the first change to any field is logged once; editTimeFlag makes this happen
     * only once per screen. The stored start and end dates are kept, so the template is
     * regenerated from its own start. The argument only tags the log line with the source.
     */
    private fun dataChange(textValue:String){
        if(editFlag&&!editTimeFlag){
            LogShow(this,"来自于$textValue")
            editTimeFlag=true
        }
    }

    /**
     * Closes both popups and the repeat wheel before another screen opens.
     */
    private fun disMissView(){
        dateLoopUpWindow.dismiss()
        calculatorUpWindow.dismiss()
        llayout_transaction_recurring.visibility=View.GONE
    }

}

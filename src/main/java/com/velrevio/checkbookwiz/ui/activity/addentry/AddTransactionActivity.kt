/*
 * Drives a form for creating, editing or copying an expense, income or transfer entry, and stores
 * the result through TransactionViewModel. initData reads the launch extras and registers LiveData
 * observers. initView builds the popups and dialogs, then fills the form at once for a new entry,
 * or, when editing, after the stored row arrives through the transaction observer. Picker screens
 * answer through onActivityResult, which hands the chosen id back to the view model so that an
 * observer updates both zcbTransaction and the matching label. zcbTransaction, zAccount,
 * zToAccount, zcbCategory, zcbPayee and splitData form the shared working state that saveData
 * checks, completes and writes, after savePhoto has settled the image files.
 */
package com.velrevio.checkbookwiz.ui.activity.addentry

import android.content.DialogInterface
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.legacy.widget.Space
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.getNumberStr
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toEditString
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.customview.CalculatorView
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CURRENCYRATE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.ui.activity.accounts.AccountsActivity
import com.velrevio.checkbookwiz.ui.activity.home.ViewImageActivity
import com.velrevio.checkbookwiz.ui.activity.setting.categories.NoteActivity
import com.velrevio.checkbookwiz.ui.activity.setting.categories.SelectCategoryActivity
import com.velrevio.checkbookwiz.ui.activity.setting.payee.PayeeActivity
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.utils.customview.DialogUtils
import com.velrevio.checkbookwiz.utils.customview.EdittextMoneyUnits
import com.velrevio.checkbookwiz.utils.customview.EdittextUtils
import com.velrevio.checkbookwiz.utils.customview.LastInputStringEditText
import com.velrevio.checkbookwiz.utils.fileutil.CameraUtils
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil
import com.velrevio.checkbookwiz.viewmodel.TransactionViewModel

import java.io.File

/**
 * The mutable fields below hold the form state. zcbTransaction is replaced as a whole when the
 * stored row loads, so anything written into it before that observer fires does not survive.
 */
class AddTransactionActivity : CheckBookBaseActivity() {

    var activityType = 1//2: edit or copy, 3: preset account, 5: preset category, 6: preset payee
    var transactionType = 0//0: expense, 1: income, 2: transfer
    /**
     * Set only when activityType is 2. It covers both editing and copying, so code that must tell
     * those two apart also checks copyFlag.
     */
    var editFlag = false

    lateinit var zcbSetting: ZCB_SETTING
    lateinit var transcationViewModel: TransactionViewModel
    /**
     * Assigned in initView, and the account observer and initTransactionView both call it, so no
     * observer may deliver before initView has run.
     */
    lateinit var edittextMoneyUnits: EdittextMoneyUnits

    /**
     * Created only in initPayeesUpWindow, which runs only when the suggestion setting is on. The
     * payee list observer uses it, and queryPayeeList is called only from listeners that exist in
     * that same case.
     */
    lateinit var payeeArrayAdapter: ArrayAdapter<String>

    lateinit var dateLoopView: DateLoopView
    lateinit var calculatorUpWindowView: View
    lateinit var calculatorUpWindow: PopupWindow
    /**
     * Stays null unless payee suggestions are enabled. The focus listener checks for null, and
     * windowChange depends on its catch when the window is null.
     */
    var payeeUpWindow: PopupWindow? = null
    var upWindowFlag = false//whether the payee suggestion window is showing
    lateinit var dateLoopUpWindowView: View
    lateinit var dateLoopUpWindow: PopupWindow
    /**
     * Mirrors the cleared checkbox. The icon must change together with it, as the click toggle and
     * initTransactionView do, and saveData writes it to ZISCLEARED as 1 or 0.
     */
    var clearFlag = true
    var photoFlag = false//whether a photo is attached

    /**
     * Read from the extras only when activityType is 2. A copy loads the source row the way an
     * edit does, but saveData inserts it as a new row and savePhoto gives it its own image file.
     */
    var copyFlag = false

    /**
     * Key of the loaded row when editing. After an insert it takes the new key, so the split rows
     * are stored under the entry that was just written.
     */
    var zcbTransactionZpk = 0
    var zcbTransaction = ZCB_TRANSACTION()

    var zcbPayee = ZCB_PAYEE()
    var zAccount = ZCB_ACCOUNT()
    var zToAccount = ZCB_ACCOUNT()
    var zcbCategory = ZCB_CATEGORY()

    var transactionFlag = false
    /**
     * When the caller sets it, finish plays the default_activityup_out exit animation.
     */
    var animFlag = false

    /**
     * Currency symbol put in front of the amount text. Whenever an account is chosen, it is
     * replaced with the third part of that account's ZCURRENCY after splitting on "--".
     */
    var moneyUnit = "$"
    /**
     * Kept index-aligned with zcbPayeeList, so a tapped suggestion row maps straight to its payee
     * object.
     */
    var payeeNameList = ArrayList<String>()

    var zcbPayeeList = ArrayList<ZCB_PAYEE>()
    /**
     * Epoch milliseconds, starting at the launch time. The date wheel writes it, and saveData
     * converts it with javaToIosTime into ZDATE.
     */
    var transactionDate = System.currentTimeMillis()

    /**
     * Categories of a split entry, each carrying its part in splitAmount. It is filled from the
     * stored split rows or from the category picker result, and saveData writes it as split rows.
     */
    var splitData: ArrayList<ZCB_CATEGORY> = ArrayList()
    lateinit var calculatorView: CalculatorView
    lateinit var cameraUtils: CameraUtils
    lateinit var addPhotoDialog: DialogUtils.AddPhotoDialog
    lateinit var editPhotoDialog: DialogUtils.EditPhotoDialog

    /**
     * activityType 2 means the extras name an existing row to load. copyFlag then decides whether
     * saving updates that row or inserts a copy of it.
     */
    override fun initData() {
        var bundle = intent.extras
        if (bundle != null) {
            activityType = bundle.getInt("activityType", 1)
            transactionType = bundle.getInt("transactionType", 0)
            animFlag = bundle.getBoolean("animFlag", false)
            if (activityType == 2) {
                copyFlag = bundle.getBoolean("copyFlag", copyFlag)
                zcbTransactionZpk = bundle.getInt("zpk")
                editFlag = true
            }
        }

        transcationViewModel =
            ViewModelProvider(this).get(TransactionViewModel::class.java)
        moneyUnit = transcationViewModel.settingMoneyUnit
        zcbSetting = transcationViewModel.getZcbSetting()
        // Fires after initView calls queryTransactionData. It swaps in the stored row, repaints
        // the type selector without resetting the category (clickFlag false), and then fills the
        // whole form.
        transcationViewModel.getTransactionData().observe(this,
            Observer<ZCB_TRANSACTION> { result ->
                zcbTransaction = result!!
                setSelectType(zcbTransaction.ZTYPE!!, false)
                initTransactionView()
            })
        // Payee lookups from the type 6 preset, the payee picker and initTransactionView all land
        // here. The id is written into the entry at once, and saveData keeps it as long as the
        // typed name still matches.
        transcationViewModel.zcbPayeeData.observe(this,
            Observer<ZCB_PAYEE> { result ->
                zcbPayee = result!!
                findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).setText(zcbPayee.ZNAME!!)
                zcbTransaction.ZREL_PAYEE = result.Z_PK
            })
        // The current type decides which account column receives the id: the expense column, the
        // income column, or the source of a transfer. The rate row is re-checked afterwards
        // because the currency pair may have changed.
        transcationViewModel.zcbAccountData.observe(this,
            Observer<ZCB_ACCOUNT> { result ->
                zAccount = result!!
                if (transactionType == 0) {
                    findViewById<TextView>(R.id.tv_transaction_payee).setText(getString(R.string.Payee))
                    zcbTransaction.ZREL_EXPENSEACCOUNT = zAccount.Z_PK
                } else if (transactionType == 1) {
                    findViewById<TextView>(R.id.tv_transaction_payee).setText(getString(R.string.Payer))
                    zcbTransaction.ZREL_INCOMEACCOUNT = zAccount.Z_PK
                } else {
                    zcbTransaction.ZREL_FROMACCOUNT = zAccount.Z_PK
                }
                // Example: a ZCURRENCY whose third "--" part is "$" makes amounts read like
                // "$12.50", and the amount field's formatter is switched to that unit.
                moneyUnit = zAccount.ZCURRENCY!!.split("--")[2]
                edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
                findViewById<TextView>(R.id.tv_transaction_defaultaccount).text =
                    zAccount.ZNAME
                initRateLayout()
            })

        // Reached when the 1004 picker result or an edited transfer queries the destination
        // account. It stores the id, shows the name and re-checks whether a rate is needed.
        transcationViewModel.zcbToAccountData.observe(this,
            Observer<ZCB_ACCOUNT> { result ->
                zToAccount = result!!
                zcbTransaction.ZREL_TOACCOUNT = zToAccount.Z_PK
                findViewById<TextView>(R.id.tv_transaction_transfertaccount).text =
                    zToAccount.ZNAME
                initRateLayout()
            })

        // A Z_PK of 0 means no category, so the relation is set to null and the label is emptied.
        // Otherwise the label is the bare name when ZISCHILD is 1, and "Parent: Name" built from
        // ZREL_SUPERCATEGORY for any other value.
        transcationViewModel.zcbCategoryData.observe(this,
            Observer<ZCB_CATEGORY> { result ->
                zcbCategory = result!!

                LogShow(this,"数据"+editFlag + "||||" + zcbCategory.ZNAME+"|||"+zcbCategory.Z_PK)
                if (zcbCategory.Z_PK != 0) {
                    zcbTransaction.ZREL_CATEGORY = zcbCategory.Z_PK
                    if (zcbCategory.ZISCHILD == 1) {
                        findViewById<TextView>(R.id.tv_transaction_category).text =
                            zcbCategory.ZNAME
                    } else {
                        var superCategory =
                            transcationViewModel.getCategory(zcbCategory.ZREL_SUPERCATEGORY!!)
                        findViewById<TextView>(R.id.tv_transaction_category).text =
                            superCategory.ZNAME + ": " + zcbCategory.ZNAME
                    }
                } else {
                    zcbTransaction.ZREL_CATEGORY = null
                    findViewById<TextView>(R.id.tv_transaction_category).text =
                        ""
                }
            })

        // Both lists are rebuilt in place because the adapter holds payeeNameList itself.
        // upWindowFlag keeps an already open popup from being shown a second time, and an empty
        // result closes it.
        transcationViewModel.zcbPayeeListData.observe(this,
            Observer<ArrayList<ZCB_PAYEE>> { result ->
                zcbPayeeList.clear()
                zcbPayeeList.addAll(result)
                payeeNameList.clear()
                for (zcbPayee in zcbPayeeList) {
                    payeeNameList.add(zcbPayee.ZNAME!!)
                }
                payeeArrayAdapter.notifyDataSetChanged()
                LogShow(this, "数据" + result.size)
                if (payeeNameList.size > 0) {
                    if (!upWindowFlag) {
                        upWindowFlag = true
                        // Drops the list below the payee field, moved right by a ninth of the
                        // display width and up by 25 pixels.
                        payeeUpWindow!!.showAsDropDown(
                            findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee),
                            getActivityDisplay().width / 9,
                            -25
                        )
                    }
                } else {
                    payeeUpWindow!!.dismiss()
                }
            })
    }

    override fun initLayout(): Int = R.layout.activity_addentry

    /**
     * The order matters: the photo dialogs must exist before initTransactionView, which reads
     * cameraUtils when an edited entry has a photo.
     */
    override fun initView() {
        setSoftInput(findViewById<LinearLayout>(R.id.llayout_root))
        initTitle()
        // The rate field is limited to 4 decimal places, the same 4 used by toNumSize when a rate
        // is shown.
        EdittextUtils.setDecimalEditText(
            findViewById<EditText>(R.id.et_transaction_rate),
            4
        )
        edittextMoneyUnits =
            EdittextMoneyUnits(findViewById<LastInputStringEditText>(R.id.et_transaction_amount))
        // Gives the check number a numeric keyboard. setRawInputType changes only the keyboard
        // type, not which characters the field accepts.
        findViewById<LastInputStringEditText>(R.id.et_transaction_check).setRawInputType(InputType.TYPE_CLASS_NUMBER)
        initPopupWindow()
        initPhotoDialog()
        initCustomDialog()
        setOnClick()
        // When editing, the form waits for the transaction observer to call initTransactionView. A
        // new entry is filled right away from defaults and presets.
        if (editFlag) {
            transcationViewModel.queryTransactionData(zcbTransactionZpk)
        } else {
            initTransactionView()
        }
        // These are the fields whose focus is cleared before the note screen opens.
        editTextList = arrayListOf(
            findViewById<LastInputStringEditText>(R.id.et_transaction_amount),
            findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee),
            findViewById<LastInputStringEditText>(R.id.et_transaction_check),
            findViewById<EditText>(R.id.et_transaction_rate)
        )
        // Suggestions are set up only when zcbSetting.ZATTRIBUTE2 is "YES". Otherwise the payee
        // field is plain text, and saveData alone resolves the name.
        if (zcbSetting.ZATTRIBUTE2.equals("YES")) {
            initPayeesUpWindow()
            findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Closes the list when the field is emptied, or when code sets the text
                        // while the field has no focus, such as a payee picked on another screen.
                        // Only typing in the focused field starts a query.
                        if (s == null || s.isEmpty() || !findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).hasFocus()) {
                            payeeUpWindow!!.dismiss()
                            return
                        } else {
                            transcationViewModel.queryPayeeList(s.toString())
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
        }
        // When the field regains focus with text already in it, the query runs again so the list
        // reappears. The null check keeps this off when suggestions are disabled.
        findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    var et_payee = findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee)
                    val text = et_payee.text.toString()
                    if (text.isNotEmpty() && payeeUpWindow != null) {
                        transcationViewModel.queryPayeeList(text)
                    }
                }
            }

    }

    /**
     * Sets up the title bar.
     */
    private fun initTitle() {
        // A copy is titled as a new entry because saving inserts it.
        if (editFlag && !copyFlag) {
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text =
                getString(R.string.EditTransaction)
        } else {
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text =
                getString(R.string.AddTransaction)
        }
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Cancel)
        findViewById<TextView>(R.id.titleright_tv).text = getString(R.string.Save)
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        // Cancel drops the photos taken in this session through savePhoto(false), then leaves
        // without writing anything.
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            savePhoto(false)
            finish()
        }
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            saveData()
        }
    }

    /**
     * Sets up the calculator and date picker popup windows.
     */
    private fun initPopupWindow() {
        calculatorUpWindowView =
            LayoutInflater.from(this).inflate(R.layout.popupwindow_calculator, null)
        var llayout_calculator_down =
            calculatorUpWindowView.findViewById<LinearLayout>(R.id.llayout_calculator_down)
        calculatorView =
            calculatorUpWindowView.findViewById<CalculatorView>(R.id.cv_pop_calculatorview)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup spans the full width and is as
        // tall as its content.
        calculatorUpWindow = PopupWindow(calculatorUpWindowView, -1, -2)
        calculatorUpWindow.animationStyle = R.style.PopupAnimation
        llayout_calculator_down.setOnClickListener {
            calculatorUpWindow.dismiss()
        }
        // The spacer made visible when the calculator opens is hidden here, so it disappears
        // however the popup is closed.
        calculatorUpWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                findViewById<Space>(R.id.sp_transaction_bottom1).visibility = View.GONE
            }
        })
        calculatorView.addOnResultListener(object : CalculatorView.OnResultListener {
            override fun onResult(result: String) {
                // Rebuilds the amount text with the unit placed after any minus sign. Example with
                // "$": a result of "-12.5" parses below zero and numberstr becomes "12.5", so the
                // field reads "-$12.5"; a result of "12.5" gives "$12.5".
                val number = getNumberStr(result, moneyUnit)
                var numberstr = result.replace("-", "")
                val amountText = if (number < 0) {
                    "-" + moneyUnit + numberstr
                } else {
                    moneyUnit + numberstr
                }
                findViewById<LastInputStringEditText>(R.id.et_transaction_amount).setText(
                    amountText
                )
            }
        })

        dateLoopUpWindowView =
            LayoutInflater.from(this).inflate(R.layout.popupwindow_dateloop, null)
        var tv_loop_hidden = dateLoopUpWindowView.findViewById<TextView>(R.id.tv_poploop_hidden)
        dateLoopView = dateLoopUpWindowView.findViewById<DateLoopView>(R.id.dlpv_poploop_date)
        dateLoopUpWindow = PopupWindow(dateLoopUpWindowView, -1, -2)
        dateLoopUpWindow.animationStyle = R.style.PopupAnimation
        dateLoopView.initLoopView(SystemUtil.getSystemLanguageLocale(), "年")
        // The wheel starts at transactionDate. The date row's click handler sets its position
        // again on every opening, since the date may have changed in the meantime.
        dateLoopView.initLoopViewPosition(transactionDate)
        tv_loop_hidden.setOnClickListener {
            dateLoopUpWindow.dismiss()
        }
        dateLoopUpWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                findViewById<Space>(R.id.sp_transaction_bottom).visibility = View.GONE
            }
        })
        // Every wheel change updates both the label and transactionDate, so the date needs no
        // confirm step before saving.
        dateLoopView.setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(timestamp: Long) {
                findViewById<TextView>(R.id.tv_transaction_date).text =
                    toYearDay(timestamp, this@AddTransactionActivity)
                transactionDate = timestamp
            }
        })
    }

    /**
     * Sets up the dialogs for adding, replacing, deleting and viewing the photo.
     */
    private fun initPhotoDialog() {
        cameraUtils =
            CameraUtils(
                this,
                File("/data/data/com.velrevio.checkbookwiz/databases/images")
            )
        // The add dialog is used while no photo is attached, and the edit dialog once photoFlag is
        // set. Each option closes its dialog after starting the camera or the gallery.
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
        // Clears the attachment on screen and through cameraUtils. The stored file named by
        // ZATTRIBUTE is removed later, when savePhoto(true) sees photoFlag false on an edit.
        editPhotoDialog.deletePhotoTv.setOnClickListener {
            photoFlag = false
            findViewById<ImageView>(R.id.iv_transaction_photo).setImageDrawable(
                getDrawable(R.drawable.btn_avatar_add2x)
            )
            cameraUtils.deletePhoto()
            editPhotoDialog.disMiss()

        }
        // A photo taken in this session (photoName not blank) is shown instead of the one already
        // stored on the entry.
        editPhotoDialog.viewPhotoTv.setOnClickListener {
            editPhotoDialog.disMiss()
            var bundle = Bundle()
            if (!cameraUtils.photoName.isBlank()) {
                bundle.putString("photoName", cameraUtils.photoName)
            } else {
                bundle.putString("photoName", zcbTransaction.ZATTRIBUTE)
            }
            startActivityIntent(ViewImageActivity::class.java, bundle)
        }
    }

    /**
     * Here the confirm dialog serves the rate update. Its right button closes the spinner and
     * reports the update as not done with showRateProgressDialog(false).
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

    private fun setOnClick() {
        // Both popups and the keyboard are closed first, so the bottom dialog is not covered.
        findViewById<ImageView>(R.id.iv_transaction_photo).setOnClickListener {
            dateLoopUpWindow.dismiss()
            calculatorUpWindow.dismiss()
            KeyboardUtil.hideInput(findViewById<LastInputStringEditText>(R.id.et_transaction_amount), this)
            if (photoFlag) {
                SystemUtil.showDialog(
                    editPhotoDialog.dialog,
                    this,
                    0.9,
                    0,
                    Gravity.BOTTOM
                )
            } else {
                SystemUtil.showDialog(
                    addPhotoDialog.dialog,
                    this,
                    0.9,
                    0,
                    Gravity.BOTTOM
                )
            }
        }

        findViewById<ImageView>(R.id.iv_transaction_calcultor).setOnClickListener {
            KeyboardUtil.hideInput(findViewById<LastInputStringEditText>(R.id.et_transaction_amount), this)
            dateLoopUpWindow.dismiss()
            findViewById<Space>(R.id.sp_transaction_bottom1).visibility = View.VISIBLE
            calculatorUpWindow.showAtLocation(
                findViewById<LinearLayout>(R.id.llayout_root),
                Gravity.BOTTOM,
                0,
                0
            )
        }

        // Passes the current payee id to the picker. Clearing focus first means the text set from
        // the picker's result will not open suggestions, because the watcher queries only while
        // the field has focus.
        findViewById<ImageView>(R.id.iv_transaction_addpayee).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("adapterType", 2)
            bundle.putInt("zpk", zcbPayee.Z_PK)
            findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).clearFocus()
            dateLoopUpWindow.dismiss()
            startActivityResult(PayeeActivity::class.java, 1001, bundle)
            rightIn()
        }

        // Request 1003. The picker answers with result code 1003 and the chosen zpk.
        findViewById<LinearLayout>(R.id.llayout_transaction_fromaccount).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("zpk", zAccount.Z_PK)
            bundle.putInt("activityType", 1)
            dateLoopUpWindow.dismiss()
            startActivityResult(AccountsActivity::class.java, 1003, bundle)
        }
        // Request 1004 shares result code 1003 with the source picker, so only the request code
        // tells the two apart. The current destination is passed only for a transfer that has one,
        // and 0 otherwise.
        findViewById<LinearLayout>(R.id.llayout_transaction_toaccount).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(
                "zpk",
                if (transactionType == 2 && zcbTransaction.ZREL_TOACCOUNT != null) zcbTransaction.ZREL_TOACCOUNT!! else 0
            )
            bundle.putInt("activityType", 1)
            dateLoopUpWindow.dismiss()
            startActivityResult(AccountsActivity::class.java, 1004, bundle)
        }

        // A split entry hands its parts to the picker so they can be edited. Otherwise the single
        // category id is sent, 0 when none is set. categoryType and moneyUnit go along in both
        // cases.
        findViewById<LinearLayout>(R.id.llayout_transaction_category).setOnClickListener {
            val bundle = Bundle()
            var zpk = 0
            if (zcbTransaction.ZISSPLIT == 1) {
                bundle.putBoolean("splitFlag", true)
                bundle.putParcelableArrayList("splitData", splitData)
            } else {
                zpk = if (zcbTransaction.ZREL_CATEGORY != null) zcbTransaction.ZREL_CATEGORY!! else 0
                bundle.putBoolean("splitFlag", false)
                bundle.putInt("zpk", zpk)
            }
            bundle.putInt("categoryType", transactionType)
            bundle.putString("moneyUnit", moneyUnit)
            dateLoopUpWindow.dismiss()
            startActivityResult(SelectCategoryActivity::class.java, 1005, bundle)
        }


        // Hides the keyboard and the calculator, then reopens the wheel at the current
        // transactionDate.
        findViewById<LinearLayout>(R.id.llayout_transaction_date).setOnClickListener {
            KeyboardUtil.hideInput(findViewById<LinearLayout>(R.id.llayout_root), this)
            calculatorUpWindow.dismiss()
            findViewById<Space>(R.id.sp_transaction_bottom).visibility = View.VISIBLE
            dateLoopView.initLoopViewPosition(transactionDate)
            dateLoopUpWindow.showAtLocation(
                findViewById<LinearLayout>(R.id.llayout_root),
                Gravity.BOTTOM,
                0,
                0
            )
        }

        // Only reveals the recurring section and closes the date wheel.
        findViewById<LinearLayout>(R.id.llayout_recurring).setOnClickListener {
            KeyboardUtil.hideInput(findViewById<LastInputStringEditText>(R.id.et_transaction_amount), this)
            dateLoopUpWindow.dismiss()
            findViewById<LinearLayout>(R.id.llayout_transaction_recurring).visibility =
                View.VISIBLE
        }

        // The icon is set for the state being switched to, and then the flag flips. Example: true
        // shows the unselected icon and becomes false.
        findViewById<ImageView>(R.id.iv_transaction_clear).setOnClickListener {
            if (clearFlag) {
                findViewById<ImageView>(R.id.iv_transaction_clear).setImageDrawable(
                    resources.getDrawable(R.drawable.cell_no_select2x)
                )
            } else {
                findViewById<ImageView>(R.id.iv_transaction_clear).setImageDrawable(
                    resources.getDrawable(R.drawable.cell_select2x)
                )
            }
            clearFlag = !clearFlag
        }

        // Focus is cleared from every field so none keeps it while the note screen is open.
        findViewById<LinearLayout>(R.id.llayout_transaction_note).setOnClickListener {
            KeyboardUtil.hideInput(findViewById<LinearLayout>(R.id.llayout_root), this)
            for (editText in editTextList) {
                editText.clearFocus()
            }
            dateLoopUpWindow.dismiss()
            val bundle = Bundle()
            bundle.putString("Note", zcbTransaction.ZNOTE)
            dateLoopUpWindow.dismiss()
            startActivityResult(NoteActivity::class.java, 1002, bundle)
            rightIn()
        }
        // Tapping the type that is already selected does nothing, so the category is not reset.
        findViewById<TextView>(R.id.tv_transaction_expense).setOnClickListener {
            if (transactionType != 0)
                setSelectType(0)
        }

        findViewById<TextView>(R.id.tv_transaction_income).setOnClickListener {
            if (transactionType != 1)
                setSelectType(1)
        }

        findViewById<TextView>(R.id.tv_transaction_transfer).setOnClickListener {
            if (transactionType != 2)
                setSelectType(2)
        }

        // A split transaction's amount comes from its parts, so direct editing is blocked
        findViewById<LastInputStringEditText>(R.id.et_transaction_amount).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return if (zcbTransaction.ZISSPLIT == 1)
                    true
                else
                    false
            }
        })

        // Returning true swallows the touch, so the calculator cannot open for a split entry.
        // Returning false lets the click listener run.
        findViewById<ImageView>(R.id.iv_transaction_calcultor).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return zcbTransaction.ZISSPLIT == 1
            }
        })
        // Fetches rates online on demand. updateNetWorkRate fills the rate field later.
        findViewById<ImageView>(R.id.iv_transaction_rate).setOnClickListener {
            getNetWorkRate()
        }

    }

    // Fills the form from the edited transaction or with defaults for a new one
    private fun initTransactionView() {
        // This branch runs after the stored row has arrived. The lookups below answer through the
        // observers, which fill in the payee, category and account labels.
        if (editFlag) {
            if (zcbTransaction.ZATTRIBUTE != null && !zcbTransaction.ZATTRIBUTE.isNullOrBlank()) {
                photoFlag = true
                // Image files are named after ZATTRIBUTE with a ".p" suffix.
                var bitmap = cameraUtils.getBitMap(zcbTransaction.ZATTRIBUTE + ".p")
                findViewById<ImageView>(R.id.iv_transaction_photo).setImageBitmap(
                    bitmap
                )
            }
            // Transfers have no payee or category, only two accounts.
            if (zcbTransaction.ZTYPE != 2) {
                transcationViewModel.queryPayee(zcbTransaction.ZREL_PAYEE!!)
                if (zcbTransaction.ZISSPLIT != 1) {
                    transcationViewModel.queryCategory(zcbTransaction.ZREL_CATEGORY!!)
                } else {
                    // Rebuilds splitData from the stored split rows and gives each category its
                    // amount in splitAmount. One split shows that category's name, and two or more
                    // show the Split label.
                    var splitdata = transcationViewModel.getSplit(zcbTransactionZpk)
                    splitData.clear()
                    for (split in splitdata) {
                        val splitCategory = transcationViewModel.getCategory(split.ZREL_CATEGORY)
                        splitCategory.splitAmount = split.ZAMOUNT
                        splitData.add(splitCategory)
                    }
                    if (splitdata.size == 1) {
                        initCategoryTv(splitData[0])
                    } else {
                        findViewById<TextView>(R.id.tv_transaction_category).text =
                            getString(R.string.Split)
                    }
                }
                // Any non-transfer type other than 0 is read as income, so the income account is
                // queried.
                if (zcbTransaction.ZTYPE == 0) {
                    transcationViewModel.queryAccount(
                        zcbTransaction.ZREL_EXPENSEACCOUNT!!,
                        zcbTransaction.ZTYPE!!
                    )
                } else {
                    transcationViewModel.queryAccount(
                        zcbTransaction.ZREL_INCOMEACCOUNT!!,
                        zcbTransaction.ZTYPE!!
                    )
                }
            } else {
                // The source is queried with type 0 and the destination with the transfer's type.
                // The 1003 and 1004 picker results use the same pair.
                transcationViewModel.queryAccount(zcbTransaction.ZREL_FROMACCOUNT!!, 0)
                transcationViewModel.queryAccount(
                    zcbTransaction.ZREL_TOACCOUNT!!,
                    zcbTransaction.ZTYPE!!
                )
            }
            // A copy keeps the launch time in transactionDate instead of the source's date.
            if (!copyFlag) {
                transactionDate = iosToJavaTime(zcbTransaction.ZDATE)
            }
            findViewById<TextView>(R.id.tv_transaction_date).text =
                toYearDay(transactionDate, this)
            if (zcbTransaction.ZCHECKNUMBER != null) {
                findViewById<LastInputStringEditText>(R.id.et_transaction_check).setText(
                    zcbTransaction.ZCHECKNUMBER
                )
            }
            // A ZISCLEARED of 0 unchecks the box. Any other value, null included, checks it.
            if (zcbTransaction.ZISCLEARED == 0) {
                clearFlag = false
                findViewById<ImageView>(R.id.iv_transaction_clear).setImageDrawable(
                    resources.getDrawable(R.drawable.cell_no_select2x)
                )
            } else {
                clearFlag = true
                findViewById<ImageView>(R.id.iv_transaction_clear).setImageDrawable(
                    resources.getDrawable(R.drawable.cell_select2x)
                )
            }

            edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
            findViewById<LastInputStringEditText>(R.id.et_transaction_amount).setText(
                toEditString(
                    zcbTransaction.ZAMOUNT!!
                )
            )
            findViewById<TextView>(R.id.tv_transaction_note).text = zcbTransaction.ZNOTE ?: ""
        } else {
            // Type 3 launches carry accountZpk. Any other new entry starts on the default account.
            if (activityType != 3) {
                zAccount = transcationViewModel.getDefaultcbAccount()
            } else {
                var bundle = intent.extras
                var zpk = bundle!!.getInt("accountZpk")
                zAccount = transcationViewModel.getZcbAccount(zpk)
            }
            moneyUnit = zAccount.ZCURRENCY!!.split("--")[2]
            edittextMoneyUnits.setMoneyTextWacther(moneyUnit)
            // With "$" the empty amount shows the hint "$0.00".
            findViewById<LastInputStringEditText>(R.id.et_transaction_amount).hint =
                "$moneyUnit" + "0.00"
            // Stored as the expense account for now. saveData rewrites the account columns for
            // whatever type is selected at save time.
            zcbTransaction.ZREL_EXPENSEACCOUNT = zAccount.Z_PK
            findViewById<TextView>(R.id.tv_transaction_defaultaccount).text =
                zAccount.ZNAME
            findViewById<TextView>(R.id.tv_transaction_date).text =
                toYearDay(transactionDate, this)
            // Type 5 presets the category from categoryZpk. Otherwise the default category for the
            // launch type is used.
            if (activityType == 5) {
                var bundle = intent.extras
                var zpk = bundle!!.getInt("categoryZpk")
                zcbCategory = transcationViewModel.getCategory(zpk)
            } else {
                zcbCategory =
                    transcationViewModel.getDefaultcbCategory(transactionType)
            }

            zcbTransaction.ZREL_CATEGORY = zcbCategory.Z_PK
            initCategoryTv(zcbCategory)

            // Type 6 presets the payee. The answer arrives through the payee observer, which fills
            // in the field.
            if (activityType == 6) {
                var bundle = intent.extras
                var zpk = bundle!!.getInt("payeeZpk")
                transcationViewModel.queryPayee(zpk)
            }


            // New transactions start cleared only when zcbSetting.ZATTRIBUTE is "YES".
            if (zcbSetting.ZATTRIBUTE.equals("YES")) {
                clearFlag = true
                findViewById<ImageView>(R.id.iv_transaction_clear).setImageDrawable(
                    resources.getDrawable(R.drawable.cell_select2x)
                )
            } else {
                clearFlag = false
                findViewById<ImageView>(R.id.iv_transaction_clear).setImageDrawable(
                    resources.getDrawable(R.drawable.cell_no_select2x)
                )
            }
            // Income needs only the selector repainted. clickFlag false keeps the category that
            // was just chosen.
            if (transactionType == 1) {
                setSelectType(1, false)
            }

        }

    }

    /**
     * Sets up the popup that suggests matching payees while typing.
     */
    private fun initPayeesUpWindow() {
        var payeesView = layoutInflater.inflate(R.layout.dialog_payeedata, null)
        var lv_payeedata = payeesView.findViewById<ListView>(R.id.lv_payeedata)
        payeeArrayAdapter = ArrayAdapter(
            this, R.layout.item_text_1, payeeNameList
        )
        lv_payeedata.adapter = payeeArrayAdapter
        lv_payeedata.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // position indexes both lists, which the list observer keeps aligned. The chosen
                // object is kept so saveData can use its id while the typed name is unchanged.
                zcbPayee = zcbPayeeList[position]
                findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).setText(
                    payeeNameList[position]
                )
                payeeUpWindow!!.dismiss()
                KeyboardUtil.hideInput(findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee), this@AddTransactionActivity)
            }
        }
        // Wraps its content on both sides. The dismiss listener resets upWindowFlag, so the next
        // non-empty result opens the list again.
        payeeUpWindow = PopupWindow(payeesView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        payeeUpWindow!!.setOnDismissListener {
            upWindowFlag = false
        }
    }

    /**
     * Shows the category name, prefixed with its parent category for subcategories.
     */
    private fun initCategoryTv(zcbCategory: ZCB_CATEGORY) {
        // Follows the same rule as the category observer: ZISCHILD 1 shows the bare name, and
        // other values show the parent's name first.
        if (zcbCategory.ZISCHILD == 1) {
            findViewById<TextView>(R.id.tv_transaction_category).text =
                zcbCategory.ZNAME
        } else {
            var superCategory =
                transcationViewModel.getCategory(zcbCategory.ZREL_SUPERCATEGORY!!)
            findViewById<TextView>(R.id.tv_transaction_category).text =
                superCategory.ZNAME + ": " + zcbCategory.ZNAME
        }

    }

    /**
     * Switches between expense, income and transfer and updates the form.
     */
    private fun setSelectType(type: Int, clickFlag: Boolean = true) {
        // The keyboard and date wheel are closed before the form changes shape.
        KeyboardUtil.hideInput(findViewById<LinearLayout>(R.id.llayout_root), this)
        dateLoopUpWindow.dismiss()
        transactionType = type
        // Type 2 skips all category work because transfers do not use one.
        if (type != 2) {
            // clickFlag false only repaints, for calls made while a row is loading.
            if (clickFlag) {
                // When an edited entry returns to its stored type, a split entry gets its stored
                // parts back and a plain entry gets that type's default category.
                if (editFlag && zcbTransaction.ZTYPE == type) {
                    if (zcbTransaction.ZISSPLIT != 1) {
                        zcbCategory =
                            transcationViewModel.getDefaultcbCategory(transactionType)
                        transcationViewModel.queryCategory(zcbCategory.Z_PK)
                    } else {
                        var splitdata = transcationViewModel.getSplit(zcbTransactionZpk)
                        splitData.clear()
                        for (split in splitdata) {
                            val splitCategory =
                                transcationViewModel.getCategory(split.ZREL_CATEGORY)
                            splitCategory.splitAmount = split.ZAMOUNT
                            splitData.add(splitCategory)
                        }
                        if (splitdata.size == 1) {
                            initCategoryTv(splitData[0])
                        } else {
                            findViewById<TextView>(R.id.tv_transaction_category).text =
                                getString(R.string.Split)
                        }
                    }
                } else {
                    // Switching to another type drops any split and selects that type's default
                    // category. The category observer then updates the label.
                    zcbTransaction.ZISSPLIT = 0
                    zcbCategory =
                        transcationViewModel.getDefaultcbCategory(transactionType)
                    LogShow(this, "数据zpok" + zcbCategory.Z_PK)
                    transcationViewModel.queryCategory(zcbCategory.Z_PK)
                }
            }
        }


        // Every tab is first reset to the unselected look, and the chosen tab is highlighted
        // below.
        findViewById<TextView>(R.id.tv_transaction_expense).setTextColor(resources.getColor(R.color.titleColor))
        findViewById<TextView>(R.id.tv_transaction_income).setTextColor(resources.getColor(R.color.titleColor))
        findViewById<TextView>(R.id.tv_transaction_transfer).setTextColor(resources.getColor(R.color.titleColor))
        findViewById<TextView>(R.id.tv_transaction_expense).background =
            resources.getDrawable(R.drawable.shape_exportfilterleftwhite)
        findViewById<TextView>(R.id.tv_transaction_income).background =
            resources.getDrawable(R.color.transparent)
        findViewById<TextView>(R.id.tv_transaction_transfer).background =
            resources.getDrawable(R.drawable.shape_exportfilterrightwhite)
        // Expense and income show the payee and category rows, and hide the destination account
        // and the rate row.
        if (type != 2) {
            findViewById<LinearLayout>(R.id.llayout_transaction_toaccount).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llayout_transaction_payee).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.llayout_transaction_category).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.tv__transaction_fromaccount).text =
                getString(R.string.Account)
            findViewById<LinearLayout>(R.id.llayout_transaction_rate).visibility = View.GONE
        }
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_transaction_expense).setTextColor(loadColor(this, R.color.colorWhite))
                findViewById<TextView>(R.id.tv_transaction_expense).background =
                    getDrawable(R.drawable.shape_exportfilterleft)
                findViewById<TextView>(R.id.tv_transaction_payee).text =
                    getString(R.string.Payee)
                findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).hint = getString(R.string.PayeeName)

            }
            1 -> {
                findViewById<TextView>(R.id.tv_transaction_income).setTextColor(loadColor(this, R.color.colorWhite))
                findViewById<TextView>(R.id.tv_transaction_income).background =
                    getDrawable(R.color.titleColor)
                findViewById<TextView>(R.id.tv_transaction_payee).text =
                    getString(R.string.Payer)
                findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).hint =
                    getString(R.string.PayerName)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_transaction_transfer).setTextColor(loadColor(this, R.color.colorWhite))
                findViewById<TextView>(R.id.tv_transaction_transfer).background =
                    getDrawable(R.drawable.shape_exportfilterright)
                findViewById<LinearLayout>(R.id.llayout_transaction_toaccount).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.llayout_transaction_payee).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.llayout_transaction_category).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv__transaction_fromaccount).text =
                    getString(R.string.FromAccount)
                // The rate row depends on both accounts, so it is checked again when a transfer is
                // chosen.
                initRateLayout()
            }
        }
    }

    /**
     * Shows the exchange rate row when both accounts are set and use different currencies.
     */
    private fun initRateLayout() {
        // A Z_PK of 0 means that account is not set yet, so no rate is shown.
        if (zAccount.Z_PK != 0 && zToAccount.Z_PK != 0) {
            // The whole ZCURRENCY strings are compared, while the labels show only the part before
            // the first "--".
            if (!zAccount.ZCURRENCY.equals(zToAccount.ZCURRENCY)) {
                findViewById<LinearLayout>(R.id.llayout_transaction_rate).visibility =
                    View.VISIBLE;
                findViewById<TextView>(R.id.tv_transaction_fromcurrency).text =
                    zAccount.ZCURRENCY!!.split("--")[0]
                findViewById<TextView>(R.id.tv_transaction_tocurrency).text =
                    zToAccount.ZCURRENCY!!.split("--")[0]
                var rate = 1.0
                // A rate already stored on the entry takes priority. Otherwise the view model's
                // rate is used, and if its rateFlag is false an online fetch starts, whose result
                // later replaces the field.
                if (zcbTransaction.ZCURRENCYRATE != null) {
                    rate = zcbTransaction.ZCURRENCYRATE!!
                } else {
                    rate = transcationViewModel.getZcbCurrencyrate(
                        zAccount,
                        zToAccount)
                    if (!transcationViewModel.rateFlag) {
                        getNetWorkRate()
                    }
                }

                findViewById<EditText>(R.id.et_transaction_rate).setText(
                    toNumSize(rate.toString(), 4)
                )
            } else {
                findViewById<LinearLayout>(R.id.llayout_transaction_rate).visibility =
                    View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.llayout_transaction_rate).visibility =
                View.GONE
        }
    }

    /**
     * Each picker is matched on both request and result code, so any other result code, such as
     * backing out, changes nothing. Every result is also passed to cameraUtils afterwards for
     * photo capture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A zpk of 0 means nothing was chosen, and the current payee stays.
        if (requestCode == 1001 && resultCode == 1002) {
            var zpk = data!!.getIntExtra("zpk", 0)
            if (zpk != 0) {
                transcationViewModel.queryPayee(zpk)
            }
        }

        // The note is stored at once. saveData copies the label again only when it differs from
        // the placeholder.
        if (requestCode == 1002 && resultCode == 1002) {
            var note = data!!.getStringExtra("Note")
            zcbTransaction.ZNOTE = note
            findViewById<TextView>(R.id.tv_transaction_note).text = note
            findViewById<TextView>(R.id.tv_transaction_note).hint = note
        }

        if (requestCode == 1003 && resultCode == 1003) {
            var zpk = data!!.getIntExtra("zpk", 0)
            if (zpk != 0) {
                // Expense and income pass their own type. A transfer's source passes 0, which
                // matches initTransactionView.
                if (transactionType == 0) {
                    transcationViewModel.queryAccount(zpk, transactionType)
                } else if (transactionType == 1) {
                    transcationViewModel.queryAccount(zpk, transactionType)
                } else {
                    transcationViewModel.queryAccount(zpk, 0)
                }
            }
        }
        if (requestCode == 1004 && resultCode == 1003) {
            var zpk = data!!.getIntExtra("zpk", 0)
            if (zpk != 0) {
                transcationViewModel.queryAccount(zpk, transactionType)
            }
        }

        if (requestCode == 1005 && resultCode == 1005) {
            var splitFlag = data!!.getBooleanExtra("splitFlag", false)
            // The parts are summed with BigDecimalUtils.add, for example 12.50 + 7.25 = 19.75,
            // which becomes ZAMOUNT and the amount text. An empty list sets ZISSPLIT to 1 but
            // keeps the earlier parts and amount.
            if (splitFlag == true) {
                zcbTransaction.ZISSPLIT = 1
                var splitDataList =
                    data?.getParcelableArrayListExtra<ZCB_CATEGORY>("splitData")
                if (splitDataList != null && splitDataList.size > 0) {
                    splitData.clear()
                    splitData.addAll(splitDataList)
                    if (splitData.size > 1) {
                        findViewById<TextView>(R.id.tv_transaction_category).text =
                            getString(R.string.Split)
                    } else {
                        initCategoryTv(splitData[0])
                    }
                    var amount = 0.00
                    for (split in splitData) {
                        if (split.splitAmount != null) {
                            amount = BigDecimalUtils.add(amount, split.splitAmount!!)
                        }
                    }
                    zcbTransaction.ZAMOUNT = amount
                    findViewById<LastInputStringEditText>(R.id.et_transaction_amount).setText(
                        toEditString(amount)
                    )
                }
            } else {
                // Choosing a single category clears the split flag, and saveData then removes any
                // stored split rows.
                zcbTransaction.ZISSPLIT = 0
                var zpk = data!!.getIntExtra("zpk", 0)
                if (zpk != 0) {
                    transcationViewModel.queryCategory(zpk)
                }
            }
        }
        // This step only ever moves photoFlag from false to true. Only the delete action sets it
        // back to false.
        var photo =
            cameraUtils.onResult(requestCode, resultCode, data, findViewById(R.id.iv_transaction_photo))
        if (!photoFlag) {
            photoFlag = photo
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission answers go to cameraUtils with a listener that ignores errors.
        cameraUtils.PermissionsResult(
            requestCode,
            permissions,
            grantResults,
            CameraUtils.CameraErrorListerer { }
        )
    }

    /**
     * Validates the form and saves the transaction.
     */
    private fun saveData() {
        // The type comes from the selector at save time, not from the loaded row.
        zcbTransaction.ZTYPE = transactionType
        // The unit is stripped before parsing. Example with "$": "-$5" becomes "-5", parses below
        // zero, and is refused before anything is written.
        val amount = getNumberStr(
            findViewById<LastInputStringEditText>(R.id.et_transaction_amount).text.toString().replace(moneyUnit, "")
        )
        if (amount < 0) {
            showErrorDialog(getString(R.string.Theamountcannotbeanegativevalue))
            return
        }
        zcbTransaction.ZAMOUNT = amount



        // A transfer needs a destination that differs from the source. Every valid transfer writes
        // a rate record, with 1.0 when both currencies match, and the rate is kept on the entry as
        // well.
        if (transactionType == 2) {
            if (zToAccount.Z_PK == 0) {
                showErrorDialog(
                    getString(
                        R.string.cannotbeempty,
                        getString(R.string.ToAccount)
                    )
                )
                return
            }
            if (zToAccount.Z_PK == zAccount.Z_PK) {
                showErrorDialog(getString(R.string.FromAccountandToAccountcannotbesame))
                return
            } else {
                var zcbCurrencyRate = ZCB_CURRENCYRATE();
                zcbCurrencyRate.ZFROMACCOUNTCURRENCY = zAccount.ZCURRENCY
                zcbCurrencyRate.ZTOACCOUNTCURRENCY = zToAccount.ZCURRENCY
                if (zcbCurrencyRate.ZFROMACCOUNTCURRENCY.equals(zcbCurrencyRate.ZTOACCOUNTCURRENCY)) {
                    zcbCurrencyRate.ZCURRENCYRATE = 1.0
                } else {
                    zcbCurrencyRate.ZCURRENCYRATE =
                        getNumberStr(findViewById<EditText>(R.id.et_transaction_rate).text.toString())
                }

                transcationViewModel.insertZcbCurrencyrate(zcbCurrencyRate)
                zcbTransaction.ZCURRENCYRATE = zcbCurrencyRate.ZCURRENCYRATE
            }
        }

        // Photos are settled only once the checks above have passed.
        savePhoto(true)
        // The payee is resolved in this order: the picked payee if its name still equals the text,
        // then the first stored payee with exactly that name, then a new payee row whose returned
        // key is used. An empty field falls back to payee 1 and its name.
        var payee =
            findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).text.toString()
        if (payee.isNotEmpty()) {
            if (zcbPayee.Z_PK != 0 && zcbPayee.ZNAME.equals(payee)) {
                zcbTransaction.ZREL_PAYEE = zcbPayee.Z_PK
            } else {
                var payeeListFilter = transcationViewModel.getPayeeList().filter {
                    it.ZNAME.equals(payee)
                }
                if (payeeListFilter.size > 0) {
                    zcbTransaction.ZREL_PAYEE = payeeListFilter[0].Z_PK
                } else {
                    var zcbpayee = ZCB_PAYEE()
                    zcbpayee.ZNAME = payee;
                    var long = transcationViewModel.insertZCB_PAYEE(zcbpayee);
                    // long holds the inserted row id, and toInt narrows it to the Int column.
                    zcbTransaction.ZREL_PAYEE = long?.toInt()
                }
            }
            zcbTransaction.ZDESCRIPTIONNAME = payee
        } else {
            zcbTransaction.ZREL_PAYEE = 1
            zcbTransaction.ZDESCRIPTIONNAME = transcationViewModel.getPayee(1).ZNAME

        }


        // The guard on Z_PK 0 leaves the columns as they were loaded when no account is set. For a
        // transfer the guard checks the destination, which the earlier check has already required.
        when (transactionType) {
            0 -> {
                if (zAccount.Z_PK != 0) {
                    zcbTransaction.ZREL_EXPENSEACCOUNT = zAccount.Z_PK
                    zcbTransaction.ZEXPENSEACCOUNT = zAccount.ZNAME
                    // The category comes from zcbCategory, which the category observer keeps in
                    // step with the picker.
                    zcbTransaction.ZREL_CATEGORY = zcbCategory.Z_PK
                }
            }
            1 -> {
                if (zAccount.Z_PK != 0) {
                    zcbTransaction.ZREL_INCOMEACCOUNT = zAccount.Z_PK
                    zcbTransaction.ZINCOMEACCOUNT = zAccount.ZNAME
                    zcbTransaction.ZREL_CATEGORY = zcbCategory.Z_PK
                }
            }
            else -> {
                if (zToAccount.Z_PK != 0) {
                    zcbTransaction.ZREL_FROMACCOUNT = zAccount.Z_PK
                    zcbTransaction.ZFROMACCOUNT = zAccount.ZNAME
                    zcbTransaction.ZREL_TOACCOUNT = zToAccount.Z_PK
                    zcbTransaction.ZTOACCOUNT = zToAccount.ZNAME
                }
            }
        }

        zcbTransaction.ZDATE = javaToIosTime(transactionDate)
        // An empty check field stores null rather than an empty string.
        if (findViewById<EditText>(R.id.et_transaction_check).text!!.isNotEmpty()) {
            zcbTransaction.ZCHECKNUMBER =
                findViewById<EditText>(R.id.et_transaction_check).text.toString()
        } else {
            zcbTransaction.ZCHECKNUMBER = null
        }

        if (clearFlag) {
            zcbTransaction.ZISCLEARED = 1
        } else {
            zcbTransaction.ZISCLEARED = 0
        }

        // The note label is copied only when it holds text other than the Addnotehere placeholder.
        // Otherwise ZNOTE keeps its earlier value.
        if (findViewById<TextView>(R.id.tv_transaction_note).text.isNotEmpty()) {
            if (!findViewById<TextView>(R.id.tv_transaction_note).text.toString()
                    .equals(getString(R.string.Addnotehere))
            ) {
                zcbTransaction.ZNOTE =
                    findViewById<TextView>(R.id.tv_transaction_note).text.toString()
            }
        }
        // Only a true edit updates in place. New entries and copies are inserted, and the returned
        // key is used for the split step.
        if (editFlag && !copyFlag) {
            transcationViewModel.updateZcbTransaction(zcbTransaction)
        } else {
            if (copyFlag) {
                zcbTransaction.ZISRECURRING = null
                // A copy is no longer one of its template's generated rows.
                zcbTransaction.ZATTRIBUTE0 = null

            }
            zcbTransactionZpk = transcationViewModel.insertZcbTransaction(zcbTransaction)
        }
        // For a plain entry the split rows are deleted so none remain from an earlier split. For a
        // split entry they are written from splitData under the entry's key.
        if (zcbTransaction.ZISSPLIT != 1) {
            transcationViewModel.deleteZCB_SPLIT(zcbTransactionZpk)
        } else {
            transcationViewModel.insertZCB_SPLIT(splitData, zcbTransactionZpk)
        }


        finish()

    }

    /**
     * saveFlag false is the cancel path and only drops this session's photos. With true,
     * ZATTRIBUTE is settled first; a kept name is taken off cameraUtils' list with
     * removePhotoListName before deletePhotos clears what the list still holds.
     */
    private fun savePhoto(saveFlag: Boolean) {
        // A copy saves as a new row, so it never deletes the source's photo file.
        if (editFlag && !copyFlag) {
            if (saveFlag) {
                // If an edit has a new photo, the old file is deleted and ZATTRIBUTE points to the
                // new name. If there is no new photo but the photo was deleted on screen, the old
                // file is removed and ZATTRIBUTE becomes null.
                if (!cameraUtils.photoName.isBlank()) {
                    if (zcbTransaction.ZATTRIBUTE != null) {
                        cameraUtils.deletePhoto(zcbTransaction.ZATTRIBUTE + ".p")
                    }
                    zcbTransaction.ZATTRIBUTE = cameraUtils.photoName
                    cameraUtils.removePhotoListName(cameraUtils.photoName)
                } else {
                    if (!photoFlag && zcbTransaction.ZATTRIBUTE != null) {
                        cameraUtils.deletePhoto(zcbTransaction.ZATTRIBUTE + ".p")
                        zcbTransaction.ZATTRIBUTE = null
                    }
                }
                cameraUtils.deletePhotos()
            } else {
                cameraUtils.deletePhotos()
            }
        } else {
            if (saveFlag) {
                // For a new entry or a copy, a photo taken in this session is attached by its
                // name.
                if (!cameraUtils.photoName.isBlank()) {
                    zcbTransaction.ZATTRIBUTE = cameraUtils.photoName
                    cameraUtils.removePhotoListName(cameraUtils.photoName)
                } else if (copyFlag && zcbTransaction.ZATTRIBUTE != null) {
                    // A copy keeps the source's photo in a file of its own (none if it was
                    // removed here), so deleting either row leaves the other's photo alone.
                    val images = "/data/data/com.velrevio.checkbookwiz/databases/images/"
                    // Example: a source ZATTRIBUTE of "abc" with photoFlag set copies images/abc.p
                    // to images/<new uuid>.p and stores the uuid.
                    zcbTransaction.ZATTRIBUTE = if (photoFlag) SystemUtil.getUUID().also {
                        File(images + zcbTransaction.ZATTRIBUTE + ".p").copyTo(File("$images$it.p"))
                    } else null
                }
                cameraUtils.deletePhotos()
            } else {
                cameraUtils.deletePhotos()
            }
        }


    }

    /**
     * Reacts to the keyboard. When it shows, the calculator and date popups are closed; when it
     * hides, payee editing ends. payeeUpWindow is null when suggestions are off, and the catch
     * absorbs that case.
     */
    override fun windowChange() {
        super.windowChange()
        if (SystemUtil.isSoftShowing(this)) {
            calculatorUpWindow.dismiss()
            dateLoopUpWindow.dismiss()
        } else {
            try {
                findViewById<LastInputStringEditText>(R.id.et_transaction_addpayee).clearFocus()
                payeeUpWindow!!.dismiss()
            } catch (e: Exception) {

            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The keyboard is hidden whenever the screen stops, including while a picker screen is
        // open.
        KeyboardUtil.hideInput(findViewById<LastInputStringEditText>(R.id.et_transaction_amount), this)
    }

    /**
     * Types 5 and 6, or a set animFlag, use the default_activityup_out exit animation. Other
     * launches keep the default transition.
     */
    override fun finish() {
        super.finish()
        if (activityType == 5 || activityType == 6 || animFlag) {
            overridePendingTransition(
                R.anim.default_anim_first,
                R.anim.default_activityup_out
            )
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch on the form closes the payee suggestions.
        payeeUpWindow?.dismiss()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Shows the progress dialog for the online rate update; cancelling asks for confirmation.
     */
    override fun getNetWorkRate() {
        super.getNetWorkRate()

        circleProgressDialog.dialog.setCanceledOnTouchOutside(true)
        // Tapping the spinner and cancelling it both ask for confirmation. The confirm button set
        // up in initCustomDialog ends the update.
        circleProgressDialog.view.setOnClickListener {
            showCustomDialog(
                getString(R.string.Note),
                getString(R.string.Areyousuretocanceltheupdatingwork),
                getString(R.string.Cancel), getString(R.string.Ok)
            )
        }
        circleProgressDialog.dialog.setOnCancelListener(object:DialogInterface.OnCancelListener{
            override fun onCancel(dialog: DialogInterface?) {
                showCustomDialog(
                    getString(R.string.Note),
                    getString(R.string.Areyousuretocanceltheupdatingwork),
                    getString(R.string.Cancel), getString(R.string.Ok)
                )
            }
        })

    }

    /**
     * Each fetched entry is the worth of one unit of its currency in the base currency, so the
     * from-account's worth over the to-account's gives the to-account units per from-account unit.
     * The base currency itself counts as 1.
     */
    override fun updateNetWorkRate(tempExchangeRateList: ArrayList<ExchangeRate>) {
        // runOnUiThread lets the list arrive on any thread while the dialog and field are still
        // changed on the UI thread.
        runOnUiThread {
            circleProgressDialog.disMiss()
            // worth looks up a currency by the part of ZCURRENCY before "--". An entry from that
            // code gives its rate; failing that, the code counts as the base and gives 1.0 when
            // some entry converts to it; otherwise it gives null.
            val worth = { currency: String? ->
                val code = currency!!.split("--")[0]
                tempExchangeRateList.firstOrNull { it.exchangeRateFrom == code }?.exchangeRate
                    ?: if (tempExchangeRateList.any { it.exchangeRateTo == code }) 1.0 else null
            }
            val fromWorth = worth(zAccount.ZCURRENCY)
            val toWorth = worth(zToAccount.ZCURRENCY)
            // Example: a from-currency worth 1.1 and a base to-currency worth 1.0 give 1.1 / 1.0,
            // shown as 1.1000. If either currency is missing from the list, the field stays as it
            // was and the dialog reports failure.
            if (fromWorth != null && toWorth != null) {
                findViewById<EditText>(R.id.et_transaction_rate).setText(
                    toNumSize(BigDecimalUtils.div(fromWorth, toWorth).toString(), 4)
                )
            }
            showRateProgressDialog(fromWorth != null && toWorth != null)
        }
    }
}

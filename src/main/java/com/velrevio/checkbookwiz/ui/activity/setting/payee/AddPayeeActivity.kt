/*
 * Adds a new payee or edits an existing one, chosen by the "editFlag" extra. initData reads the
 * extras, observes PayeeViewModel's payee list and then asks it to query. Each emission refills
 * zcbPayeeList, and in edit mode it also fills the form from the entry whose Z_PK matches the
 * "zpk" extra. The note is edited in NoteActivity and returns through onActivityResult. Saving
 * rejects an empty name or one already used, then updates or inserts through the view model and
 * finishes with result 1002.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.payee

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.ui.activity.setting.categories.NoteActivity
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.LastInputStringEditText
import com.velrevio.checkbookwiz.viewmodel.PayeeViewModel

class AddPayeeActivity : CheckBookBaseActivity() {


    lateinit var payeeViewModel: PayeeViewModel
    lateinit var zcbPayee: ZCB_PAYEE
    /**
     * Also decides the title, whether save writes into the loaded zcbPayee or a fresh ZCB_PAYEE,
     * and the closing animation.
     */
    var editFlag: Boolean = false//false代表新加，true代表编辑
    /**
     * Payees from the latest payeeData emission, used both to find the edited entry and to check
     * for name clashes.
     */
    var zcbPayeeList: ArrayList<ZCB_PAYEE> = ArrayList()
    /**
     * Read from the extras only in edit mode, so it stays 0 when adding.
     */
    var zPk: Int = 0
    var isFirst: Boolean = true

    override fun initData() {
        // The extras are force-unwrapped, so the caller must always pass a bundle holding
        // "editFlag", even when adding.
        editFlag = intent.extras!!.getBoolean("editFlag")
        if (editFlag) {
            zPk = intent.extras!!.getInt("zpk")
        }
        payeeViewModel = ViewModelProvider(this).get(PayeeViewModel::class.java)
        // payeeData can emit more than once, so in edit mode the form is refilled from the newest
        // list each time.
        payeeViewModel.payeeData.observe(this, Observer {
            zcbPayeeList.clear()
            zcbPayeeList.addAll(it)
            if (editFlag) {//为编辑状态，需要将数据填充进去
                initPayeeView()
            }
        })
        payeeViewModel.queryPayeeData()
        editTextList = arrayListOf<EditText>(findViewById(R.id.et_payee_name))
    }

    override fun initView() {
        setSoftInput(findViewById<LinearLayout>(R.id.llayout_payee_root))
        initTitle()
        setOnclick()
    }

    //初始化编辑的数据
    private fun initPayeeView() {
        // This is the only place zcbPayee is assigned, and the edit branch of save relies on it
        // having run.
        zcbPayee = zcbPayeeList.filter { it.Z_PK == zPk }.first()
        findViewById<LastInputStringEditText>(R.id.et_payee_name).setText(zcbPayee.ZNAME)
        // An empty or null note leaves the label's existing text in place.
        if (zcbPayee.ZNOTE != null && zcbPayee.ZNOTE!!.length > 0) {
            findViewById<TextView>(R.id.tv_payee_note).setText(zcbPayee.ZNOTE)
        }
    }

    private fun setOnclick() {
        findViewById<LinearLayout>(R.id.llayout_addpayee_note).setOnClickListener {
            val bundle = Bundle()
            // The current note is handed to NoteActivity under "Note" with request code 1001.
            bundle.putString("Note", findViewById<TextView>(R.id.tv_payee_note).text.toString());
            startActivityResult(NoteActivity::class.java, 1001, bundle);
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_addpayee
    }


    private fun initTitle() {
        if (editFlag) {
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text =
                getString(R.string.EditPayeePayer)
        } else {
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text =
                getString(R.string.AddPayeePayer)
        }
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Cancel)
        findViewById<TextView>(R.id.titleright_tv).text = getString(R.string.Save)
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE


        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            finish()
        }
        // Edit mode saves into the loaded object so its Z_PK is kept for the update, while add
        // mode starts from a new ZCB_PAYEE.
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            if (editFlag) {
                saveData(zcbPayee)
            } else {
                saveData(ZCB_PAYEE())
            }

        }
    }

    private fun saveData(zcbPayee: ZCB_PAYEE) {
        if (findViewById<LastInputStringEditText>(R.id.et_payee_name).text!!.length > 0) {
            zcbPayee.ZNAME = findViewById<LastInputStringEditText>(R.id.et_payee_name).text.toString()
            // An empty note label leaves ZNOTE as it already was on the object.
            if (findViewById<TextView>(R.id.tv_payee_note).text.length > 0) {
                zcbPayee.ZNOTE = findViewById<TextView>(R.id.tv_payee_note).text.toString()
            }

            // Rows with the payee's own key are skipped, so an edited payee may keep its name. For
            // example, editing Z_PK 5 named "Rent" only clashes with a different row named "Rent".
            // The match is exact string equality.
            val nameList =
                zcbPayeeList.filter { it.ZNAME == zcbPayee.ZNAME && it.Z_PK != zcbPayee.Z_PK }
            if (nameList.size > 0) {//代表有相同名字的
                showErrorDialog(getString(R.string.Youhaveaddedthesamenamebeforepleasetrytosetadifferentone))
            } else {
                if (editFlag) {
                    payeeViewModel.updatePayee(zcbPayee)
                } else {
                    payeeViewModel.insertPayee(zcbPayee)
                }
                // Result code 1002 tells the caller that a payee was saved.
                setResult(1002)
                finish()
            }
        } else {
            showErrorDialog(getString(R.string.Namecannotbeempty))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, not request code 1001. An empty "Note" leaves the label
        // unchanged.
        if (resultCode == 1002) {
            if (data!!.getStringExtra("Note")!!.length > 0) {
                findViewById<TextView>(R.id.tv_payee_note).setText(data.getStringExtra("Note"))
            }
        }
    }

    override fun windowChange() {
        super.windowChange()
        // windowChange can fire repeatedly, so the flag limits the keyboard to the first call,
        // posted 200 ms later on mHandler.
        if (isFirst) {
            isFirst = false
            mHandler.postDelayed({
                SystemUtil.showEdittextKeyboard(
                    findViewById<LastInputStringEditText>(R.id.et_payee_name),
                    this@AddPayeeActivity
                )
            }, 200)
        }
    }
    override fun finish() {
        super.finish()
        // Only add mode closes with this animation pair, and edit mode keeps the default
        // transition.
        if (!editFlag) {
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
        }

    }
}

/*
 * Lets the user view and edit the single settings record behind the default setup screen. initData
 * asks SettingViewModel for the record; each emission of setData is stored in zcbSetting and drawn
 * by initDefaultView. The rows open sub-screens with request codes 1001–1003, and onActivityResult
 * writes each choice back into zcbSetting. saveData turns the three switches into "YES"/"NO"
 * strings and sends the record through updateSetting. zcbSetting is lateinit, so every click and
 * result handler assumes the first query has already delivered.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.customview.SetItemView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.ui.activity.setting.categories.CategoriesActivity
import com.velrevio.checkbookwiz.viewmodel.SettingViewModel
import com.suke.widget.SwitchButton

class DefaultSetupActivity : CheckBookBaseActivity() {
    /**
     * Set before opening the forecast screen so that onResume reloads the settings once on return,
     * then clears itself.
     */
    var updateFlag: Boolean = false
    lateinit var zcbSetting: ZCB_SETTING
    lateinit var settingViewModel: SettingViewModel
    override fun initLayout(): Int {
        return R.layout.activity_defaultsetup
    }

    override fun initData() {
        settingViewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        // Each emission replaces the whole in-memory record and redraws the rows and switches from
        // it.
        settingViewModel.setData.observe(this, {
            zcbSetting = it
            initDefaultView()
        })
        settingViewModel.querySettingData()
    }

    override fun initView() {
        initTitle()
        setOnclick()
    }

    private fun initTitle() {
        var drawable: ImageView = findViewById(R.id.titleright_iv)
        drawable.visibility = View.GONE
        var title: AppCompatTextView = findViewById(R.id.titletoolbar_tv)
        title.text = getString(R.string.DefaultSetup)
        val leftText: TextView = findViewById(R.id.titleleft_tv)
        leftText.text = getString(R.string.Settings)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)

        val titleLeft: LinearLayout = findViewById<LinearLayout>(R.id.titleleft_llayout)
        // Going back saves the switch states first, so toggles made on this screen are written
        // before it closes.
        titleLeft.setOnClickListener {
            saveData()
            this.finish()
        }
    }

    fun setOnclick() {

        //let primary account
        findViewById<SetItemView>(R.id.sv_default_account).setOnClickListener {
            var bundle = Bundle()
            // The current primary account travels under "zpk"; the picker must answer with result
            // code 1001 for the choice to be applied.
            bundle.putInt("zpk", zcbSetting.ZREL_PRIMARYACCOUNT)
            startActivityResult(PrimaryAccountActivity::class.java, 1001, bundle)
        }

        //let primary category
        findViewById<SetItemView>(R.id.sv_default_category).setOnClickListener {
            var bundle = Bundle()
            // Both current primary categories are passed so the picker can show them; the choice
            // returns under "zpk" with result code 1002.
            bundle.putInt("activitytype", 1)
            bundle.putInt("ZREL_PRIMARYEXPENSECATEGORY", zcbSetting.ZREL_PRIMARYEXPENSECATEGORY)
            bundle.putInt("ZREL_PRIMARYINCOMECATEGORY", zcbSetting.ZREL_PRIMARYINCOMECATEGORY)
            startActivityResult(CategoriesActivity::class.java, 1002, bundle)

        }
        //month start date
        findViewById<SetItemView>(R.id.sv_default_date).setOnClickListener {
            var bundle = Bundle()
            bundle.putInt("startdate", zcbSetting.ZMONTHSTARTDATE)
            startActivityResult(MonthStartActivity::class.java, 1003, bundle)
        }
        //predictive forecast
        findViewById<SetItemView>(R.id.sv_default_forecast).setOnClickListener {
            // Saves before leaving and raises updateFlag, so onResume queries the record again
            // when this screen returns.
            updateFlag = true
            saveData()
            startActivityIntent(ForeCastActivity::class.java)
        }


    }

    private fun initDefaultView() {
        //current account
        try {
            // Any failure here, such as a missing account or a null name, is swallowed and leaves
            // the row's text unchanged.
            var account: ZCB_ACCOUNT? = settingViewModel.getAccount(zcbSetting.ZREL_PRIMARYACCOUNT)
            findViewById<SetItemView>(R.id.sv_default_account)
                    .setRightText(account!!.ZNAME!!)

        } catch (ex: Exception) {
        }

        findViewById<SetItemView>(R.id.sv_default_date)
                .setRightText(zcbSetting.ZMONTHSTARTDATE.toString())

        //default achart
        var reSwitchButton: SwitchButton = findViewById(R.id.sb_default_chart)
        // A null ZATTRIBUTE1 counts as on; otherwise only "YES" turns the switch on. The two
        // switches below have no such default, so null leaves them off.
        if (zcbSetting.ZATTRIBUTE1 == null) {
            reSwitchButton.isChecked = true;
        } else {
            var attr1 = zcbSetting.ZATTRIBUTE1
            reSwitchButton.isChecked = (attr1 == "YES")
        }

        //clear off chart
        reSwitchButton = findViewById(R.id.sb_default_clear)
        reSwitchButton.isChecked =
                (zcbSetting.ZATTRIBUTE == "YES")

        //predictive forecast
        reSwitchButton = findViewById(R.id.sb_default_predicitive)
        reSwitchButton.isChecked =
                (zcbSetting.ZATTRIBUTE2 == "YES")
    }

    /**
     * Values written here use the same "YES"/"NO" strings that initDefaultView compares against.
     * Account, category and start-date changes made in onActivityResult go out in this same
     * updateSetting call.
     */
    private fun saveData() {
        //default achart
        var reSwitchButton: SwitchButton = findViewById(R.id.sb_default_chart)
        zcbSetting.ZATTRIBUTE1 = if (reSwitchButton.isChecked) "YES" else "NO"

        //clear off chart
        reSwitchButton = findViewById(R.id.sb_default_clear)
        zcbSetting.ZATTRIBUTE = if (reSwitchButton.isChecked) "YES" else "NO"

        //predictive forecast
        reSwitchButton = findViewById(R.id.sb_default_predicitive)
        zcbSetting.ZATTRIBUTE2 = if (reSwitchButton.isChecked) "YES" else "NO"

        settingViewModel.updateSetting(zcbSetting)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //account
        if (requestCode == 1001 && resultCode == 1001) {
            var pk = data!!.getIntExtra("zpk", 0)
            // A pk of 0 counts as no selection, and picking the current account changes nothing.
            if (pk == 0) return
            if (zcbSetting.ZREL_PRIMARYACCOUNT == pk) {
                return
            }
            val tmpZ3Relprimaryaccount = zcbSetting.ZREL_PRIMARYACCOUNT
            // Unlinks the old primary account by clearing its ZREL_SETTING; lookup or update
            // errors are ignored and the switch continues.
            if (tmpZ3Relprimaryaccount != 0) {
                try {
                    var currentAccount = settingViewModel.getAccount(tmpZ3Relprimaryaccount)
                    currentAccount!!.ZREL_SETTING = null
                    settingViewModel.updateAccount(currentAccount)
                } catch (ex: Exception) {

                }
            }
            // Example: primary is 3 and 5 is picked. Account 3 gets ZREL_SETTING null, and account
            // 5 gets this setting's Z_PK. Both accounts are written at once, while the setting's
            // new value 5 waits for saveData.
            zcbSetting.ZREL_PRIMARYACCOUNT = pk
            var account = settingViewModel.getAccount(pk)
            account!!.ZREL_SETTING = zcbSetting.Z_PK
            settingViewModel.updateAccount(account)

            findViewById<SetItemView>(R.id.sv_default_account).setRightText(account.ZNAME!!)
        }

        //category
        if (requestCode == 1002 && resultCode == 1002) {
            // If "zpk" is missing, pk is 0. If pk matches either current primary category, nothing
            // is changed.
            var pk = data!!.getIntExtra("zpk", 0)
            if (zcbSetting.ZREL_PRIMARYEXPENSECATEGORY == pk) {
                return
            }
            if (zcbSetting.ZREL_PRIMARYINCOMECATEGORY == pk) {
                return
            }
            var t: ZCB_CATEGORY? = settingViewModel.getCategory(pk)
            if (t != null) {
                // Type 0 replaces the expense primary and any other type replaces the income
                // primary, storing both the pk and the category's Z_ENT. An unknown pk leaves the
                // settings unchanged.
                if (t.ZCATEGORYTYPE == 0) {
                    zcbSetting.ZREL_PRIMARYEXPENSECATEGORY = pk
                    zcbSetting.Z3_REL_PRIMARYEXPENSECATEGORY = t.Z_ENT
                } else {
                    zcbSetting.ZREL_PRIMARYINCOMECATEGORY = pk
                    zcbSetting.Z3_REL_PRIMARYINCOMECATEGORY = t.Z_ENT
                }
            }
        }

        //start date
        if (requestCode == 1003 && resultCode == 1003) {
            // If the extra is missing, 0 is stored and shown.
            var date = data!!.getIntExtra("startdate", 0)
            zcbSetting.ZMONTHSTARTDATE = date
            findViewById<SetItemView>(R.id.sv_default_date)
                    .setRightText(date.toString())
        }

    }

    override fun onResume() {
        super.onResume()
        // The reload's emission overwrites zcbSetting and redraws, dropping any in-memory change
        // not yet passed to updateSetting.
        if (updateFlag) {
            updateFlag = false
            settingViewModel.querySettingData()
        }
    }
}

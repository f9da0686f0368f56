/*
 * Lets the user choose a month start day from 1 to 28 on a wheel and stores it in the setting.
 * initData starts the setting load, reads the day passed in by the caller under "startdate" (1 if
 * absent) and fills the wheel values. initView then shows that day and positions the wheel. Each
 * wheel selection writes ZMONTHSTARTDATE at once through SettingViewModel. Back returns the chosen
 * day to the caller with result code 1003.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.viewmodel.SettingViewModel
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener

class MonthStartActivity : CheckBookBaseActivity() {
    lateinit var settingViewModel: SettingViewModel
    lateinit var zcbSetting: ZCB_SETTING
    /**
     * The chosen day; it is sent back on Back and also stored in the setting on each selection.
     */
    var startDate = 1
    /**
     * Holds "1" to "28" in order, so the wheel index of a day is one less than the day, e.g. day 5
     * is at index 4.
     */
    var loopData = ArrayList<String>()

    override fun initLayout(): Int = R.layout.activity_monthstart

    override fun initData() {
        settingViewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        // zcbSetting is only assigned here, and onItemSelected writes into it, so a selection
        // needs a delivered setting.
        settingViewModel.setData.observe(this, Observer {
            zcbSetting = it
        })
        settingViewModel.querySettingData()
        //取出要显示的日期，若没有则默认为1号
        val bundle = intent.extras
        if (bundle != null) {
            startDate = bundle.getInt("startdate", 1)
        }
        //循环数据源
        for (i in 1..28) {
            loopData.add(i.toString())
        }
    }

    override fun initView() {
        initTitle()
        initLoopView()
        // Reads startDate and loopData, so initData must have run before initView.
        findViewById<TextView>(R.id.tv_monthstart_start).text = startDate.toString()
    }

    private fun initTitle() {
        //右侧按钮
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        //标题
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.titletoolbar_tv).text =
            getString(R.string.MonthStartDate)
        //左侧按钮
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Back)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(
            resources.getDrawable(
                R.drawable.btn_arrow_left2x
            )
        )
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(
            Color.WHITE
        )
        findViewById<LinearLayout>(R.id.titleleft_llayout).apply {
            setOnClickListener {
                //回调到上个页面
                val intent = Intent()
                // The day goes back under the same "startdate" key it was read from.
                intent.putExtra("startdate", startDate)
                setResult(1003, intent)
                finish()
            }
        }
    }

    fun initLoopView() {
        findViewById<LoopView>(R.id.dlpv_monthstart_start).apply {
            setLoopView(this, loopData, 16f, false)
            setListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    this@MonthStartActivity.findViewById<TextView>(R.id.tv_monthstart_start).text = loopData[index]
                    // The label, startDate and the stored setting are all updated together from
                    // the selected text.
                    startDate = loopData[index].toInt()
                    zcbSetting.ZMONTHSTARTDATE = startDate
                    // Saved on every selection rather than on leaving, so the setting already
                    // holds the day before Back is pressed.
                    settingViewModel.updateSetting(zcbSetting)
                }
            })
        }
        //当前日期默认为startDate
        val index = loopData.indexOf(startDate.toString())
        findViewById<LoopView>(R.id.dlpv_monthstart_start).setCurrentPosition(index)
    }
}

/*
 * Lets the user turn a forecast on or off and pick the date it runs to, and saves the choice into
 * the setting row. initData observes SettingViewModel, and each delivered ZCB_SETTING sets the
 * switch, the date wheel and the date label from ZATTRIBUTE3. initView builds the title bar, the
 * date popup and the listeners; the observer uses dateLoopView, so initDateLoopWindow must have
 * run before the first setting arrives. Picks on the wheel only change currentDate. Nothing is
 * written until Done calls saveData, which stores the date or clears it and, when the forecast is
 * on, starts RecurringService.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.toYearEnd
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.customview.SetItemView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.service.RecurringService
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.viewmodel.SettingViewModel
import com.suke.widget.SwitchButton

class ForeCastActivity : CheckBookBaseActivity() {
    lateinit var settingViewModel: SettingViewModel
    /**
     * Set only by the settingData observer; saveData changes and writes back this same object, so
     * Done needs a setting to have been delivered first.
     */
    lateinit var zcbSetting: ZCB_SETTING

    /**
     * The forecast end date shown in the row and saved on Done; it starts from toYearEnd of the
     * current time and is replaced by the stored date or by an accepted wheel pick.
     */
    var currentDate = System.currentTimeMillis().toYearEnd()
    /**
     * Lower bound for wheel picks: timeChange accepts a value only if it is at or after this.
     */
    var today = System.currentTimeMillis().toStartTime()

    //时间选择控件
    lateinit var dateLoopView: DateLoopView
    lateinit var dateLoopUpWindow: PopupWindow
    lateinit var dateLoopUpWindowView: View

    override fun initLayout(): Int = R.layout.activity_forecast

    override fun initData() {
        super.initData()
        settingViewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        // Runs on each setting delivery, so a later update resets the switch, wheel and label
        // again.
        settingViewModel.setData.observe(this, Observer {
            zcbSetting = it
            // A null or blank ZATTRIBUTE3 means the forecast is off, and saveData writes null when
            // the switch is off.
            if (zcbSetting.ZATTRIBUTE3.isNullOrBlank()) {
                findViewById<SwitchButton>(R.id.sb_forecast).setChecked(false)
                findViewById<SetItemView>(R.id.sv_forecast_date).setVisibility(View.GONE)
                // The wheel and label still get the default currentDate, so turning the switch on
                // shows a ready value.
                dateLoopView.initLoopViewPosition(currentDate)
                findViewById<SetItemView>(R.id.sv_forecast_date).rightTv.text = currentDate.toYearDay(this)
            } else {
                findViewById<SwitchButton>(R.id.sb_forecast).setChecked(true)
                // The stored text is parsed as a Double and then truncated to Long before
                // conversion, e.g. "612345678.9" becomes 612345678, so both integer and decimal
                // text are accepted.
                val date = zcbSetting.ZATTRIBUTE3!!.toDouble().toLong().iosToJavaTime()
                currentDate = date
                dateLoopView.initLoopViewPosition(date)
                findViewById<SetItemView>(R.id.sv_forecast_date).rightTv.text = date.toYearDay(this)
            }
        })
        // Starts the load whose result reaches the observer above.
        settingViewModel.querySettingData()
    }

    override fun initView() {
        super.initView()
        initTitle()
        initDateLoopWindow()
        // Only shows or hides the date row; the stored value changes only when Done is pressed.
        findViewById<SwitchButton>(R.id.sb_forecast).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<SetItemView>(R.id.sv_forecast_date).setVisibility(View.VISIBLE)
            } else {
                findViewById<SetItemView>(R.id.sv_forecast_date).setVisibility(View.GONE)
            }
        }
        findViewById<SetItemView>(R.id.sv_forecast_date).setOnClickListener {
            // The isShowing check stops a second tap from showing the already open popup again; it
            // opens at the bottom of the window.
            if (!dateLoopUpWindow.isShowing) {
                dateLoopUpWindow.showAtLocation(findViewById<SetItemView>(R.id.sv_forecast_date),
                        Gravity.BOTTOM,
                        0, 0)
            }
        }
    }

    private fun initTitle() {
        //右侧按钮
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        //标题
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.titletoolbar_tv).text =
            "Forecast"
        //左侧按钮
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Settings)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(
            resources.getDrawable(
                R.drawable.btn_arrow_left2x
            )
        )
        //右侧按钮
        findViewById<TextView>(R.id.titleright_tv).text = getString(R.string.Done)
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(
            Color.WHITE
        )
        //监听
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            // Back leaves without saving, so wheel changes and switch changes are dropped.
            finish()
        }
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            // saveData runs before finish so the update and the service start are issued while the
            // activity is still alive.
            saveData()
            finish()
        }
    }

    private fun initDateLoopWindow() {
        dateLoopUpWindowView = LayoutInflater.from(this)
            .inflate(R.layout.popupwindow_dateloop, null)
        val tv_hidden = dateLoopUpWindowView.findViewById<TextView>(R.id.tv_poploop_hidden)
        dateLoopView =
            dateLoopUpWindowView.findViewById<DateLoopView>(R.id.dlpv_poploop_date)

        dateLoopUpWindow =
            PopupWindow(
                dateLoopUpWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        dateLoopUpWindow.apply {
            animationStyle = R.style.PopupAnimation
        }

        //初始化控件
        val locale = SystemUtil.getSystemLanguageLocale()
        dateLoopView.initLoopView(locale, "年")

        // 隐藏时间选择控件
        tv_hidden.setOnClickListener {
            dateLoopUpWindow.dismiss()
        }
        //设置时间回调接口
        dateLoopView.setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                // Example: if today is the start of the current day, a pick of any time on an
                // earlier day fails this test, and the wheel is moved back to currentDate in the
                // else branch, so currentDate never goes before today through the wheel.
                if (dateTime >= today) {
                    currentDate = dateTime
                    findViewById<SetItemView>(R.id.sv_forecast_date).rightTv.text =
                        currentDate.toYearDay(
                            this@ForeCastActivity
                        )
                } else {
                    dateLoopView.initLoopViewPosition(currentDate)
                }
            }
        })
    }

    private fun saveData() {
        if (findViewById<SwitchButton>(R.id.sb_forecast).isChecked) {
            // Saved in the form that iosToJavaTime reverses when the observer reads the setting
            // back.
            zcbSetting.ZATTRIBUTE3 = currentDate.javaToIosTime().toString()
            settingViewModel.updateSetting(zcbSetting)
            // The ForecastFlag extra set to true is passed to RecurringService only when the
            // forecast is enabled.
            val intent = Intent(this, RecurringService::class.java)
            intent.putExtra("ForecastFlag", true)
            startService(intent)
        } else {
            // Clearing the field is what the observer later reads as the forecast being off.
            zcbSetting.ZATTRIBUTE3 = null
            settingViewModel.updateSetting(zcbSetting)
        }
    }
}

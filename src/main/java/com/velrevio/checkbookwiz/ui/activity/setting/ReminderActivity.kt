/*
 * Lets the user edit one stored reminder: an on/off switch, a set of weekdays, a time of day and a
 * notification text, and then turns it into alarms, one per weekday. The record arrives through
 * SettingViewModel's reminderLiveData, and initReminderView copies it into zcbReminder, the
 * selectDayList flags, the day icons and the time picker. Taps change selectDayList, reminderTime
 * and the note in memory only. The back control in the title bar calls updateReminder, which
 * writes the record through the view model and then schedules or cancels each day's alarm.
 */
package com.velrevio.checkbookwiz.ui.activity.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.toHourMinute
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.castreceiver.ClockReceiver
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_REMINDER
import com.velrevio.checkbookwiz.ui.activity.setting.categories.NoteActivity
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.utils.dateutil.AlarmClockUtils
import com.velrevio.checkbookwiz.viewmodel.SettingViewModel

import kotlinx.android.synthetic.main.activiy_reminder.*

class ReminderActivity: CheckBookBaseActivity() {
    // Epoch milliseconds in Java form. It starts at the current time and stays there when the
    // stored reminder time is 0. It is converted with javaToIosTime only when saving.
    private var reminderTime = System.currentTimeMillis()
    // Set only by initReminderView. The note row, the back control and onActivityResult all read
    // it, so they rely on a reminder having been delivered first.
    lateinit var zcbReminder: ZCB_REMINDER
    lateinit var settingViewModel:SettingViewModel
    // Both view lists are in Sunday-first order, index 0 to 6, matching dayNameList and the
    // character positions in selectDayList.
    lateinit var ivList:ArrayList<ImageView>
    lateinit var llayoutList:ArrayList<LinearLayout>
    lateinit var dayNameList:ArrayList<String>
    // Holds one character per day, '1' for selected and anything else for not selected, Sunday
    // first. It is built from ZREPEATTIME and joined back into a string on save, so "0111110"
    // means Monday to Friday.
    lateinit var selectDayList:ArrayList<Char>
    override fun initLayout(): Int = R.layout.activiy_reminder

    override fun initData() {
        // The order here must match ivList and the repeat string, because all three are read by
        // the same index.
        dayNameList = arrayListOf(getString(R.string.Sun),getString(R.string.Mon),getString(R.string.Tue),getString(R.string.Wed),getString(R.string.Thu),getString(R.string.Fri),getString(R.string.Sat))
        settingViewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        // Each emission rebuilds the whole screen from the delivered record, replacing any unsaved
        // edits.
        settingViewModel.reminderLiveData.observe(this, Observer { initReminderView(it) })

        // Only starts the load; the result arrives later through the observer registered above.
        settingViewModel.queryReminderData()
    }

    override fun initView() {
        ivList = arrayListOf(iv_reminder_sun,iv_reminder_mon,iv_reminder_tue,iv_reminder_wed,iv_reminder_thu,iv_reminder_fri,iv_reminder_sat)
        llayoutList = arrayListOf(llayout_reminder_sun,llayout_reminder_mon,llayout_reminder_tue,llayout_reminder_wed,llayout_reminder_thu,llayout_reminder_fri,llayout_reminder_sat)
        initTitle()
        initReminderLoopView()
        setOnclick()

    }

    private fun initTitle(){
        titleright_iv.visibility = View.GONE
        titletoolbar_tv.text = getString(R.string.Reminder)
        titleleft_tv.text = getString(R.string.Settings)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titletoolbar_tv.setTextColor(Color.WHITE)
        // Saving happens here, before the screen closes; edits made before this tap are what get
        // stored.
        titleleft_llayout.setOnClickListener {
            updateReminder()
            finish()
        }

    }

    private fun initReminderLoopView() {
        dlpv_reminder_time.initClockLoopView(SystemUtil.getSystemLanguageLocale())
        // Shows the current time until initReminderView moves the picker to the stored time.
        dlpv_reminder_time.initTimeLoopViewTime(reminderTime) //初始化当前时间
        dlpv_reminder_time.setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                // Keeps the label and reminderTime in step. The value held in reminderTime is the
                // one updateReminder saves.
                tv_reminder_time.text = toHourMinute(dateTime,this@ReminderActivity)
                reminderTime = dateTime
            }
        })

    }

    private fun setOnclick(){
        // Only shows or hides the settings block; the switch's checked state itself is read at
        // save time.
        sb_reminder_sb.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked){
                llayout_reminder.visibility = View.VISIBLE
            }else{
                llayout_reminder.visibility = View.GONE
            }
        }
        // Each row passes its Sunday-first index, 0 for Sunday through 6 for Saturday.
        llayout_reminder_sun.setOnClickListener {
            setSelectView(0)
        }
        llayout_reminder_mon.setOnClickListener {
            setSelectView(1)
        }
        llayout_reminder_tue.setOnClickListener {
            setSelectView(2)
        }
        llayout_reminder_wed.setOnClickListener {
            setSelectView(3)
        }
        llayout_reminder_thu.setOnClickListener {
            setSelectView(4)
        }
        llayout_reminder_fri.setOnClickListener {
            setSelectView(5)
        }
        llayout_reminder_sat.setOnClickListener {
            setSelectView(6)
        }

        llayout_reminder_notification.setOnClickListener {
            val bundle = Bundle()
            // The existing note is passed only when present, while the title is always set.
            // Request code 1002 is the one onActivityResult checks.
            if (zcbReminder.ZNOTIFICATIONTEXT!=null){
                bundle.putString("Note",zcbReminder.ZNOTIFICATIONTEXT)
            }
            bundle.putString("title", getString(R.string.NotificationText))
            startActivityResult(NoteActivity::class.java,1002,bundle)

        }

        llayout_reminder_datetext.setOnClickListener {
            // The panel animates in only when hidden, so repeated taps do not replay the
            // animation.
            if (llayout_reminder_date.visibility == View.GONE){
                llayout_reminder_date.visibility = View.VISIBLE
                val topLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.up_in)
                llayout_reminder_date.startAnimation(topLayoutAnim)
            }
        }

        tv_reminder_hidden.setOnClickListener {
            llayout_reminder_date.visibility = View.GONE
            val bottomLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.down_out)
            llayout_reminder_date.startAnimation(bottomLayoutAnim)
        }
    }

    // Flips a single day: '1' becomes '0' and any other character becomes '1'. It then swaps the
    // icon and refreshes the summary text.
    private fun setSelectView(num:Int){
        if (selectDayList[num] == '1'){
            ivList[num].setImageDrawable(getDrawable(R.drawable.reminder_cell_unselect2x))
            selectDayList[num]='0'
        }else{
            ivList[num].setImageDrawable(getDrawable(R.drawable.reminder_cell_select2x))
            selectDayList[num]='1'
        }
        setSelectTv()
    }

    // Builds the repeat summary from the flags, checking for no days, all seven days, exactly
    // Saturday and Sunday, or exactly the five weekdays, before falling back to a listed form.
    private fun setSelectTv(){
        var selectDay = 0
        var unSelectDay = 0
        selectDayList.forEach {
            if (it == '1'){
                selectDay++
            }else{
                unSelectDay++
            }
        }

        if (unSelectDay == 7){
            tv_reminder_day.text = getString(R.string.Once)
        }else if (selectDay==7){
            tv_reminder_day.text = getString(R.string.Everyday)
        }else {
            val daySb=StringBuilder()
            val repeatList = arrayListOf<Int>()
            selectDayList.forEachIndexed { index, c ->
                if (c=='1'){
                    repeatList.add(index)
                    if (daySb.isEmpty()){
                        daySb.append(dayNameList[index])
                    }else{
                        daySb.append(", ${dayNameList[index]}")
                    }
                }
            }

            // "1000001" gives Weekends, "0111110" gives Weekdays, and "0101000" builds "Mon, Wed"
            // and passes it into the Every format string.
            if (repeatList.size==2 && repeatList.contains(0) && repeatList.contains(6)){
                tv_reminder_day.text = getString(R.string.Weekends)
            }else if (repeatList.size==5 && !repeatList.contains(0) && !repeatList.contains(6)){
                tv_reminder_day.text = getString(R.string.Weekdays)
            }else{
                tv_reminder_day.text = getString(R.string.Every,daySb.toString())
            }

        }

    }

    private fun initReminderView(zcbReminder: ZCB_REMINDER){
        this.zcbReminder = zcbReminder
        //先初始化
        selectDayList=zcbReminder.ZREPEATTIME!!.toList() as ArrayList<Char> //根据zcbReminder的zrepeattime初始化
        // A stored switch status of 1 means on; any other value shows the switch off with the
        // block hidden.
        if (zcbReminder.ZSWITCHSTATUS == 1){
            sb_reminder_sb.isChecked = true
            llayout_reminder.visibility = View.VISIBLE
        }else{
            sb_reminder_sb.isChecked = false
            llayout_reminder.visibility = View.GONE
        }

        selectDayList.forEachIndexed { index, c ->
            if (c == '1'){//selected
                ivList[index].setImageDrawable(getDrawable(R.drawable.reminder_cell_select2x))
            }else{
                ivList[index].setImageDrawable(getDrawable(R.drawable.reminder_cell_unselect2x))
            }
        }
        setSelectTv()


        // A stored time of 0 means none has been saved yet, so the current reminderTime is kept. A
        // nonzero value is converted from its stored form with iosToJavaTime.
        if (zcbReminder.ZREMINDERTIME != 0L){
            reminderTime = iosToJavaTime(zcbReminder.ZREMINDERTIME)
        }
        tv_reminder_time.text = toHourMinute(reminderTime,this)
        tv_reminder_note.text = zcbReminder.ZNOTIFICATIONTEXT
        dlpv_reminder_time.initTimeLoopViewTime(reminderTime)
    }

    private fun updateReminder(){
        // The record is saved before the alarms are touched, and the same repeat string drives
        // both steps.
        zcbReminder.ZSWITCHSTATUS = if (sb_reminder_sb.isChecked) 1 else 0
        val repeat = selectDayList.joinToString("")
        zcbReminder.ZREPEATTIME = repeat
        zcbReminder.ZREMINDERTIME = javaToIosTime(reminderTime)
        settingViewModel.updateReminder(zcbReminder)

        LogShow(this,"星期天${zcbReminder.ZREPEATTIME}")
        // A missing note is handed to the alarm as an empty string.
        val noteText = if (zcbReminder.ZNOTIFICATIONTEXT==null) "" else zcbReminder.ZNOTIFICATIONTEXT!!
        if (sb_reminder_sb.isChecked){ //提醒开关打开，才添加闹钟
            repeat.forEachIndexed { index, c ->
                if (c == '1'){
                    // The alarm time is converted back from the just-saved value rather than taken
                    // straight from reminderTime.
                    val showTime = iosToJavaTime(zcbReminder.ZREMINDERTIME)
                    // Each weekday gets its own id, Z_PK+index+1, and a day number index+1,
                    // counting 1 for Sunday through 7 for Saturday. With Z_PK 1, Monday (index 1)
                    // uses id 3 and day number 2.
                    AlarmClockUtils.startWeekReminder(showTime, zcbReminder.Z_PK+index+1,index+1,this, ClockReceiver::class.java, noteText)
                }
            }
        }
        // Days left unticked, or every day when the switch is off, lose the alarm set for them.
        repeat.forEachIndexed { index, c ->
            if (c == '0' || !sb_reminder_sb.isChecked) {
                // Uses the same id formula as startWeekReminder, so it cancels exactly the alarm
                // set for that day.
                AlarmClockUtils.stopReminder(this, zcbReminder.Z_PK + index + 1, ClockReceiver::class.java)
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must be 1002. The new note is kept in memory only and is written out by
        // updateReminder when the screen is left.
        if (requestCode == 1002 && resultCode == 1002){
            val note = data!!.getStringExtra("Note")
            zcbReminder.ZNOTIFICATIONTEXT = note
            tv_reminder_note.text = note
        }
    }
}

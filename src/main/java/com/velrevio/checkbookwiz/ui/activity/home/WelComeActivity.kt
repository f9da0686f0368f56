/*
 * Runs the splash screen. It waits for the first-run database copy and for any open ad to close,
 * then opens MainActivity. A handler polls Constants.copyDbFlag every second. Once the flag is
 * set, the database helper is reopened and a second loop polls Constants.isShowingOpenAd. After
 * that it starts MainActivity and finishes itself 360 ms later.
 */
package com.velrevio.checkbookwiz.ui.activity.home

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.utils.SystemUtil

class WelComeActivity : CheckBookBaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_welcome
    }

    // ******************************************************************************
    // * Definition override of base class
    // ******************************************************************************
    ///////////////////////////////////////////////////////////////////////////
    /**
     *
     * Initialize Data
     *
     */
    ///////////////////////////////////////////////////////////////////////////
    override fun initData() {
        super.initData()
        // The "isbackground" preference is set to true here and again inside each one-second poll.
        spUtils.putValue("isbackground", true)
        startMainActivity()
    }

    private fun startMainActivity() {
        // This poll repeats every 1000 ms with no limit until copyDbFlag becomes true.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                spUtils.putValue("isbackground", true)
                if (Constants.copyDbFlag) {
                    // initData's view model may have opened the database before the first-run
                    // copy had ended, so it is opened again on the whole file.
                    CheckBookSqliteOpenHelper.getInstance()!!.updateDatabase()
                    startNext()
                } else {
                    startMainActivity()
                }
            }
        }, 1000)
    }

    private fun startNext() {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                if (!Constants.isShowingOpenAd) {
                    // welcomeAdFlag is cleared just before leaving the splash screen.
                    Constants.welcomeAdFlag = false
                    intentActivity()
                } else {
                    startNext()
                }
            }
        }, if (SystemUtil.getADFlag("com.velrevio.checkbookwiz.ads", this) || SystemUtil.getADFlag("subscription.com.links.checkbook.6month", this)) 0L else 3000L)
    }

    /**
     * Left empty, so the base class's lockActivity behavior is replaced with nothing on this
     * screen.
     */
    override fun lockActivity() {}
    private fun intentActivity() {
        startActivityIntent(MainActivity::class.java, null)
        overridePendingTransition(R.anim.default_anim_first, android.R.anim.fade_out)
        // The splash screen closes 360 ms after MainActivity is started, not immediately.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                finish()
            }
        }, 360)
    }

    override fun onStop() {
        super.onStop()
    }

}

/*
 * Lets the user pick a primary account from the stored accounts and hands the chosen key back to
 * the caller. initData reads the current key from the extras, observes the view model's account
 * list and starts the first query. Each emission refills zcbAccountList, toggles the empty-state
 * text and rebuilds the list adapter with the current key marked. The add button sets updateFlag
 * so that onResume re-queries once after AddAccountActivity returns. Tapping a row sets result
 * code 1001 with the key under "zpk" and closes the screen.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.PrimaryAccountAdapter
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.ui.activity.accounts.AddAccountActivity
import com.velrevio.checkbookwiz.viewmodel.FilterViewModel

/**
 * Filename: PrimaryAccountActivity
 *
 * 默认账户编辑选择
 */
class PrimaryAccountActivity : CheckBookBaseActivity() {

    /**
     * Assigned in initData; onResume only uses it when updateFlag is set, and that flag is set by
     * a click that can only happen after setup.
     */
    lateinit var primaryAccountViewModel: FilterViewModel

    /**
     * Key of the account shown as selected. It stays 0 when the bundle or the "zpk" extra is
     * missing.
     */
    var zpk: Int = 0
    /**
     * Set when leaving for AddAccountActivity so the next onResume reloads exactly once. It is
     * cleared before the query runs.
     */
    var updateFlag = false
    /**
     * Backing list handed to the adapter. Its contents are cleared and refilled on each emission;
     * the list object is not replaced.
     */
    var zcbAccountList: ArrayList<ZCB_ACCOUNT> = arrayListOf()

    override fun initLayout(): Int {
        return R.layout.activity_primaryaccount
    }

    override fun initData() {
        val bundle = intent.extras
        bundle?.let {
            zpk = it.getInt("zpk", 0)
        }
        primaryAccountViewModel = ViewModelProvider(this).get(FilterViewModel::class.java)
        // On every emission the list contents are replaced and the RecyclerView is rebuilt. An
        // empty result shows the no-data text, made of two strings joined by a space, and still
        // attaches an empty adapter.
        primaryAccountViewModel.accounts.observe(this, object : Observer<ArrayList<ZCB_ACCOUNT>> {
            override fun onChanged(it: ArrayList<ZCB_ACCOUNT>) {
                zcbAccountList.clear()
                zcbAccountList.addAll(it)
                if (zcbAccountList.size != 0) findViewById<TextView>(R.id.tv_primary_accountnodata).visibility = View.GONE else {
                    findViewById<TextView>(R.id.tv_primary_accountnodata).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_primary_accountnodata).text =
                        getString(R.string.Noaccount) + " " + getString(R.string.addonewiththebutton)
                }
                initRecyclerView()
            }
        })
        // Starts the first load; the results arrive through the observer above.
        primaryAccountViewModel.queryAccounts()
    }

    override fun initView() {
        initTitle()
    }

    private fun initTitle() {
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = getString(R.string.PrimaryAccount)
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Back)
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<ImageView>(R.id.titleright_iv).setImageDrawable(resources.getDrawable(R.drawable.nav_btn_add2x))
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            // The flag is set before leaving, so that onResume refreshes the list once this screen
            // is back in front.
            updateFlag = true
            startActivityIntent(AddAccountActivity::class.java, null)
            this.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
        }
    }

    fun initRecyclerView() {
        // A new adapter is built on every call, so the selection mark and the click listener are
        // set again after each reload.
        val primaryAccountAdapter = zcbAccountList.let { PrimaryAccountAdapter(this@PrimaryAccountActivity, it) }
        findViewById<RecyclerView>(R.id.rv_primary_account).layoutManager = LinearLayoutManager(this@PrimaryAccountActivity)
        findViewById<RecyclerView>(R.id.rv_primary_account).adapter = primaryAccountAdapter
        primaryAccountAdapter.setSelect(zpk)
        primaryAccountAdapter.addListener(object : PrimaryAccountAdapter.PrimaryAccountListener {
            override fun onClick(zpk: Int) {
                val intent = Intent()
                intent.putExtra("zpk", zpk)
                // Result code 1001 carries the tapped account's key under "zpk", the same key this
                // screen reads from its extras.
                setResult(1001, intent)
                finish()
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // The first resume does not query again, because initData has already done so. Only a
        // return from the add screen triggers a reload.
        if (updateFlag) {
            updateFlag = false
            primaryAccountViewModel.queryAccounts()
        }
    }

}

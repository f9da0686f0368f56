/*
 * Screen showing subscription terms and a privacy policy under a Back title bar. initData reads
 * the launching intent's extras and fills the terms texts, inserting a passed price and the app
 * name into localized strings. initTitle sets the title and hides the right icon, and its left
 * side finishes the screen.
 */
package com.velrevio.checkbookwiz.ui.activity.setting

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity

class PrivacyActivity : CheckBookBaseActivity() {
    var titleString : String =""
    var price : String =""
    override fun initData() {
        super.initData()
        intent.extras?.let { extras ->
            if(extras.getInt("type",0) == 0){
                price = extras.getString("price", "")
                // An empty price, which is also the default when the extra is missing, leaves the
                // first two texts as the layout defines them.
                if(price.length > 0){
                    findViewById<TextView>(R.id.tv_activity_pricacy_1).text = getString(R.string.Purchaseasemiannualsubscriptiontoallfeaturesfor,price)
                    findViewById<TextView>(R.id.tv_activity_pricacy_2).text = getString(R.string.Oncesubscribesyouraccountwillbechargedforforrenewalwithin24hourspriortotheendofcurrentperiod,price)
                }
                // This line runs for type 0 whether or not a price was given.
                findViewById<TextView>(R.id.tv_activity_pricacy_3).text = getString(R.string.BycompletingyoursubscriptionyouagreetosTermofUsePrivacyPolicy,getString(R.string.app_name))

            }
        }
    }

    override fun initView() {
        super.initView()
        initTitle()
    }

    private fun  initTitle(){
        titleString = getString(R.string.PrivacyPolicy)
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE

        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = titleString

        findViewById<TextView> (R.id.titleleft_tv).text = getString(R.string.Back)
        findViewById<TextView> (R.id.titleleft_tv).setTextColor(Color.WHITE)

        findViewById<ImageView> (R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))

        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)

        // Unlike the feedback screen, closing here sets no custom transition.
        findViewById<LinearLayout> (R.id.titleleft_llayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                this@PrivacyActivity.finish()
            }

        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_privacy

    }

}

/*
 * Shows one exchange rate between two currencies and saves the user's edit to the stored rate
 * list. initData reads the two currency strings and the rate from the intent extras, splits each
 * currency string on "--" and loads the saved rates through ParseCurrencyPList. initView fills the
 * labels from those split parts, so it relies on initData having set the lateinit fields first.
 * Done writes the edited value into every matching stored entry, saves the whole list and returns
 * result 1001.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.exchangerate

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.EdittextUtils

class EditRateActivity : CheckBookBaseActivity(){
    lateinit var  currencyRateFrom:String//输入货币的简写
    lateinit var  currencyRateTo:String  //输出货币的简写
    lateinit var  splitStringFrom:List<String>  //首页货币
    lateinit var  splitStringTo:List<String>    //编辑货币
    lateinit var  parseCurrencyPList: ParseCurrencyPList
    /**
     * Kept scaled by 100 while the screen is open, and divided back by 100 on Done.
     */
    var currencyRate:Double = 0.00    // 汇率*（业务需求*100方便计算）
    var rateList: ArrayList<ExchangeRate> = ArrayList()//汇率数据
    /**
     * Lets windowChange raise the keyboard only once, however many times the window changes.
     */
    var isFirst = true

    override fun initData() {
        parseCurrencyPList = ParseCurrencyPList(this)//plist文件的帮助类，用于处理数据的增删改查
        // All three extras are required, and a missing one throws here.
        val extras = intent.extras!!//获取intent的集合
        currencyRateFrom = extras.getString("currencyRateFrom")!!
        currencyRateTo = extras.getString("currencyRateTo")!!

        // For example, "1.5" becomes 150.0, which the two-decimal field then shows.
        currencyRate = extras.getString("currencyRate")!!.toDouble()*100//传入的汇率是小数，乘以100处理
        // initView reads parts 0 and 2, so each string needs at least three "--"-separated parts.
        splitStringFrom = currencyRateFrom.split("--")
        splitStringTo = currencyRateTo.split("--")
        //获取exchangerate文件中保存的汇率数据
        rateList.addAll(parseCurrencyPList.getExchangeRate())
        var numet = findViewById<EditText>(R.id.et_editrate_tocurrencynum)
        //设置从右到左依次输入的金额参数,这里设置了小数点后保留两位
        EdittextUtils.setRighttoLeftEditText(numet, 2)
    }
    override fun initView() {
        setSoftInput(findViewById<LinearLayout>(R.id.llayout_editrate_root))//点击空白区域键盘消失
        initTitle()
        findViewById<TextView>(R.id.tv_editrate_currency).text = splitStringFrom[0]
        findViewById<TextView>(R.id.tv_editrate_currencysign).text = splitStringFrom[2]
        findViewById<TextView>(R.id.tv_editrate_tocurrency).text = splitStringTo[0]
        findViewById<TextView>(R.id.tv_editrate_tocurrencysign).text = splitStringTo[2]
        var numet = findViewById<EditText>(R.id.et_editrate_tocurrencynum)
        numet.setText(toNumSize(currencyRate.toString(),2))
        editTextList = arrayListOf<EditText>(numet)
    }

    /**
     * 设置标题
     */
    private fun initTitle() {
        findViewById<ImageView>(R.id.titleright_iv).visibility=View.GONE
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text="Edit Rate"
        findViewById<TextView>(R.id.titleleft_tv).text=getString(R.string.Back)
        findViewById<TextView>(R.id.titleright_tv).text=getString(R.string.Done)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            finish()
        }

        //完成按钮的点击事件
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            // A stored entry matches only when both its from and to strings are exactly equal to
            // the extras. If nothing matches, no entry changes, but the list is still saved.
            val removeList = ArrayList<ExchangeRate>()
            for (exchangeRate in rateList) {
                if (exchangeRate.exchangeRateFrom == currencyRateFrom && exchangeRate.exchangeRateTo == currencyRateTo) {
                    removeList.add(exchangeRate)
                }
            }
            for (exchangeRate in removeList) {
                //设置汇率小数点位
                try{
                    // Undoes the ×100 scaling, so typed "150.00" is stored as 1.5. Duplicate
                    // matches all get the same value.
                    exchangeRate.exchangeRate = BigDecimalUtils.div(findViewById<EditText>(R.id.et_editrate_tocurrencynum).text.toString().toDouble(), 100.0)
                }catch (e:Exception){
                    // Text that cannot parse as a double, such as an empty field, stores the
                    // result of dividing zero instead.
                    exchangeRate.exchangeRate = BigDecimalUtils.div(0.0, 100.0)
                }

            }

            // Rewrites the entire list, including entries that were not edited.
            parseCurrencyPList.creatExchangeRatePlist(rateList)
            // The caller can tell a save from Back, which finishes without setting this result.
            setResult(1001)
            finish()
        }


    }

    override fun initLayout(): Int {
        return R.layout.activity_editrate
    }

    override fun windowChange() {
        super.windowChange()
        if(true == isFirst){
            isFirst = false
            //延时200毫秒
            mHandler.postDelayed(Runnable {
                //默认弹起键盘
                SystemUtil.showEdittextKeyboard(findViewById<EditText>(R.id.et_editrate_tocurrencynum),this)
            },200)

        }

    }
}

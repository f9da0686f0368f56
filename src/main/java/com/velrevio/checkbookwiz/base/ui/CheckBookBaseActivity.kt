/*
 * Shared base for the app's screens that wires up a BaseViewModel and the currency list, loads
 * icon resource tables, plays screen transition animations, and fetches exchange rates.
 * getNetWorkRate shows a progress dialog and downloads a JSON rate file for the home currency. It
 * writes the file to disk, parses it with Gson, and passes the filtered, inverted rates to
 * updateNetWorkRate; on failure, errorNetWorkRate rewrites the local rate list instead. Ads and
 * rewards share spUtils keys: getRemoveAdFlag reads the ad-free window, and adRewarded grants
 * export chances or ad-free time according to rewardType, which showSubscribeVideoDialog or
 * useExportChances set beforehand. initCircleProgressDialog must run before getNetWorkRate, and
 * initVideoUtils before the video dialog helpers, because the dialogs they use are lateinit.
 */
package com.velrevio.checkbookwiz.base.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.JsonRootBean
import com.velrevio.checkbookwiz.ui.activity.setting.SubscribeActivity
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SmsUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.adutil.AdUtils
import com.velrevio.checkbookwiz.utils.adutil.VideoAdUtil
import com.velrevio.checkbookwiz.utils.customview.DialogUtils
import com.velrevio.checkbookwiz.utils.dateutil.PayUtil
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils
import com.velrevio.checkbookwiz.utils.fileutil.ImageUtils
import com.velrevio.checkbookwiz.viewmodel.BaseViewModel
import com.weigan.loopview.LoopView

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Abstract base for screens; subclasses receive rates through updateNetWorkRate and may override
 * initAdUtils, dialogPurchase and initBasePayUtil. It implements VideoAdUtil.AdSucessable, so once
 * initVideoUtils registers it, adRewarded and adLoaded receive the video ad callbacks.
 */
abstract class CheckBookBaseActivity: BaseActivity() , VideoAdUtil.AdSucessable {

    /**
     * Nullable because getNetWorkRate and errorNetWorkRate re-create it when it is missing, so
     * they still work if initData has not run.
     */
    var baseViewModel:BaseViewModel?=null
    // 网络币种数组
    var baseCurrencyArray:Array<String>?=null

    var imgUtils : ImageUtils = ImageUtils.getInstance()
    /**
     * Filled by initImgList from one resource array; index i pairs with imgArrayList[i] only as
     * far as the two resource arrays line up.
     */
    lateinit var imgNameList: java.util.ArrayList<String>
    /**
     * Generated names "icon_0", "icon_1" and so on, one per entry, so index i names
     * bankImgArrayList[i].
     */
    lateinit var bankImgNameList: java.util.ArrayList<String>
    // 各种图标
    lateinit var imgArrayList:java.util.ArrayList<Int>
    // 各种银行图片
    lateinit var bankImgArrayList:java.util.ArrayList<Int>

    // 广告工具类
    var adUtils: AdUtils? = null
    // 訂閱信息
    var skuList = ArrayList<String>()
    // 內购工具类
    lateinit var payUtil: PayUtil

    lateinit var videoAdUtils: VideoAdUtil
    lateinit var videoDialog: AlertDialog
    lateinit var videoDialogView: View

    /**
     * Subclasses must assign purchaseAdLLayout and purchaseTv before a billing query result
     * arrives, since setQueryData writes to them.
     */
    lateinit var purchaseAdLLayout: LinearLayout
    lateinit var purchaseTv: TextView
    /**
     * Set by dialogPurchase and cleared in setPurchaseData, so the already-owned message appears
     * once after a purchase the user started.
     */
    var clickFlag : Boolean= false

    /**
     * Uses the same animation pair as leftOut, so every screen of this base closes with one
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.leftin,R.anim.rightout)
    }
    override fun initData() {
        super.initData()
        // ViewModelProvider(this) returns the same BaseViewModel for this activity on repeated
        // calls, so the lazy re-creation elsewhere yields this instance.
        baseViewModel=ViewModelProvider(this).get(BaseViewModel::class.java)
        baseCurrencyArray=resources.getStringArray(R.array.currencyArray)
    }

    /**
     * The return type is non-null, so a subclass layout without llayout_status fails here.
     */
    override fun initStatusBar(): LinearLayout = findViewById<LinearLayout>(R.id.llayout_status)


    /**
     *  设置滚轮选择器数据
     */
    fun setLoopView(loopView: LoopView,arrayList: ArrayList<String>,textSize:Float,isLoop:Boolean){
        loopView.setItems(arrayList)
        loopView.setTextSize(textSize)
        // setNotLoop is applied only when isLoop is false; otherwise LoopView keeps its default
        // looping.
        if (!isLoop) loopView.setNotLoop()
    }


    lateinit var circleProgressDialog:DialogUtils.CircleProgressDialog
    /**
     *  初始化网络请求进度条界面
     */
    fun initCircleProgressDialog(){
        // Must run before getNetWorkRate, whose initNetWorkRateDialog shows
        // circleProgressDialog.dialog.
        circleProgressDialog= DialogUtils().getCircleProgressDialog(this)
    }

    /**
     *  新页面从底出现，返回从底入
     */
    fun doneIn(){
        overridePendingTransition(R.anim.default_activitydone_in,
            R.anim.default_anim_first)
    }

    /**
     *  新页面从顶出现，返回从顶出
     */
    fun upOut(){
        overridePendingTransition(R.anim.default_anim_first,R.anim.default_activityup_out)
    }

    /**
     *  新页面从右侧进入
     */
    fun rightIn(){
        overridePendingTransition(R.anim.rightin,R.anim.default_anim_first)
    }
    /**
     *  页面从左侧进入，当前页面向右退出
     */
    fun leftOut(){
        overridePendingTransition(R.anim.leftin,R.anim.rightout)
    }

    /**
     *  初始化图标数据
     */
    fun initImgList() {
        // Names and resource ids come from two separate arrays that are read independently of each
        // other.
        var nameArray = resources.getStringArray(R.array.categoryIconNameArray)
        imgNameList = java.util.ArrayList()
        imgNameList.addAll(nameArray.toList())
        // 加载图片
        var idArray = resources.obtainTypedArray(R.array.categoryIconIdArray)
        // 数组长度
        var len = idArray.length()
        imgArrayList = java.util.ArrayList<Int>()
        for (i in 0 until len) {
            // getResourceId returns the fallback 0 for entries that are not resource references.
            imgArrayList.add(idArray.getResourceId(i, 0))
        }
    }

    fun initBankIcon(){
        bankImgArrayList = java.util.ArrayList<Int>()
        // The order of this list fixes each bank icon's index, which bankImgNameList mirrors.
        val myImgList = arrayListOf<Int>(
            R.drawable.icon_westpacbank2x,
            R.drawable.icon_chasemanhattanbank2x,
            R.drawable.icon_firstinterstatebancorp2x,
            R.drawable.icon_citibank2x,
            R.drawable.icon_wfc2x,
            R.drawable.icon_bankofamerica2x,
            R.drawable.icon_wachovia2x,
            R.drawable.icon_us2x,
            R.drawable.icon_hsbc2x,
            R.drawable.icon_keybank2x,
            R.drawable.icon_statestreetcorp2x,
            R.drawable.icon_deutschebank2x, R.drawable.icon_dzbank2x, R.drawable.icon_commerzbank2x,
            R.drawable.icon_bnpparibas2x, R.drawable.icon_sg2x,
            R.drawable.icon_bmo2x, R.drawable.icon_cibc2x, R.drawable.icon_rbc2x,
            R.drawable.icon_barclaysbank2x, R.drawable.icon_boe2x, R.drawable.icon_scb2x,
            R.drawable.icon_ubs2x,
            R.drawable.icon_abn2x, R.drawable.icon_rabobank2x,
            R.drawable.icon_bancosantander2x, R.drawable.icon_bancodobrasil2x,
            R.drawable.icon_commonwealthbank2x, R.drawable.icon_unicreditspa2x,
            R.drawable.icon_bancaintesaspa2x, R.drawable.icon_bancamps2x,
            R.drawable.icon_sberbank2x,
            R.drawable.icon_bankofrussia2x, R.drawable.icon_boc2x,
            R.drawable.icon_icbc2x,
            R.drawable.icon_mitsubishibank2x, R.drawable.icon_smbc2x)
        bankImgArrayList.addAll(myImgList)
        bankImgNameList = java.util.ArrayList()
        for (i in 0 until bankImgArrayList.size){
            // With the 37 drawables above, this yields "icon_0" through "icon_36"; the names do
            // not depend on the drawable names.
            bankImgNameList.add("icon_$i")

        }
    }
    

    /**
     *  尋找窗口對象
     */
    fun getActivityDisplay(): Display {
        // 獲取默認顯示
        return windowManager.defaultDisplay
    }

    /**
     * 获取网络汇率
     * open 允许子活动 重写此方法
     */
    open fun getNetWorkRate() {
        // Shows the progress dialog before any request and also attaches the cancel listener to
        // customDialog.
        initNetWorkRateDialog()
        if (baseViewModel==null) baseViewModel=ViewModelProvider(this).get(BaseViewModel::class.java)
        if (baseCurrencyArray==null) baseCurrencyArray=resources.getStringArray(R.array.currencyArray)
        // Keeps the part before "--", so a stored value such as "ABC--label" gives "ABC".
        var homeCurrency=baseViewModel!!.getZcbSetting().ZHOMECURRENCY!!.split("--")[0]
        var baseCurrency= homeCurrency
        var okHttpClient= OkHttpClient()
        // A code of one character or less sends no request.
        if (homeCurrency.length>1){
            try {
                // Keeps the first two characters, so "ABC" requests "AB.json"; the length check
                // above guarantees that substring has enough characters.
                baseCurrency=homeCurrency.substring(0,2)
            }catch (e:Exception){}
            LogShow(this,"查询$baseCurrency")
            // The server base comes from the system property rates.server, falling back to a
            // built-in default; the path is "/<code>.json".
            var request=Request.Builder().url(System.getProperty("rates.server", "https://www.mycurrency.net") + "/$baseCurrency.json").build()
            // OkHttp runs these callbacks on a background thread, so updateNetWorkRate and
            // errorNetWorkRate run off the main thread; overrides must post any UI work.
            okHttpClient.newCall(request).enqueue(object:Callback{
                override fun onFailure(call: Call?, e: IOException?) {
                    // Any network failure resets the stored rates through errorNetWorkRate.
                    errorNetWorkRate()
                }
                override fun onResponse(call: Call?, response: Response?) {
                    if (response!!.equals(""))
                    else {
                        // The body is written to a fixed file in the app's databases directory,
                        // replacing the previous download, and is then read back for parsing.
                        var exchangePlistName =
                            "/data/data/com.velrevio.checkbookwiz/databases" + File.separator + "hehe.json"
                        FileUtils.getInstance().writeFileToPath(exchangePlistName, response.body()!!.bytes())
                        if (File(exchangePlistName).exists()){
                            try {
                                var jsonData=FileUtils.getInstance().readFileToPath(exchangePlistName)
                                // Any parse or filtering exception below falls through to
                                // errorNetWorkRate.
                                var jsonRootBean= Gson().fromJson<JsonRootBean>(jsonData.toString(),JsonRootBean::class.java)
                                LogShow(this,"shuju1"+jsonRootBean.rates.size)
                                var tempExchangeRateList = ArrayList<ExchangeRate>()
                                jsonRootBean.rates.filter {
                                    // Keeps rates that are non-zero, have a code, and match an app
                                    // currency (its part before "--"); zero is excluded because it
                                    // is inverted next.
                                    it.rate != 0.0 && it.currency_code != null && baseCurrencyArray!!.filter { n -> n.split("--")[0] == it.currency_code}.isNotEmpty() }.forEach {
                                    // Stores 1/rate via BigDecimalUtils.div, so a rate of 4.0
                                    // becomes 0.25, tagged with the response's base currency.
                                    tempExchangeRateList.add(ExchangeRate(BigDecimalUtils.div(1.0,it.rate),it.currency_code, jsonRootBean.baseCurrency))
                                }
                                // Delivered even when the filtered list is empty.
                                updateNetWorkRate(tempExchangeRateList)
                            }catch (e:Exception){
                                errorNetWorkRate()
                            }
                        }else{
                            // If the written file is missing, only a log entry is made; neither
                            // updateNetWorkRate nor errorNetWorkRate runs.
                            LogShow(this,"bucunzai")
                        }
                    }
                }
            })
        }
    }

    /**
     *   供子类實現獲取數據
     */
    open fun updateNetWorkRate(tempExchangeRateList: ArrayList<ExchangeRate>) {
    }
    
    /**
     * 初始化網絡請求進度條對話框界面
     */
    fun initNetWorkRateDialog() {
        // 顯示框居中
        SystemUtil.showDialog(this, circleProgressDialog.dialog!!, intArrayOf(Gravity.CENTER), 0.3f, 0.2f, 0.0f, 0.0f)
        // 取消按鈕監聽
        customDialog.leftTv.setOnClickListener(object : View.OnClickListener{
            // The left button of customDialog dismisses it and shows the progress dialog again
            // with the same placement and size.
            override fun onClick(view: View?) {
                customDialog.disMiss()
                //顯示框居中
                SystemUtil.showDialog(this@CheckBookBaseActivity, circleProgressDialog.dialog!!, intArrayOf(Gravity.CENTER), 0.3f, 0.2f, 0.0f, 0.0f)
            }
        })
    }

    /**
     *
     *  获取汇率出错把本地保存汇率数据更改成0
     */
    fun errorNetWorkRate(){
        // Re-creates the view model and currency array when missing, so this can be called from
        // the network callback on its own.
        if (baseViewModel==null) baseViewModel=ViewModelProvider(this).get(BaseViewModel::class.java)
        if (baseCurrencyArray==null) baseCurrencyArray=resources.getStringArray(R.array.currencyArray)
        var zcbSetting = baseViewModel!!.getZcbSetting() // 获取设置表
        // Uses the full stored value including any "--" suffix, unlike getNetWorkRate, which
        // splits it.
        var exchangeHomeCurrency = zcbSetting.ZHOMECURRENCY!! 
        var myPList = ParseCurrencyPList(this) 
        var list=myPList.getExchangeRate()
        // Rewrites only when some entry targets another currency; an empty list, or one already
        // pointing at the home value, leaves the file untouched.
        if (list.any { !exchangeHomeCurrency.equals(it.exchangeRateTo) }){
            list.forEach {
                // Every entry gets rate 0.0 and the home currency as its target, and then the
                // whole list is saved.
                it.exchangeRate=0.0
                it.exchangeRateTo=exchangeHomeCurrency
            }
            myPList.creatExchangeRatePlist(list)
        }
    }

    
    /**
     * 顯示更新匯率狀態（成功或失敗）
     *
     *    @param flag  true -->成功 false -->失敗
     */
    fun showRateProgressDialog(flag: Boolean) {
        // A new dialog is built on every call, so the success and failure states never share one
        // instance.
        var rateDialog = DialogUtils().getCircleProgressDialog(this)
        if (flag) {
            rateDialog.contentTv.text=getString(R.string.UpdatedSuccessfully)
            rateDialog.progressBar.indeterminateDrawable=getDrawable(R.drawable.success2x)
        }else{
            rateDialog.contentTv.text=getString(R.string.CancelUpdating)
            rateDialog.progressBar.indeterminateDrawable=getDrawable(R.drawable.error2x)
        }
        rateDialog.contentTv.visibility= View.VISIBLE
        SystemUtil.showDialog(this,rateDialog.dialog!!, intArrayOf(Gravity.CENTER), 0.4f,0.2f,0.0f,0.0f)
        // Auto-dismisses after 1000 ms; mHandler must be non-null by then.
        mHandler!!.postDelayed(object:Runnable{
            override fun run() { rateDialog.disMiss() }
        },1000)
    }


    /**
     *  获取处理后的金额，并显示货币单位与负号
     */
    fun getMoneyNumSize(amount:Double,moneyUnit:String,size:Int=2):String{
        // Formats the absolute value, so the sign is added separately below.
        var showData=toNumSize(Math.abs(amount).toString(),size)
        // For example, amount -12.5 with unit "U" gives "- U" followed by toNumSize("12.5", 2);
        // positive or zero amounts get no prefix.
        if (amount<0) showData="- $moneyUnit$showData" else showData="$moneyUnit$showData"
        return showData
    }
    
    /**
     * 是否需要广告
     */
    open fun initAdUtils(layoutLinear: FrameLayout?= null) {
        // 获取广告去除状态
        if (getRemoveAdFlag()){
            // AdUtils is created only when getRemoveAdFlag returns true, so adUtils stays null
            // during an active reward window; a given FrameLayout hosts the ad.
            if (layoutLinear!=null){
                adUtils = AdUtils(this, this,layoutLinear)
            }else {
                adUtils = AdUtils(this, this)
            }
        }
    }

    /**
     * Registers this activity for ad callbacks and builds the dialog; it must precede
     * showSubscribeVideoDialog and useExportChances.
     */
    fun initVideoUtils(){
        // 視頻廣告初始化
        videoAdUtils = VideoAdUtil(this)
        // 廣告監聽設置
        videoAdUtils.setAdSucessable(this)
        initVideoDialog()
    }

    override fun onResume() {
        super.onResume()
        // Safe-call, so screens without AdUtils do nothing here.
        adUtils?.addAdView(null)
    }

    lateinit var adTipsTv: TextView
    lateinit var watchVideoTv: TextView
    lateinit var videoDialogTv: TextView
    lateinit var closeAdIv: ImageView
    lateinit var watchLLayout: LinearLayout

    /**
     * 初始化視頻廣告彈窗
     */
    private fun initVideoDialog() {
        // Inflated with no parent because the AlertDialog below owns the view.
        videoDialogView = layoutInflater.inflate(R.layout.dialog_videoadlayout_new, null)
        // 利用AlertDialog生成彈窗
        videoDialog = AlertDialog.Builder(this, R.style.dialogNoBg)
            .setView(videoDialogView).setCancelable(false).create()
        watchVideoTv = videoDialogView.findViewById(R.id.watchvideo_tv)
        closeAdIv = videoDialogView.findViewById(R.id.closedialog_iv)
        watchLLayout = videoDialogView.findViewById(R.id.watchvideo_llayout)
        adTipsTv = videoDialogView.findViewById(R.id.adtips_tv)
        // Closing only dismisses the dialog; rewardType keeps the value chosen before it was
        // shown.
        closeAdIv.setOnClickListener { videoDialog.dismiss() }
        watchLLayout.setOnClickListener{
            videoDialog.dismiss()
            // The outcome arrives in adRewarded, which branches on the current rewardType.
            videoAdUtils.showRewardAd()
        }
    }

    /**
     * Subclasses overriding this should keep clickFlag set so that setPurchaseData can report an
     * existing purchase.
     */
    open fun dialogPurchase(){
        clickFlag=true
    }

    /**
     * 判斷進行訂閱頁面還是彈窗
     * @param reWardName :Export or Remove
     * @param showSubscribeFlag
     */
    var rewardType=0 //   0 export 1 Remove
    /**
     * By default it opens SubscribeActivity with reWardName as an extra and the bottom-in
     * animation; false shows the video dialog instead.
     */
    fun showVideoDialog(reWardName: String,showSubscribeFlag:Boolean=true) {
        if (showSubscribeFlag){
            var bundle = Bundle()
            bundle.putString("reWardName",reWardName)
            startActivityIntent(SubscribeActivity::class.java,bundle)
            doneIn()
        }else{
            showSubscribeVideoDialog(reWardName)
        }

    }

    /**
     *  显示Video dialog
     */
    fun showSubscribeVideoDialog(reWardName:String){
        watchVideoTv.text=getString(R.string.WATCHVIDEO)
        // Only the two known names set rewardType and the tip; any other name leaves both as the
        // previous call left them.
        when(reWardName){
            "Reward_ExportChances"->{
                rewardType=0
                adTipsTv.text=getString(R.string.get5)
            }
            "Reward_AdTime"->{
                rewardType=1
                adTipsTv.text=getString(R.string.remove48)
            }
            else->{}
        }
        videoDialog.show()
        // Alpha 0.5 marks an ad that is not loaded yet; the row stays clickable, and only its
        // alpha changes.
        if (videoAdUtils.isLoaded()) watchLLayout.alpha = 1f
        else watchLLayout.alpha = 0.5f
    }

    fun setSpanText(text:String, textView: TextView, replaceString:String){
        val len=replaceString.length
        // replaceString must occur in text; indexOf returns -1 otherwise, and setSpan rejects the
        // negative start.
        var index=text.indexOf(replaceString)
        val spannableStringBuilder=SpannableString(text)
        val colorSpan= ForegroundColorSpan(Color.GREEN)
        spannableStringBuilder.setSpan(colorSpan,index,index+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(colorSpan,index,index+len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text=spannableStringBuilder
    }



    /**
     *  完成視頻播放
     */
    override fun adRewarded() {
        errorDialog.titleTv.text=getString(R.string.Congratulations)
        when(rewardType){
            0->{
                // Type 0 adds 5 to the stored export chances, which default to 5 when unset, so a
                // stored 2 becomes 7.
                var useTime = spUtils.getValue("Reward_ExportChances", 5) as Int
                spUtils.putValue("Reward_ExportChances", useTime + 5)
                showErrorDialog(getString(R.string.Youhavegot1exportchance))
            }
            1->{
                var subPurchaseParamSave = spUtils.getValue("Reward_AdTime", 0L) as Long
                var startTime=System.currentTimeMillis()
                // An existing end time is extended by 2 days (172,800,000 ms); otherwise the
                // window starts now and ends 2 days later, and the start is saved.
                if (subPurchaseParamSave != 0L) {
                    subPurchaseParamSave += 2 * 24 * 60 * 60 * 1000L
                }else{
                    subPurchaseParamSave = startTime+ 2 * 24 * 60 * 60 * 1000
                    spUtils.putValue("Reward_StartAdTime",startTime)
                }
                // Clears both global ad flags at once, so ads stop without waiting for
                // getRemoveAdFlag.
                Constants.showInterstitialAd = false
                Constants.Have_AdFlag = false
                spUtils.putValue("Reward_AdTime", subPurchaseParamSave)
                showErrorDialog(getString(R.string.get48)) //你已经获得48小时的无广告数据
            }
            else->{}
        }
    }

    private fun getRemoveAdFlag():Boolean{
        // Returns false only while now lies within [start, end]. Example: start 1000 and end 1000
        // + 172,800,000 with now at 5000 gives false.
        var startAdTime=spUtils.getValue("Reward_StartAdTime",0L) as Long
        var endAdTime=spUtils.getValue("Reward_AdTime",0L) as Long
        var time=System.currentTimeMillis()
        if (time <startAdTime || time > endAdTime) {
            // Once past the end, both keys reset to 0 and ads are enabled again; with both keys at
            // 0, this repeats on every call.
            if (time > endAdTime) {
                spUtils.putValue("Reward_StartAdTime",0L)
                spUtils.putValue("Reward_AdTime",0L)
                Constants.Have_AdFlag=true
            }
            // Either of the two product ids flagged by SystemUtil.getADFlag turns the ad flag back
            // off, although the method still returns true.
            if (SystemUtil.getADFlag("com.velrevio.checkbookwiz.ads",this)||SystemUtil.getADFlag("subscription.com.links.checkbook.6month",this)){
                Constants.Have_AdFlag = false
            }
            return true
        }else{
            Constants.Have_AdFlag = false
            return false
        }
    }
    /**
     * 剩余导出次数
     */
    fun getExportNum(): Int {
        // Defaults to 5 when the key was never written, matching adRewarded and useExportChances.
        return spUtils.getValue("Reward_ExportChances", 5) as Int
    }

    /**
     * 使用导出卡次
     */
    fun useExportChances(){
        // The whole count is skipped when the export product or the subscription is flagged.
        if (!SystemUtil.getADFlag("com.velrevio.checkbookwiz.export",this)&&!SystemUtil.getADFlag("subscription.com.links.checkbook.6month",this)){
            var exportReward = spUtils.getValue("Reward_ExportChances", 5) as Int
            // At 0, nothing is deducted and no ad is offered.
            if (exportReward > 0) {
                spUtils.putValue("Reward_ExportChances", exportReward - 1)
                // A stored 7 becomes 6 with no ad; a stored 3 becomes 2 and, if an ad is loaded,
                // plays it with rewardType 0, so finishing it adds 5.
                if (exportReward <= 5) {
                    if (videoAdUtils.isLoaded()) {
                        rewardType = 0
                        videoAdUtils.showRewardAd()
                    }
                }
            }
        }
    }

    open fun initBasePayUtil(){
        // skuList must be filled before this call because PayUtil receives it here.
        payUtil = PayUtil(this, skuList,object: PayUtil.IqueryListener {
            override fun setQueryData(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
                // Each detail overwrites the view state, so the last entry wins; an empty list
                // leaves the layout unchanged.
                for (data in skuDetailsList) {
                    if (data == null){
                        purchaseAdLLayout.visibility=View.GONE
                    }else{
                        purchaseAdLLayout.visibility=View.VISIBLE
                        val skuPrice = data.price
                        purchaseTv.text=getString(R.string.Purchase) + skuPrice
                    }
                 }
            }

            override fun setPurchaseData(purchases: List<Purchase>) {
                // The when has only an else branch, so every purchase list is scanned.
                when (purchases) {
                    else -> {
                        for (p in purchases) {
                            val skuList = p.skus
                            for (i in skuList) {
                                when (i) {
                                    "com.velrevio.checkbookwiz.ads" -> {
                                        if (clickFlag){
                                            clickFlag=false
                                            showErrorDialog(getString(R.string.YouhavealreadyownedRemoveAdsfeature))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Removal and restore results are ignored by this base.
            override fun removePurchase(purchase: Purchase) {
            }

            override fun resortePurchase(flag: Boolean) {
            }

        })
    }


    override fun initRateDialog() {
        super.initRateDialog()
        val dialogView = LayoutInflater.from(this).inflate(R.layout.rateview_layout,null)
        // 利用AlertDialog生成彈窗
        val myDialog = AlertDialog.Builder(this, R.style.dialogNoBg)
            .setCancelable(false).setView(dialogView).create()
        // The dialog is shown first; the views found below already belong to the inflated layout.
        SystemUtil.showDialog(this,myDialog, intArrayOf(Gravity.CENTER),0.8f,0.8f,0f,0f)
        val rateTv = dialogView.findViewById<TextView>(R.id.tv_rate_rate)
        val nextTv = dialogView.findViewById<TextView>(R.id.tv_rate_next)
        val noTv = dialogView.findViewById<TextView>(R.id.tv_rate_no)
        rateTv.setOnClickListener {
            // Opens the app's store details, then records isRate so that the prompt is marked as
            // handled.
            SmsUtils.launchAppDetail(this,packageName)
            myDialog.dismiss()
            spUtils.putValue("isRate", true)
        }
        // Dismisses without writing isRate.
        nextTv.setOnClickListener{ myDialog.dismiss() }
        // Declining also sets isRate to true, the same as rating.
        noTv.setOnClickListener {
            myDialog.dismiss()
            spUtils.putValue("isRate", true)
        }
    }

    /**
     * Nothing reacts to a load here; showSubscribeVideoDialog checks isLoaded only when it opens,
     * so the row's alpha is not refreshed afterwards.
     */
    override fun adLoaded() {
    }
}

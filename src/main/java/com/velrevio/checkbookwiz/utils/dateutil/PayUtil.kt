/*
 * Wraps a Google Play Billing client so the app can list products, buy or upgrade them, and
 * restore past purchases. Construction opens the preferences, builds the client and starts
 * connecting; once setup succeeds, product details and owned purchases are queried. Every
 * purchase, whether fresh from the buy flow or restored, goes through handlePurchase, which tells
 * the caller's IqueryListener, acknowledges it if needed, and records its token in
 * SharedPreferences. Pending, consumed or missing purchases instead have their stored tokens
 * removed, so the preferences hold a token only for a purchase that is completed.
 */
package com.velrevio.checkbookwiz.utils.dateutil

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.utils.LogUtils
import com.velrevio.checkbookwiz.utils.Md5Utils

/**
 * The constructor arguments are copied into same-named private fields in init. billintType is
 * passed unchanged to every query, and launchPurchase only checks whether it equals "inapp",
 * sending any other value down the subscription path.
 */
class PayUtil(context: Context
              , skuList:ArrayList<String> = arrayListOf("android.test.purchased")
              , queryListener: IqueryListener,billintType:String="inapp") {
    /**
     * The preferences file is named after the package and opened in mode 0. The editor is created
     * once and reused by every saveToken call.
     */
    var preferences:SharedPreferences ?=null
    var editor:SharedPreferences.Editor?=null
    /**
     * Callbacks for the caller. Each one is invoked from a billing-client listener, not from the
     * call that started the work.
     */
    interface IqueryListener{
        fun setQueryData(billingResult: BillingResult, skuDetailsList: List<SkuDetails>)
        fun setPurchaseData(purchases:List<Purchase>)
        fun resortePurchase(result: Boolean)
        fun removePurchase(purchase: Purchase)
    }
    private var context:Context
    private var skuList = arrayListOf("android.test.purchased")
    private lateinit var billingClient: BillingClient
    private lateinit var listener: PurchasesUpdatedListener
    private lateinit var queryListener: IqueryListener
    /**
     * Holds whatever the last purchase-update callback delivered, replaced on each callback.
     * launchSubs searches it for a subscription that is already owned.
     */
    private val purchaseList = ArrayList<Purchase>()
    /**
     * Stays null until a product-detail query returns OK. launchPurchase reads it to find the
     * product to buy.
     */
    private var skuDetailList:ArrayList<SkuDetails>? = null
    private var billintType ="inapp"

    /**
     * The editor must exist before initBillingClient runs, because the connection callback leads
     * to queryPurchase and handlePurchase, and those write tokens through the editor.
     */
    init {
        this.context =context
        this.skuList = skuList
        this.queryListener = queryListener
        this.billintType = billintType
        preferences =context.getSharedPreferences(context.packageName,0)
        editor = preferences!!.edit()

        initBillingClient()
    }

    private fun initBillingClient(){
        listener = object : PurchasesUpdatedListener {
            override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                // The list is replaced even when the result is an error, so a failed or cancelled
                // flow leaves it empty.
                purchaseList.clear()
                if (purchases != null){
                    purchaseList.addAll(purchases)
                }

                // Purchases are handled only when the result is OK and the list is not null. Other
                // outcomes are only logged.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    LogUtils.d(this.javaClass.name,"有商品信息"+purchases.size)
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // The user cancelled the purchase flow; nothing to do.
                } else {
                    // Handle any other error codes.
                    LogShow(this,"Handle any other error codes错误信息=="+billingResult.debugMessage)
                }
            }
        }
        // Pending purchases are enabled, so handlePurchase can receive PENDING purchases and clear
        // their tokens.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(listener)
                .build()
        // The connection is set up asynchronously. Products and purchases are queried only after
        // setup returns OK; on failure the only outcome is a toast with the debug message.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    querySku()
                    queryPurchase()
                }else{
                    setToast(billingResult.debugMessage)
                }
            }
            override fun onBillingServiceDisconnected() {

            }
        })
    }






    private fun querySku() {

        LogShow(this,"开始查询"+skuList.size+"|||")
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList)
            setType(billintType)
        }

        // The caller's setQueryData receives every result, including failures. The cached list is
        // replaced only on OK.
        billingClient.querySkuDetailsAsync(params.build()) { billingResult: BillingResult,list:List<SkuDetails>? ->
            LogShow(this,"查询sku成功,请求码"+billingResult.responseCode)
            queryListener.setQueryData(billingResult,list!!)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                skuDetailList = list as ArrayList<SkuDetails>?
            }
        }
    }


    /**
     * Queries details for this single product and then starts the buy flow. An "inapp" product
     * opens the flow directly; any other type goes to launchSubs.
     */
    fun launchPurchase(purchase:String,activity: Activity) {
        val params = SkuDetailsParams.newBuilder().apply {
            LogShow(this@PayUtil, "开始购买$purchase|||$billintType")

            val sku= arrayListOf(purchase)
            setSkusList(sku)
            setType(billintType)
        }
        billingClient.querySkuDetailsAsync(params.build()) { billingResult: BillingResult, list: List<SkuDetails>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // If this query fails, any list cached by an earlier successful query is still
                // used below.
                skuDetailList = list as ArrayList<SkuDetails>
            }
            try {
                if (skuDetailList != null) {
                    // first() throws when no cached detail matches the id. The catch below turns
                    // that into the same connection toast.
                    val details = skuDetailList!!.filter { it.sku ==purchase }.first()
                    if(billintType=="inapp"){
                        val build = BillingFlowParams.newBuilder()
                                .setSkuDetails(details).build()

                        val billingResult = billingClient.launchBillingFlow(activity, build)
                        LogShow(this, "购买信息" + billingResult.debugMessage + "|||" + billingResult.responseCode + "|||sku数据" + details.originalPrice + "|||")
                    }else{

                        launchSubs(details,activity)
                    }
                }else{
                    setToast(context.getString(R.string.CannotconnecttointernetpleasechecksettingsforcellulardataorWiFi))
                }
            }catch (e:Exception){
                setToast(context.getString(R.string.CannotconnecttointernetpleasechecksettingsforcellulardataorWiFi))
            }
        }
    }

    /**
     * Decides between a fresh purchase and replacing an existing subscription, based on purchases
     * from the last update callback whose products appear in the configured list.
     */
    fun launchSubs(skuDetails: SkuDetails,activity: Activity) {

        // This local list hides the field of the same name. Inside the loop, this.skuList refers
        // to the configured product ids.
        val skuList = ArrayList<Purchase>()
        for (purchase in purchaseList){
            for (sku in this.skuList){
                for (sk in purchase.skus){
                    // The contains check adds each purchase only once. For example, a purchase
                    // covering products x and y, with both configured, still counts as one.
                    if(sk == sku && !skuList.contains(purchase)){
                        skuList.add(purchase)
                    }
                }
            }

        }
        LogShow(this,"已有订阅数量"+skuList.size)
        val oldPurchase = skuList
        var billingResult: BillingResult
        val params = BillingFlowParams.newBuilder()
        params.setSkuDetails(skuDetails)
        // Exactly one matching purchase makes this a replacement that carries the old purchase
        // token. Zero or several matches start an ordinary purchase.
        if (oldPurchase.size == 1) {
            params.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldPurchase[0]!!.purchaseToken)
                    .build())
            billingResult = billingClient.launchBillingFlow(activity, params.build())
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    LogShow(this, "成功")
                }
                else -> {
                    LogShow(this, "Problem getting purchases: Billing failed: + " + billingResult.debugMessage)
                }
            }
        } else {
            val build = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails).build()

            billingResult = billingClient.launchBillingFlow(activity, build)
            LogShow(this, "购买信息" + billingResult.debugMessage + "|||" + billingResult.responseCode + "|||sku数据" + skuDetails.originalPrice + "|||")

        }

    }

    /**
     * Only PURCHASED and PENDING states lead to any action. Any other state is only logged.
     */
    private fun handlePurchase(purchase: Purchase) {
        LogShow(this,"商品状态"+purchase.purchaseState)
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            // Grant entitlement to the user.
            LogShow(this,"购买成功"+purchase.isAcknowledged+"|||"+purchase.isAutoRenewing+"|||"+purchase.skus.toString())
            // The caller is told about the purchase before it is acknowledged, so it hears about
            // it even if the acknowledgement fails.
            queryListener.setPurchaseData(arrayListOf(purchase))
            if(!purchase.isAcknowledged){
                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                    // Acknowledgement runs asynchronously. The token is saved only when the
                    // acknowledgement returns OK; a purchase that was already acknowledged is
                    // saved straight away below.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { p0 ->

                        if (p0.responseCode ==  BillingClient.BillingResponseCode.OK) {
                            saveToken(purchase)
                        }
                    }
            }else{
                saveToken(purchase)
            }
        }else if (purchase.purchaseState == Purchase.PurchaseState.PENDING){
            // A pending purchase has not been paid for, so each of its products has its stored
            // token removed.
            val skus = purchase.skus
            for (sku in skus){
                saveToken(sku)
            }
        }
    }

    private fun setToast(s:String){
        Toast.makeText(context,s, Toast.LENGTH_SHORT).show()
    }
    fun endConnection(){
        billingClient.endConnection()
    }
    /**
     * Writes, for each product, a "Token" key and an "Adkey" key. The "Adkey" value is built from
     * the package name, device fields and the token, passed twice through md5Password.
     * "purchaseDate" is a single key shared by all products, so the last purchase written sets it.
     */
    fun saveToken(purchase: Purchase){

        val adkey: String = Md5Utils.md5Password(Md5Utils.md5Password(context.packageName + Build.SERIAL + Build.DEVICE + purchase.purchaseToken))
        val skus = purchase.skus
        for (sku in skus){
            editor!!.putString(sku+"Token",purchase.purchaseToken)
            editor!!.putString(sku+"Adkey",adkey)
            editor!!.putLong("purchaseDate",purchase.purchaseTime)
        }

        // commit writes synchronously, unlike apply.
        editor!!.commit()
    }
    /**
     * Putting null for a key removes it from SharedPreferences, which clears that product's token.
     */
    fun saveToken(purchaseName: String){
        editor!!.putString("$purchaseName" + "Token",null)
        editor!!.commit()
    }
    private fun consumeCommodity(purchase: Purchase){
        val consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

        // On OK, the tokens are cleared and the caller is told to drop the purchase. Any other
        // result leaves both the stored token and the caller unchanged.
        billingClient.consumeAsync(consumeParams) { billingResult: BillingResult, _: String ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    for (i in purchase.skus){
                        saveToken(i)
                    }
                    queryListener.removePurchase(purchase)
                }
                else -> {
                }
            }

        }
    }
    /**
     * Lists owned purchases with a synchronous query and starts consuming each one. It then clears
     * the tokens for every configured product immediately, without waiting for the consume
     * callbacks.
     */
    fun consumeTestCommodity(){
        val res = billingClient.queryPurchases(billintType)
        for (purchase in res.purchasesList!!){
            consumeCommodity(purchase)
        }
        for (s in skuList){
            saveToken(s)
        }
    }


    fun queryPurchase(){

        billingClient.queryPurchasesAsync(billintType, object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    LogShow(this,billingResult.debugMessage+"|||查询Purchase信息Ok,数据量=="+purchasesList.size+"|||"+billintType)
                    // After all owned purchases are handled, resortePurchase(true) is called.
                    // Their acknowledgements may still be in progress at that point.
                    if (purchasesList.size>0){
                        for (purchase in purchasesList){
                            handlePurchase(purchase)
                        }
                        queryListener.resortePurchase(true)
                    }else{
                        // No purchases found: clear the locally stored tokens
                        if(billintType=="inapp"){
                            saveToken("com.velrevio.checkbookwiz.ads")
                            saveToken("com.velrevio.checkbookwiz.export")
                        }else{
                            saveToken("subscription.com.links.checkbook.6month")
                        }
                        queryListener.resortePurchase(false)
                    }
                }else{
                    LogShow(this,billingResult.debugMessage)
                }
            }
        })
    }

}

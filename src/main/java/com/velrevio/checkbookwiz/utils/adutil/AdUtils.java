/*
 * Shows a banner ad inside a host FrameLayout and an interstitial ad on every third qualifying
 * call, and holds both back while a stored purchase key matches or a reward time lies in the
 * future. The constructors share one static AdRequest and one static banner AdView across
 * instances. Each instance builds its own interstitial, which reloads itself on close and retries
 * two seconds after a failed load. addAdView and setmInterstitialAd call getADFlag, which reads
 * SharedPreferences, before deciding whether to show ads, and changes are reported through an
 * optional ADLoadedable listener. Only the three-argument constructor sets the frame and banner,
 * so addAdView and removeAdView need it.
 */
package com.velrevio.checkbookwiz.utils.adutil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velrevio.checkbookwiz.constant.Constants;
import com.velrevio.checkbookwiz.utils.LogUtils;
import com.velrevio.checkbookwiz.utils.Md5Utils;
import com.velrevio.checkbookwiz.utils.SystemUtil;

public class AdUtils {
    String TAG=AdUtils.class.getName();
    /**
     * Static, so it is created once, sized from the first frame it sees, and reused by later
     * instances, which move it into their own frame in addAdView.
     */
    private static AdView madView;
    Context context;
    FrameLayout frameLayout;
    SharedPreferences preferences;
    /**
     * True when ads should be hidden; only getADFlag sets it, and it is false until that first
     * runs.
     */
    private  boolean moveadFlag;
    Activity activity;
    /**
     * Static counter of showInterstitialAd calls across all instances; it resets on reaching 3 and
     * whenever an interstitial opens.
     */
    static int clickNum=0;

    /**
     * Built once by whichever constructor runs first and reused for every banner load.
     */
    private static AdRequest adRequest;
    InterstitialAd mInterstitialAd;
    /**
     * True after a banner loads; false after it closes, fails to load, or ads are removed.
     */
    public boolean haveAd;


    //广告调用
    public AdUtils(Context context, Activity activity){
        this.context=context;
        this.activity=activity;
        if(adRequest==null){
            adRequest= getRequest(true);
        }
        initInterstitialAd();

    }
    /**
     * frameLayout and activity must be set before initAdView, because getAdSize reads both.
     */
    public AdUtils(Context context, Activity activity, FrameLayout listRemindFrameLayout){
        this.context=context;
        this.activity=activity;
        frameLayout=listRemindFrameLayout;

        if(adRequest==null){
            adRequest= getRequest(true);
        }
        initAdView();
        initInterstitialAd();
    }

    private void initAdView(){
        if(madView==null){
            madView = new AdView(context);
            madView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            madView.setAdSize(getAdSize());
        }
        if(adRequest==null){
            adRequest= getRequest(true);
        }

    }
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display =activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The frame width is 0 before its first layout pass.
        float adWidthPixels = frameLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp; for example, 1080 px at density 3.0 gives a 360 dp ad width.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * 初始化插页广告
     */
    public  void initInterstitialAd() {
        // Keeps repeated calls on the same instance from creating a second interstitial.
        if(mInterstitialAd==null){
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            mInterstitialAd.loadAd(getRequest(true)); //加载广告
            mInterstitialAd.setAdListener(new AdListener() {

                //广告关闭回调
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Loads the next ad at once so a later showInterstitialAd call can find one
                    // ready.
                    mInterstitialAd.loadAd(getRequest(true));//加载广告
                    if(adLoadedable!=null){
                        adLoadedable.InterstitialAdClosed();
                    }


                }
                //广告打开回调
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening resets the shared counter and clears the global flag, so
                    // showInterstitialAd counts nothing until something sets
                    // Constants.showInterstitialAd back to true.
                    clickNum=0;
                    Constants.showInterstitialAd=false;
                }
                //广告加载失败回调
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Retries only when a network is available; otherwise the next
                    // setmInterstitialAd call starts the load.
                    if(SystemUtil.isNetworkAvailable(context)){
                        // Waits two seconds on a background thread so the UI thread is not
                        // blocked, then posts the reload back to the UI thread.
                        new Thread(){
                            @Override
                            public void run() {

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if(activity!=null){
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mInterstitialAd.loadAd(getRequest(true));
                                            }
                                        });
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }.start();
                    }
                }
            });



        }
    }

    /**
     * 增加广告
     */
    public void addAdView(final ImageView ad_hide) {
        // Refreshes moveadFlag from preferences before deciding whether to show the banner.
        getADFlag();
        LogUtils.d(TAG,"是否移除"+moveadFlag);
        if (!moveadFlag) {
            // First attach: the banner has no parent and the frame is empty.
            if(madView.getParent()==null&&frameLayout.getChildCount()==0){//正常情况
                frameLayout.addView(madView);
            }else {// 出现更新操作
                // The shared banner may still sit in an earlier instance's frame; that parent is
                // emptied before the banner is added here. If the banner has no parent but the
                // frame already has children, the banner is added alongside them.
                ViewGroup adParent=(ViewGroup) madView.getParent();
                if(adParent!=null){
                    adParent.removeView(madView);
                    adParent.removeAllViews();
                }
                frameLayout.addView(madView);
            }
            // Avoids starting a second load while one is still pending.
            if (!madView.isLoading()) {
                madView.loadAd(adRequest);
            }

            // The listener is replaced on every call, so callbacks act on this instance's frame
            // and listener.
            madView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    haveAd=false;
                    if(adLoadedable!=null){
                        adLoadedable.noloadedAd();
                    }
                    frameLayout.setVisibility(View.GONE);
                    madView.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    haveAd=false;
                    if(adLoadedable!=null){
                        adLoadedable.noloadedAd();
                    }

                    // Hides the frame while no ad is shown, then retries after two seconds, with
                    // no network check here.
                    frameLayout.setVisibility(View.GONE);

                    new Thread(){
                        @Override
                        public void run() {

                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                if(activity!=null){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            madView.loadAd(adRequest);
                                        }
                                    });
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }.start();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    LogUtils.d(TAG,"Opened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(adLoadedable!=null){
                        adLoadedable.loaded();
                    }
                    haveAd=true;
                    // The frame becomes visible only once an ad is present.
                    frameLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });
        } else {
            // Ads are removed: the frame is emptied and haveAd cleared.
            haveAd=false;
            frameLayout.removeAllViews();
        }
    }
    public void removeAdView() {
        frameLayout.removeAllViews();
    }

    //显示广告
    private int setmInterstitialAd() {
        getADFlag();
        LogUtils.d(TAG,"点击广告"+moveadFlag);
        if (!moveadFlag) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }else {
                mInterstitialAd.loadAd(getRequest(true));
            }
        }
        return clickNum;
    }

    /**
     * With the flag set, calls 1 and 2 return false and call 3 tries to show the ad and returns
     * true, even when no ad was loaded or ads are removed. A counter above 3 is reset without
     * showing.
     */
    public boolean showInterstitialAd(){
        Boolean show=false;
        LogUtils.d(TAG,"显示点击"+clickNum);
        if(Constants.showInterstitialAd){
            clickNum++;
            if(clickNum==3){
                LogUtils.d(TAG,"显示");
                setmInterstitialAd();
                show=true;
                clickNum=0;
            }else if(clickNum>3){
                clickNum=0;
            }
        }
        return show;
    }

    public boolean getInterstitialAdLoad(){
        // Uses moveadFlag from the last getADFlag call without reading preferences again.
        if (!moveadFlag&&mInterstitialAd!=null) {
            return mInterstitialAd.isLoaded();
        }
        return false;
    }


    /**
     * 加载广告请求数据
     *
     * @param isTestmodel 未使用
     * @return 广告请求
     */
    private AdRequest getRequest(Boolean isTestmodel) {


        AdRequest mAdRequest = null;
         mAdRequest = new AdRequest.Builder().build();
        return mAdRequest;
    }
    /**
     * If both tokens are empty, ads are hidden only while Reward_AdTime is later than now; an
     * absent time reads as 0, giving false. Otherwise each token is hashed twice with MD5 together
     * with the package name, Build.SERIAL and Build.DEVICE, and compared with its stored key. A
     * match on either hides ads and notifies the listener; with no match, the reward time decides
     * as before.
     */
    public boolean getADFlag(){
        Context context=this.context;
        preferences=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        if (preferences.getString("com.velrevio.checkbookwiz.adsToken", "").isEmpty()&&preferences.getString("subscription.com.links.checkbook.6monthToken", "").isEmpty()) {
            long time=preferences.getLong("Reward_AdTime", 0);
            LogUtils.d(TAG,"判断"+time);
            if (time > System.currentTimeMillis()) {
                moveadFlag = true;
            } else {
                moveadFlag = false;
            }
        } else {
            String adkey=Md5Utils.md5Password(Md5Utils.md5Password(context.getPackageName()+ Build.SERIAL+Build.DEVICE+preferences.getString("com.velrevio.checkbookwiz.adsToken","")));
            String subscritadkey=Md5Utils.md5Password(Md5Utils.md5Password(context.getPackageName()+Build.SERIAL+Build.DEVICE+preferences.getString("subscription.com.links.checkbook.6monthToken","")));
            // A missing stored key is read as "nokey" for the comparison.
            if (adkey.equals(preferences.getString("com.velrevio.checkbookwiz.adsAdkey","nokey"))||subscritadkey.equals(preferences.getString("subscription.com.links.checkbook.6monthAdkey","nokey"))) {
                moveadFlag = true;
                if(adLoadedable!=null){
                    adLoadedable.noloadedAd();
                }

            } else {
                long time=preferences.getLong("Reward_AdTime", 0);
                if (time > System.currentTimeMillis()) {
                    moveadFlag = true;
                } else {
                    moveadFlag = false;
                }
            }
        }
        return moveadFlag;
    }

    /**
     * Optional; every call site checks it for null.
     */
    ADLoadedable adLoadedable;

    public void setADLoadedable(ADLoadedable adLoadedable) {
        this.adLoadedable = adLoadedable;
    }

    /**
     * loaded fires when the banner loads; noloadedAd when the banner closes or fails to load, or
     * getADFlag finds a matching key; InterstitialAdClosed when an interstitial is dismissed.
     */
    public interface ADLoadedable {
        void loaded();

        void noloadedAd();

        void InterstitialAdClosed();
    }
}

/*
 * Provides the shared base for this app's screens. onCreate inflates the subclass layout, draws
 * content under a transparent status bar and sizes the subclass's top placeholder to match it,
 * then creates the preferences helper and the error dialog before calling initData and initView.
 * onStart and onStop keep a count of started activities in the companion object, and onStop
 * records "stopTime" and "isbackground" in preferences. onResume reads those values to decide
 * whether to open an unlock screen. The class also has helpers for navigation, dialogs,
 * keyboard-driven resizing, saving a bitmap to the gallery and the rating prompt.
 */
package com.velrevio.checkbookwiz.base.ui

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.ui.activity.setting.passcode.FingerprintActivity
import com.velrevio.checkbookwiz.ui.activity.setting.passcode.UnLockActivity
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DialogUtils
import com.velrevio.checkbookwiz.utils.fileutil.SharedPreferencesUtils

/**
 * Subclasses must supply initLayout and initStatusBar, since onCreate calls both before any other
 * setup.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate only after setContentView and setToolbar, so overrides of initLayout,
     * initStatusBar or setToolbar must not touch it.
     */
    lateinit var spUtils: SharedPreferencesUtils

    /**
     * Stays 0 until setStatusBarHeight runs, and setToolbar only calls it on Lollipop and above.
     */
    var statusBarHeight = 0


    var mHandler: Handler = Handler()


    /**
     * 布局id
     */
    @LayoutRes
    abstract fun initLayout(): Int

    /**
     * 顶部第一个view
     */
    abstract fun initStatusBar(): LinearLayout


    /**
     * 初始化数据
     */
    open fun initData() {}

    /**
     * 初始化View
     */
    open fun initView() {}


    /**
     * onCreate never builds customDialog, so a subclass must call initCustomDialog before
     * showCustomDialog or the lateinit access throws.
     */
    lateinit var customDialog: DialogUtils.CustomDialog
    lateinit var errorDialog: DialogUtils.NoteDialog



    /**
     * Runs in onCreate before initData, so subclasses can use errorDialog from their own init
     * code; its enter button only dismisses it.
     */
    fun initErrorDialog() {
        errorDialog = DialogUtils().getNoteDialog(this)
        errorDialog?.let { it.enterTv.setOnClickListener { errorDialog.disMiss() } }
    }


    /**
     * Only the right button gets a listener here; a subclass that overrides this can attach the
     * left button's action after calling super.
     */
    open fun initCustomDialog() {
        customDialog = DialogUtils().getCustomDialog(this)
        customDialog?.let {
            it.rightTv.setOnClickListener {
                customDialog!!.disMiss()
            }
        }
}


    //状态栏白底黑字
    open fun setToolbar(statusLLayout: LinearLayout) {
        // LAYOUT_FULLSCREEN lets content draw under the status bar, so the placeholder view has to
        // be grown to the bar's height or the first row of content would sit under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
            setStatusBarHeight(statusLLayout)
        }
    }


    fun setStatusBarHeight(statusLLayout: LinearLayout) {
        // Looks up the platform's own status_bar_height dimension by name and uses its pixel size
        // for both the placeholder view and statusBarHeight.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusLLayoutParam: ViewGroup.LayoutParams = statusLLayout.layoutParams
        statusLLayoutParam.height = resources.getDimensionPixelSize(resourceId)
        statusBarHeight = resources.getDimensionPixelSize(resourceId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initStatusBar so the subclass can find its
        // placeholder view, and spUtils must exist before initData and initView use preferences.
        setContentView(initLayout())
        setToolbar(initStatusBar())
        spUtils = SharedPreferencesUtils(this)
        initErrorDialog()
        initData()
        initView()
    }


    /**
     * show toast 方法
     */

    fun setToast(string: String) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show()
    }


    /**
     * 无跳转无返回activity跳转
     */
    fun startActivityIntent(activityClass: Class<out Activity>, bundle: Bundle?=null) {
        // With a null bundle the intent carries only the target class.
        val mIntent = Intent()
        if (null != bundle) {
            mIntent.putExtras(bundle)
        }
        mIntent.setClass(this, activityClass)
        startActivity(mIntent)
        // Sets the slide-in animation for the new screen; it must follow startActivity to take
        // effect.
        overridePendingTransition(R.anim.rightin, R.anim.default_anim_first)
    }

    /**
     * 无跳转无返回activity跳转
     */
    fun startActivityByIntent(activityClass: Class<Activity>, mIntent: Intent) {
        // Reuses the caller's intent with its extras, and unlike the other helpers applies no
        // custom transition.
        mIntent.setClass(this, activityClass)
        startActivity(mIntent)
    }

    /**
     * 有返回activity跳转
     *
     */
    fun startActivityResult(activityClass: Class<out Activity>, requestCode: Int, bundle: Bundle?=null) {
        val mIntent = Intent()
        if (null != bundle) {
            mIntent.putExtras(bundle)
        }
        mIntent.setClass(this, activityClass)
        // The result comes back through onActivityResult, which clears isLock so returning from
        // the screen does not trigger the lock check.
        startActivityForResult(mIntent, requestCode)
        overridePendingTransition(R.anim.rightin, R.anim.default_anim_first)
    }


    /**
     * 软键盘弹出或收起时按可见区域调整根布局高度
     */
    fun setSoftInput(rootLinearLayout: ViewGroup) {

        // Each call adds another global-layout listener to the decor view, and none is removed
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val rect = Rect()
                    window.decorView.getWindowVisibleDisplayFrame(rect)
                    // Acts only when the bottom edge of the visible frame moves. For example, if
                    // the keyboard lifts the bottom from 2340 to 1500 and the root's top is 96,
                    // the root height becomes 1404.
                    if (lastHeight != rect.bottom) {
                        lastHeight = rect.bottom
                        val rl = rootLinearLayout.layoutParams
                        rl.height = rect.bottom - rootLinearLayout.top
                        rootLinearLayout.layoutParams = rl
                        windowChange()
                    }
                }
            })
        }
    }

    //键盘监听回调
    open fun windowChange() {
        // Any exception from the keyboard check or from the edit texts is swallowed, so the
        // cursors simply keep their previous state.
        try {
            if (!SystemUtil.isSoftShowing(this)) {
                // Subclasses register their fields in editTextList; cursors are shown only while
                // the soft keyboard is up.
                for (editText in editTextList) {
                    editText.setCursorVisible(false)
                }
            } else {
                for (editText in editTextList) {
                    editText.setCursorVisible(true)
                }
            }
        } catch (e: Exception) {
        }
    }

    var editTextList = ArrayList<EditText>()
    var lastHeight = 0


    /**
     * Works as a toggle: a showing popup is dismissed, otherwise the popup is anchored at the
     * bottom of the view's window with the given offsets.
     */
    open fun showUpWindow(popupWindow: PopupWindow, view: View, xOffset: Int = 0, yOffset: Int = 0) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, xOffset, yOffset)
        }
    }


    fun showErrorDialog(message: String) {
        // The title is left as it is, so screenShot sets its own title before calling this.
        errorDialog.contentTv.setText(message)
        SystemUtil.showDialog(this, errorDialog!!.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f,0f)
    }


    fun showCustomDialog(titleText: String, contentText: String, leftText: String, rightText: String) {
        customDialog.titleTv.setText(titleText)
        customDialog.contentTv.setText(contentText)
        customDialog.leftTv.setText(leftText)
        customDialog.rightTv.setText(rightText)
        SystemUtil.showDialog(this, customDialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f,0f)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler?.removeCallbacksAndMessages(null)
    }


    fun screenShot(bitmap: Bitmap) {

        // Without the permission, saving is deferred to onRequestPermissionsResult under request
        // code 10010, which captures a fresh bitmap rather than reusing this one.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 10010)
        } else {
            try {
                // insertImage returns null when the image could not be stored, and that case shows
                // the same toast as an exception.
                if (MediaStore.Images.Media.insertImage(contentResolver, bitmap, "title", "description") == null) {
                    setToast("error")
                    return
                }
            } catch (e: Exception) {
                setToast("error")
                return
            } catch (e: Throwable) {
                errorDialog.titleTv.setText(getString(R.string.ImageSaved))
                showErrorDialog("This report has been saved to your Photo album. You can view, email and print the report by using the Android Photos App")
                throw e
            }
            // Reached only after a successful insert, which reuses the error dialog as a
            // confirmation.
            errorDialog.titleTv.setText(getString(R.string.ImageSaved))
            showErrorDialog("This report has been saved to your Photo album. You can view, email and print the report by using the Android Photos App")
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10010 -> {
                // grantResults can be empty when the request is interrupted, which is treated as a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val bitMap = SystemUtil.getBitMap(this)
                    screenShot(bitMap)
                } else {
                    showErrorDialog(getString(R.string.Failed))
                }
            }
        }
    }


    /**
     * True means the next onResume runs lockActivity; onActivityResult sets it false for a single
     * resume.
     */
    var isLock: Boolean=true

    /**
     * startedCount is shared by every BaseActivity subclass, so it counts the app's started
     * screens, not one instance.
     */
    companion object {
        // Number of this app's activities that are currently started.
        private var startedCount = 0
    }

    override fun onStart() {
        super.onStart()
        startedCount++
    }


    override fun onResume() {
        super.onResume()
        if(isLock){
            lockActivity()
        }
        // Restored after every resume so that only the resume right after onActivityResult is
        // exempt.
        isLock = true
    }


    override fun onStop() {
        super.onStop()
        // Written on every stop, including moves between this app's own screens; lockActivity
        // reads it only when "isbackground" is true.
        spUtils.putValue("stopTime",System.currentTimeMillis())
        // The next screen's onStart runs before this onStop. Going from A to B takes the count 1 →
        // 2 → 1, which is not backgrounded, while pressing Home takes 1 → 0, which is.
        startedCount--
        var isBack = isApplicationBroughtToBackground(this)
        LogShow(this,"进入后台"+isBack+"|||"+spUtils.getValue("isbackground", false) + "|||"+ this.localClassName)
    }

    fun isApplicationBroughtToBackground(context: Context): Boolean {
        val am: ActivityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If none of this app's activities is still started, or another package's activity is on
        // top, the app counts as backgrounded and the interstitial flag is raised.
        val tasks: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(1)
        val topActivity: ComponentName? = if (tasks.isEmpty()) null else tasks[0].topActivity
        // Excludes stops caused by a configuration change such as rotation, which would otherwise
        // drop the count to 0.
        val noneStarted = startedCount <= 0 && !isChangingConfigurations
        if (noneStarted || (topActivity != null && topActivity.packageName != context.packageName)) {
            // Marking the app as backgrounded also sets the global flag that requests an
            // interstitial ad.
            Constants.showInterstitialAd=true
            spUtils.putValue("isbackground",true)
            //广告展示
            return true
        }
        spUtils.putValue("isbackground",false)
        return false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from any screen started for a result (camera, gallery, pickers) skips the
        // lock check of the onResume that follows; onResume turns it back on.
        isLock = false
    }

    fun initRateData(){
       var versionCode =  spUtils.getValue<Int>("versionCode", 1)
       var isRate =   spUtils.getValue<Boolean>("isRate",false)
       var openNum =  spUtils.getValue<Int>("openNum", 0)
       var startTime =  spUtils.getValue<Long>("startTime", 0L)
        // A newer installed version code than the stored one shows the prompt; the stored value is
        // not updated here.
        if (SystemUtil.getVersionCode(this) > versionCode!!){
            //更新版本
            initRateDialog()
        }else{
            if (!isRate!!) {
                // Integer division by Constants.DAYTIME gives whole elapsed days. With the default
                // startTime of 0, the elapsed time is the whole epoch, so days exceeds 5.
                var days = (System.currentTimeMillis() - startTime!!) / Constants.DAYTIME
                // Both tests are strict: at least 11 opens and 6 days are needed, so exactly 10
                // opens never shows the prompt.
                if (openNum!! >10) {
                        if (days > 5) {
                            initRateDialog()
                        }
                }
            }
        }
    }

    /**
     * Empty hook; subclasses that want a rating prompt override it.
     */
    open fun initRateDialog() {

    }




    open fun lockActivity(){
        val zAutolock = spUtils.getValue("zAutolock", 0)
        val fingerprint = spUtils.getValue("useFingerprint", false)
        val isbackground = spUtils.getValue("isbackground", false)

        LogShow(this,"shifou后台=="+isbackground+"||||")

        // Locks only when auto-lock is set to exactly 1 and the last stop was recorded as
        // backgrounded.
        if (zAutolock == 1 && isbackground) {
            val lockTime = spUtils.getValue("lockTime", 0L)
            // If stopTime was never stored, it defaults to the current time, so with a zero
            // lockTime the check fails and no lock screen opens.
            val stopTime = spUtils.getValue("stopTime", System.currentTimeMillis())
            // For example, lockTime 60000 and stopTime 1000000 lock only once the clock passes
            // 1060000.
            if (System.currentTimeMillis() > stopTime + lockTime) {
                // Fingerprint unlock is offered only from Android M; older versions always get the
                // passcode screen.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (fingerprint!!) {
                        startActivityIntent(FingerprintActivity::class.java)
                    } else {
                        startActivityIntent(UnLockActivity::class.java)
                    }
                } else {
                    startActivityIntent(UnLockActivity::class.java)
                }
            }
        }
    }

}

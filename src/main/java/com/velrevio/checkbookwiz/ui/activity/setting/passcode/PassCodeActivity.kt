/*
 * The screen switches between two panes. One is the settings pane, with the switch, the change
 * link and the options. The other is the entry panel, driven by PassCodeInput. startNewCode opens
 * the panel; enterCode asks for the code twice through newCode and, on a match, saves it and turns
 * the lock on. showSettings returns to the settings pane and syncs the switch. All values live in
 * spUtils, where UnLockActivity reads PASSCODE.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.passcode

import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.BaseActivity

/**
 * Settings > Passcode: the lock on or off (zAutolock 1/0), a new code entered twice, the delay
 * after leaving the app before it locks (lockTime, ms) and fingerprint unlock (useFingerprint).
 */
class PassCodeActivity : BaseActivity() {
    companion object {
        const val PASSCODE = "passCode"
    }

    /**
     * Maps each radio button to its delay in milliseconds. A stored lockTime that is not among
     * these values selects "immediately".
     */
    private val lockTimes = mapOf(
        R.id.rb_passcode_immediately to 0L,
        R.id.rb_passcode_1minute to 60 * 1000L,
        R.id.rb_passcode_5minutes to 5 * 60 * 1000L,
        R.id.rb_passcode_15minutes to 15 * 60 * 1000L,
        R.id.rb_passcode_1hour to 60 * 60 * 1000L
    )
    lateinit var passCodeInput: PassCodeInput
    lateinit var lockSc: SwitchCompat
    lateinit var settingsLLayout: View
    lateinit var optionsLLayout: View
    lateinit var panelLLayout: View

    // the new code waiting to be entered again
    private var newCode: String? = null

    override fun initLayout(): Int = R.layout.activity_passcode

    override fun initStatusBar(): LinearLayout = findViewById(R.id.llayout_status)

    override fun initView() {
        super.initView()
        initTitle()
        settingsLLayout = findViewById(R.id.llayout_passcode_settings)
        optionsLLayout = findViewById(R.id.llayout_passcode_options)
        panelLLayout = findViewById(R.id.llayout_passcode_panel)
        passCodeInput = PassCodeInput(this) { code -> enterCode(code) }

        lockSc = findViewById(R.id.sc_passcode_lock)
        // The switch state is set before the listener is attached, so this first assignment does
        // not start a new code.
        lockSc.isChecked = isLockOn()
        lockSc.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Turning the switch on when the lock is already on does nothing. This happens
                // when showSettings re-syncs the switch after a code is saved.
                if (!isLockOn()) startNewCode()
            } else {
                // Turning the lock off clears only zAutolock; the stored code stays.
                spUtils.putValue("zAutolock", 0)
                showSettings()
            }
        }
        findViewById<View>(R.id.tv_passcode_change).setOnClickListener { startNewCode() }

        val lockTimeRg = findViewById<RadioGroup>(R.id.rg_passcode_locktime)
        val lockTime = spUtils.getValue("lockTime", 0L)
        lockTimeRg.check(lockTimes.entries.firstOrNull { it.value == lockTime }?.key ?: R.id.rb_passcode_immediately)
        // Every button in the group needs an entry in lockTimes, because getValue throws
        // NoSuchElementException for an unknown id.
        lockTimeRg.setOnCheckedChangeListener { _, checkedId -> spUtils.putValue("lockTime", lockTimes.getValue(checkedId)) }

        val fingerprintSc = findViewById<SwitchCompat>(R.id.sc_passcode_fingerprint)
        // This checks only the API level and the sensor. With no enrolled finger,
        // FingerprintActivity simply hides its tips.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getSystemService(FingerprintManager::class.java)?.isHardwareDetected == true) {
            fingerprintSc.isChecked = spUtils.getValue("useFingerprint", false)
            fingerprintSc.setOnCheckedChangeListener { _, isChecked -> spUtils.putValue("useFingerprint", isChecked) }
        } else {
            fingerprintSc.visibility = View.GONE
        }
        showSettings()
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.titletoolbar_tv).text = getString(R.string.PasscodeLock)
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Back)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        findViewById<View>(R.id.titleleft_llayout).setOnClickListener { onBackPressed() }
    }

    private fun isLockOn() = spUtils.getValue("zAutolock", 0) == 1

    private fun startNewCode() {
        // Resetting newCode makes the next full code count as the first of two entries.
        newCode = null
        passCodeInput.clear()
        passCodeInput.tipsTv.text = getString(R.string.Enteranewpasscode)
        settingsLLayout.visibility = View.GONE
        panelLLayout.visibility = View.VISIBLE
    }

    private fun enterCode(code: String) {
        passCodeInput.clear()
        // For example, 1234 followed by 1243 goes to else: the pair is dropped, and the next code
        // starts over as a first entry.
        when (newCode) {
            null -> {
                newCode = code
                passCodeInput.tipsTv.text = getString(R.string.Reenteryourpasscode)
            }
            code -> {
                // The code is stored as entered, under the key that UnLockActivity compares
                // against.
                spUtils.putValue(PASSCODE, code)
                spUtils.putValue("zAutolock", 1)
                showSettings()
            }
            else -> {
                newCode = null
                passCodeInput.tipsTv.text = getString(R.string.PasscodesdidnotmatchTryagain)
            }
        }
    }

    /** Leaves the code entry; the switch shows whether the lock is on. */
    private fun showSettings() {
        panelLLayout.visibility = View.GONE
        settingsLLayout.visibility = View.VISIBLE
        // Leaving the panel without saving sets the switch back to off. That fires the listener
        // once more with false, which writes 0 again and calls showSettings. The second call does
        // not change the switch, so it ends there.
        lockSc.isChecked = isLockOn()
        optionsLLayout.visibility = if (isLockOn()) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        // Back from the panel drops the entry without saving anything.
        if (panelLLayout.visibility == View.VISIBLE) showSettings() else super.onBackPressed()
    }
}

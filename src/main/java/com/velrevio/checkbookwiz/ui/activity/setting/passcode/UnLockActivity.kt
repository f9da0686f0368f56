/*
 * A correct code finishes this screen, which leaves the screen underneath showing. A wrong one
 * clears the dots and shows a retry tip. The class is open so that FingerprintActivity can reuse
 * this keypad logic.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.passcode

import android.widget.LinearLayout
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.BaseActivity

/**
 * The lock screen that BaseActivity.lockActivity opens: only the passcode stored by
 * PassCodeActivity lets the app through, and Back does not leave it.
 */
open class UnLockActivity : BaseActivity() {
    lateinit var passCodeInput: PassCodeInput

    override fun initLayout(): Int = R.layout.activity_unlock

    override fun initStatusBar(): LinearLayout = findViewById(R.id.llayout_status)

    override fun initView() {
        super.initView()
        passCodeInput = PassCodeInput(this) { code -> checkCode(code) }
        passCodeInput.tipsTv.text = getString(R.string.Enteryourpasscode)
    }

    private fun checkCode(code: String) {
        // The typed code is compared with the value that PassCodeActivity saves under PASSCODE.
        if (code == spUtils.getValue(PassCodeActivity.PASSCODE, "")) {
            finish()
        } else {
            passCodeInput.clear()
            passCodeInput.tipsTv.text = getString(R.string.WrongpasscodeTryagain)
        }
    }

    /**
     * Swallowing Back means only an accepted code, or a fingerprint in the subclass, closes the
     * screen.
     */
    override fun onBackPressed() {}

    /**
     * This empty override keeps the lock screen from opening another lock screen on top of itself.
     */
    override fun lockActivity() {}
}

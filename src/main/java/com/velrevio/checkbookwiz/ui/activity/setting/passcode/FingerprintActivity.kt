/*
 * The passcode keypad, Back blocking and the empty lockActivity all come from UnLockActivity. Each
 * onResume starts a new fingerprint session with a fresh CancellationSignal, and onPause cancels
 * it, so the sensor listens only while this screen is in front. Success finishes the screen the
 * same way a correct code does.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.passcode

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.view.View
import android.widget.TextView
import com.velrevio.checkbookwiz.R

/**
 * The lock screen when fingerprint unlock is on (API 23+): a recognised fingerprint lets the app
 * through; the passcode works as on UnLockActivity.
 */
class FingerprintActivity : UnLockActivity() {
    private var cancellationSignal: CancellationSignal? = null

    override fun initLayout(): Int = R.layout.activity_fingerprint

    override fun onResume() {
        super.onResume()
        val tipsTv = findViewById<TextView>(R.id.tv_fingerprint_tips)
        val fingerprintManager = getSystemService(FingerprintManager::class.java)
        // When there is no manager, no sensor or no enrolled finger, the tips line is hidden and
        // only the passcode can unlock.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected || !fingerprintManager.hasEnrolledFingerprints()) {
            tipsTv.visibility = View.GONE
            return
        }
        cancellationSignal = CancellationSignal()
        // No crypto object is used and the flags are 0. With a null handler, the callbacks arrive
        // on the main thread, which lets them set tipsTv directly.
        fingerprintManager.authenticate(null, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                finish()
            }

            override fun onAuthenticationFailed() {
                tipsTv.text = getString(R.string.FingerprintnotrecognizedTryagain)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // After an error this session stops listening. A new one starts only at the next
                // onResume.
                tipsTv.text = errString
            }
        }, null)
    }

    override fun onPause() {
        super.onPause()
        cancellationSignal?.cancel()
    }
}

/*
 * Base for password screens that can unlock with a fingerprint. Subclasses decide whether
 * fingerprint is disabled, whether to start it automatically, and what happens on success. onStart
 * shows the fingerprint button when it can be used; otherwise it focuses the empty password field
 * and opens the keyboard. onPause stops any prompt or listener. startFingerprintAuth uses the
 * callback built by initFingerprintCallback and runs only with auto-login on.
 */
package com.lannedor.mbank.component

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.view.inputmethod.InputMethodManager
import com.lannedor.mbank.R
import com.lannedor.mbank.view.PasswordValidationView
import unnamed.BiometricHelper
import unnamed.DeviceUtil
import unnamed.FingerprintCallback
import unnamed.FingerprintDialogHelper
import unnamed.SettingManager

abstract class BaseFingerprintActivity : AbstractActivity() {

    /**
     * Stays null until initFingerprintCallback builds it, and startFingerprintAuth passes whatever
     * value it holds.
     */
    private var fingerprintCallback: FingerprintCallback? = null

    fun stopFingerprint() {
        // Each stop step has its own try block, so a failure in the first, such as a dialog not
        // yet created, does not skip the second. Both failures are ignored.
        try {
            FingerprintDialogHelper.dialog.dismiss()
        } catch (ignored: Throwable) {
        }

        try {
            BiometricHelper.cancellationSignal.cancel()
        } catch (ignored: Throwable) {
        }
    }

    override fun onPause() {
        super.onPause()
        stopFingerprint()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 matches the request made in onPermissionNeeded. Only the first result is checked
        // because only one permission is requested.
        if (requestCode == 1001 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startFingerprintAuth()
        }
    }

    override fun onStart() {
        super.onStart()
        if (canUseFingerprint()) {
            findViewById<RelativeLayout>(R.id.fingerPrintEnter_container).setVisibility(View.VISIBLE)
            // Automatic start depends on the subclass; the click listener below always allows a
            // manual start.
            if (shouldStartFingerprint()) {
                startFingerprintAuth()
            }
            findViewById<RelativeLayout>(R.id.fingerPrintEnter_container).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startFingerprintAuth()
                }
            })
            // Returning here keeps the password-keyboard code below for the case without
            // fingerprint.
            return
        }

        findViewById<RelativeLayout>(R.id.fingerPrintEnter_container).setVisibility(View.GONE)

        // Without fingerprint, focus the empty password field and open the keyboard
        val et = findViewById<PasswordValidationView>(R.id.password_layout_container).getPasswordEt()
        // The keyboard opens only when the field is empty and actually takes focus.
        if (et.getText().toString().length == 0 && findViewById<PasswordValidationView>(R.id.password_layout_container).getPasswordEt().requestFocus()) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            imm.viewClicked(findViewById<PasswordValidationView>(R.id.password_layout_container).getPasswordEt())
        }
    }

    fun canUseFingerprint(): Boolean {
        if (hasFingerprintPermission() && SettingManager.getInstance().isFingerprintLockEnabled()) {
            val fingerprintMsg = SettingManager.getInstance().getFingerprintMessage()
            // Requires a non-empty stored fingerprint message and that the subclass has not
            // disabled fingerprint.
            if (fingerprintMsg != null && fingerprintMsg.length != 0 && !isFingerprintDisabled()) {
                return true
            }
        }
        return false
    }

    fun hasFingerprintPermission(): Boolean {
        // Requires Android M (API 23) or later, where the fingerprint API and runtime permissions
        // exist, and a fingerprint dialog that reports it is available.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintDialogHelper.isAvailable(this)
    }

    open fun initFingerprintCallback() {
        if (SettingManager.getInstance().isFingerprintLockEnabled()) {
            val fingerprintMsg = SettingManager.getInstance().getFingerprintMessage()
            if (fingerprintMsg != null && fingerprintMsg.length != 0) {
                // Only onSucceeded and onPermissionNeeded do anything; the other callbacks are
                // left empty.
                this.fingerprintCallback = object : FingerprintCallback {
                    override fun getActivity(): Activity? {
                        return this@BaseFingerprintActivity
                    }

                    override fun onSucceeded() {
                        onFingerprintSucceeded()
                    }

                    override fun onCancel() {}

                    override fun onHelp() {}

                    override fun onReset() {}

                    override fun onDismiss() {}

                    override fun onFailure() {}

                    override fun onError() {}

                    override fun onPermissionNeeded() {
                        if (hasFingerprintPermission()) {
                            // The request code 1001 brings the answer back to
                            // onRequestPermissionsResult, which restarts authentication when
                            // permission is granted.
                            requestPermissions(arrayOf(Manifest.permission.USE_FINGERPRINT), 1001)
                        }
                    }
                }
                return
            }
            return
        }
        return
    }

    fun startFingerprintAuth() {

        // With auto-login off this does nothing, even if the fingerprint button is shown.
        if (SettingManager.getInstance().isAutoLoginEnabled()) {
            // Samsung devices with BiometricHelper available use that handler; all others use
            // FingerprintDialogHelper. Each handler is initialised and starts listening only when
            // it reports ready.
            if (DeviceUtil.isSamsungDevice() && BiometricHelper.isAvailable(this)) {
                val samsungFingerPrintHandler = BiometricHelper.create(this, this.fingerprintCallback)
                samsungFingerPrintHandler.init()
                if (samsungFingerPrintHandler.isReady()) {
                    samsungFingerPrintHandler.startListening()
                }
            } else {
                val fingerPrintHandler = FingerprintDialogHelper.create(this.fingerprintCallback)
                fingerPrintHandler.init()
                if (fingerPrintHandler.isReady()) {
                    fingerPrintHandler.startListening()
                }
            }
        }
    }

    /**
     * Sets OK before finishing so the caller sees a successful unlock.
     */
    fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    abstract fun isFingerprintDisabled(): Boolean

    abstract fun onFingerprintSucceeded()

    abstract fun shouldStartFingerprint(): Boolean
}

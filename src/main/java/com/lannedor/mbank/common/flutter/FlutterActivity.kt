/*
 * Adds app-lock handling to the Flutter screen using the shared MainActivity.locked flag,
 * SettingManager settings and AppLockManager. onCreate checks the lock, onPause records the pause
 * time and may set the flag, and onPostResume opens EnterPasswordActivity when the flag is set and
 * auto-login is on. The password screen's result (request 101) either clears the lock or finishes
 * this activity as cancelled.
 */
package com.lannedor.mbank.common.flutter

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.lannedor.mbank.common.AppLockManager
import com.lannedor.mbank.component.EnterPasswordActivity
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.component.SetPasswordActivity
import com.lannedor.mbank.network.AppScreenStateReceiver
import unnamed.Logger
import unnamed.SettingManager

class FlutterActivity : BaseFlutterActivity() {

    private val screenStateReceiver = AppScreenStateReceiver()

    fun launchEnterPassword() {
        this.startActivityForResult(Intent(this, EnterPasswordActivity::class.java), 101)
    }

    fun requestPassword() {
        launchEnterPassword()
    }

    /**
     * Left empty, so user touches trigger no lock-related work here.
     */
    override fun onUserInteraction() {}

    fun checkAppLock() {
        if (SettingManager.getInstance().isRegisteredOrVerified()) {
            if (SettingManager.getInstance().isAutoLoginEnabled()) {
                // With auto-login on, only the flag is set here; onPostResume then asks for the
                // password.
                MainActivity.locked = true
            } else {
                checkPasswordSetup()
            }
        }
    }

    fun checkPasswordSetup() {
        if (shouldLock()) {
            if (!SettingManager.getInstance().isLoginRequired()) {
                // When login is not yet required, the user is sent to create a password and this
                // screen closes.
                this.startActivity(Intent(this, SetPasswordActivity::class.java))
                this.finish()
            } else {
                requestPassword()
            }
        }
    }

    fun shouldLock(): Boolean {
        // True only when the flag is clear, the two API keys are not both present, and auto-login
        // is off. Example: locked=false, hasApiKey=true, hasEncryptedApiKey=false, auto-login off
        // gives !(false || false) && true = true.
        return !(MainActivity.locked || (SettingManager.getInstance().hasApiKey() && SettingManager.getInstance().hasEncryptedApiKey())) && !SettingManager.getInstance().isAutoLoginEnabled()
    }

    fun resetLockState() {
        MainActivity.locked = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            101 -> when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    // Cancelling the password closes this screen and passes the cancellation back
                    // to its caller.
                    this.setResult(Activity.RESULT_CANCELED)
                    this.finish()
                }
                Activity.RESULT_OK -> {
                    AppLockManager.getInstance().reset()
                    resetLockState()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults the result to OK, so callers see OK unless the password screen is cancelled.
        this.setResult(Activity.RESULT_OK)
        val screenAction = IntentFilter(Intent.ACTION_SCREEN_ON)
        screenAction.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenStateReceiver, screenAction)
        checkAppLock()
    }

    override fun onDestroy() {
        this.unregisterReceiver(screenStateReceiver)
        Logger.log("onDestroy-->: ", localClassName)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs before the lock check, so an authorized launch clears the state first and the check
        // can then set it again.
        checkAuthorizedIntent()
        if (AppLockManager.getInstance().shouldLock()) {
            MainActivity.locked = true
        }
    }

    fun checkAuthorizedIntent() {
        var intent = this.getIntent()
        if (intent.getBooleanExtra("is_authorized", false)) {
            // Removing the extra stops later resumes with the same intent from clearing the lock
            // again.
            intent.removeExtra("is_authorized")
            AppLockManager.getInstance().reset()
            resetLockState()
        }

    }

    override fun onPause() {
        AppLockManager.getInstance().recordPauseTime()
        if (AppLockManager.getInstance().shouldLock()) {
            MainActivity.locked = true
        }
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        if (MainActivity.locked && SettingManager.getInstance().isAutoLoginEnabled()) {
            launchEnterPassword()
        }
        // Reset after every post-resume, whether or not the password screen was launched.
        AppLockManager.getInstance().reset()
    }

}

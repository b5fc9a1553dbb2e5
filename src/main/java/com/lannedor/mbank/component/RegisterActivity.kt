package com.lannedor.mbank.component

import android.os.Bundle
import com.lannedor.mbank.sina.R
import unnamed.RegistrationStartFragment

/**
 * Where SplashActivity sends a user who has not registered: the phone number entry, from which
 * the registration goes on to the verification page (1019) through the BaseActivity router.
 */
class RegisterActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * A verification code SMS reaches the visible VerificationFragment through BaseActivity.
     */
    override fun onSmsReceived() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(RegistrationStartFragment())
    }
}

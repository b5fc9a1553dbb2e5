/*
 * Hosts the registration flow in the activity_main layout, starting with
 * RegistrationStartFragment. Back on that first fragment ends the whole process, while back
 * anywhere else uses the base handling. A received SMS triggers nothing here.
 */
package com.lannedor.mbank.component

import android.os.Bundle
import com.lannedor.mbank.sina.R
import unnamed.RegistrationStartFragment

class CompleteRegisterActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun onSmsReceived() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showInitialFragment()
    }

    private fun showInitialFragment() {
        showFragment(RegistrationStartFragment())
    }

    override fun onBackPressed() {
        val currFrag = visibleFragment
        if (currFrag is RegistrationStartFragment) {
            //this is the first fragment, bypass super and kill process
            android.os.Process.killProcess(android.os.Process.myPid())
        } else {
            super.onBackPressed()
        }
    }
}

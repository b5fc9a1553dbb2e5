/*
 * Shows InitialFragment inside the main layout when created, and handles incoming SMS with an
 * empty override, so SMS events are ignored here.
 */
package com.lannedor.mbank.component

import android.os.Bundle
import com.lannedor.mbank.sina.R
import unnamed.InitialFragment

class AlreadyHaveAccoutActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showInitialFragment()
    }

    fun showInitialFragment() {
        showFragment(InitialFragment())
    }

    override fun onSmsReceived() {}
}

/*
 * Suggests opening a deposit and runs the steps to open one. openDepositFlow first sends the user
 * to AgreementActivity if the rules still need accepting, and re-enters after an OK result for
 * request 102. It then opens a session directly when a Payboom account id is stored. Otherwise it
 * registers through PBCore, whose callback stores the id and token, opens the session, or moves to
 * CompleteRegisterActivity on error.
 */
package com.lannedor.mbank.component

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomTextView
import com.veldetor.payboom.core.PBCore
import unnamed.AccountNavigator
import unnamed.UserSessionHelper
import unnamed.ErrorBubble
import unnamed.fireOpenAgreementEvent
import unnamed.fireOpenPayboomDepositEvent
import unnamed.firePayboomAccountExistsEvent
import unnamed.trackDepositPromptShown
import unnamed.PayBoomUtil
import unnamed.PayboomCallback
import unnamed.PayboomInitialData
import unnamed.PreferenceStore
import unnamed.PreferenceStore2

class AskToOpenDepositActivity : AbstractActivity() {


    override fun getLayoutResId(): Int = R.layout.activity_ask_to_open_deposit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitle()
    }

    override fun onStart() {
        super.onStart()
        trackDepositPromptShown()
    }

    fun setupTitle() {
        val textView = findViewById<CustomTextView>(com.lannedor.mbank.R.id.txtTitle)
        textView.setText(getString(R.string.open_deposit_in_bank_parameter_recommendation_title, getString(R.string.bank_name)))

        // Prepares AccountNavigator with the application context while the title is set up in
        // onCreate.
        AccountNavigator.prepare(applicationContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the agreement screen continues the flow; a cancelled or
        // unanswered agreement leaves the user here.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            openDepositFlow()
        }
    }

    fun openDepositFlow() {
        if (AgreementActivity.isAgreementRequired()) {
            startAgreement()
        } else {
            // A stored id of 0, also the default when nothing is saved, means no Payboom account,
            // so registration starts.
            if (PreferenceStore2.getLong("accountIdPayboom", 0) != 0L) {
                firePayboomAccountExistsEvent()
                UserSessionHelper.openSession(this)
            } else {
                startPayboomRegistration()
            }
        }
    }

    fun startAgreement() {
        fireOpenAgreementEvent()
        val intent = Intent(this, AgreementActivity::class.java)
        // JustFinish makes AgreementActivity only return a result instead of opening a home
        // screen.
        intent.putExtra("JustFinish", true)
        startActivityForResult(intent, 102)
    }

    fun startPayboomRegistration() {
        fireOpenPayboomDepositEvent()
        // The progress dialog stays up until one of the callbacks below hides it.
        showProgressDialog()

        PBCore.CoreFactory(
                PayboomInitialData(this, PayBoomUtil.getInstance().getFormattedUserPhone()), this,
                object : PayboomCallback() {
                    override fun onAccountId(accountId: Long) {
                        super.onAccountId(accountId)
                        hideLoading()
                        // Storing the id makes later calls to openDepositFlow skip registration.
                        PreferenceStore2.putLong("accountIdPayboom", accountId)
                        UserSessionHelper.openSession(this@AskToOpenDepositActivity)
                    }

                    override fun onError(requestId: Int, error: String?, description: String?) {
                        super.onError(requestId, error, description)
                        hideLoading()
                        runOnUiThread {
                            ErrorBubble(getString(R.string.error_open_deposit_payboom))
                                    .show(Toast.LENGTH_LONG)
                        }
                        // After an error the second device key is turned off,
                        // CompleteRegisterActivity opens and this screen finishes.
                        goToRegisterFromDeposit(this@AskToOpenDepositActivity)
                    }

                    override fun onRegisteredBefore() {
                        super.onRegisteredBefore()
                        hideLoading()
                        UserSessionHelper.openSession(this@AskToOpenDepositActivity)
                    }

                    override fun onToken(token: String?) {
                        // Only stores the token and does not end the loading state.
                        PreferenceStore2.putString("tokenPayboom", token)
                    }

                })
    }

    fun goToCompleteRegister() {
        PreferenceStore.setSecondDeviceKeyEnabled(false)
        startActivity(Intent(this, CompleteRegisterActivity::class.java))
        finish()
    }

    companion object {
        private fun goToRegisterFromDeposit(activity: AskToOpenDepositActivity) {
            activity.goToCompleteRegister()
        }
    }
}

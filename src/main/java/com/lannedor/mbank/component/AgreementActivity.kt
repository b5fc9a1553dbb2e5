/*
 * Asks the user to accept the app rules before continuing. The confirm button first calls
 * validateAccepted, which shows a timed error when the box is unchecked. Otherwise it sends the
 * current config count to the agree API and, on success, navigateNext stores that count as the
 * accepted version and opens the next screen. isAgreementRequired compares the stored version with
 * the config count, so the screen appears again whenever the config count rises.
 */
package com.lannedor.mbank.component

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.network.request.AgreementRequest
import com.lannedor.mbank.sina.R
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Response
import unnamed.ApiCallback3
import unnamed.ApiClient
import unnamed.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.BaseResponse
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import unnamed.PreferenceStore
import unnamed.SettingManager
import unnamed.SnackbarHelper

class AgreementActivity : AbstractActivity() {
    lateinit var acceptCheckBox: CheckBox

    private var disposable: Disposable? = null

    override fun getLayoutResId(): Int = R.layout.activity_agreement

    /**
     * When nothing has focus, this falls back to the check box's parent, so the method never
     * returns null. It needs acceptCheckBox to be set, which setupRulesView does in onCreate.
     */
    override fun getCurrentFocus(): View {
        var focus = super.getCurrentFocus()
        if (focus == null) {
            focus = acceptCheckBox.getParent() as View
        }
        return focus
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupRulesView()
        setupButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    private fun showError() {
        acceptCheckBox.setError(getString(R.string.accept_terms_to_continue))
    }

    fun validateAccepted(): Boolean {
        if (acceptCheckBox.isChecked()) {
            return true
        }
        // Show the error on the check box and clear it again after three seconds
        this.disposable = Observable.fromCallable(object : Callable<Unit> {
            @Throws(Exception::class)
            override fun call() {
                showError()
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).delay(3, TimeUnit.SECONDS).subscribe(object : Consumer<Unit> {
            @Throws(Exception::class)
            override fun accept(ignored: Unit) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        getAcceptCheckBox(this@AgreementActivity).setError(null)
                    }
                })
            }
        })
        SnackbarHelper.showSnackbar(this, acceptCheckBox.getParent() as View, 0, SnackType.WARNING, getString(R.string.accept_terms_to_continue))
        return false
    }

    fun setupRulesView() {
        // A stored version above zero means an older set of rules was accepted, so the title
        // reports that the rules changed.
        if (PreferenceStore.getAgreementAcceptedVersion() > 0) {
            val titleTv = findViewById<TextView>(com.lannedor.map.R.id.title)
            titleTv.setText(R.string.app_rules_changed_msg)
        }
        acceptCheckBox = findViewById(R.id.rules)
        // Lets links inside the check box text be clicked.
        acceptCheckBox.setMovementMethod(LinkMovementMethod.getInstance())
    }

    fun setupButtons() {
        findViewById<View>(R.id.exit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<View>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!isAccepted(this@AgreementActivity)) {
                    return
                }
                val apiService = ApiClient.getInstance().create(ApiService::class.java)
                val request = AgreementRequest()
                // The version sent is the config count, which navigateNext later saves as the
                // accepted version.
                request.setVersion(PreferenceStore.getConfigCount())
                val call = apiService.agree(request)
                showDetailDialog(getString(R.string.please_wait), getString(R.string.sending_request))
                call.enqueue(object : ApiCallback3<BaseResponse?>(this@AgreementActivity, "agreement") {
                    override fun onSuccess(call: Call<BaseResponse?>, response: Response<BaseResponse?>) {
                        // Only a successful response moves on; all other handling is left to
                        // ApiCallback3.
                        proceedAfterAgree(this@AgreementActivity)
                    }
                })
            }
        })
    }

    fun navigateNext() {
        var intent: Intent
        setResult(Activity.RESULT_OK)
        // Saving the config count makes isAgreementRequired false until the count grows again.
        PreferenceStore.setAgreementAcceptedVersion(PreferenceStore.getConfigCount())
        // With JustFinish set, as AskToOpenDepositActivity does, only the OK result is returned
        // and no home screen is started.
        if (!getIntent().getBooleanExtra("JustFinish", false)) {
            var homeActivity: Class<*>
            if (MainActivity.shouldAuthenticate()) {
                // When authentication is needed, the user goes to SetPasswordActivity if login is
                // not yet required, and to EnterPasswordActivity otherwise.
                homeActivity = if (!SettingManager.getInstance().isLoginRequired()) SetPasswordActivity::class.java else EnterPasswordActivity::class.java
            } else {
                homeActivity = MainActivity::class.java
            }
            intent = Intent(this, homeActivity)
            // Copies the launch extras and data so the next screen receives the same payload.
            val intentExtras = getIntent().getExtras()
            if (intentExtras != null) {
                intent.putExtras(intentExtras)
            }
            intent.setData(getIntent().getData())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            SplashActivity.loadPromotions(this)
        }
        // Checked even when JustFinish is set, so this screen can open on its own.
        if (getIntent().getBooleanExtra("show_account_already_exists", false)) {
            var activityClass = AlreadyHaveAccoutActivity::class.java
            intent = Intent(this, activityClass)
            startActivity(intent)
        }
        finish()
    }

    companion object {
        /**
         * The companion helpers let the anonymous listeners call the activity's members through an
         * explicit instance.
         */
        protected fun isAccepted(activity: AgreementActivity): Boolean {
            return activity.validateAccepted()
        }

        protected fun getAcceptCheckBox(activity: AgreementActivity): CheckBox {
            return activity.acceptCheckBox
        }

        protected fun proceedAfterAgree(activity: AgreementActivity) {
            activity.navigateNext()
        }

        @JvmStatic
        fun isAgreementRequired(): Boolean {
            val context = MBankApplication.appContext
            // Example: with the resource flag true, accepted version 2 and config count 3, 2 < 3
            // gives true; once 3 is stored it gives false.
            return context.getResources().getBoolean(R.bool.show_app_rules) && (PreferenceStore.getAgreementAcceptedVersion() < PreferenceStore.getConfigCount())
        }
    }
}

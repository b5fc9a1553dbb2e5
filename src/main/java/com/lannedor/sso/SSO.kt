/*
 * Wraps an SSOPresenter behind a public entry point. Construction stamps the user with this app's
 * package name, runs encryptData on the shared preferences, configures the presenter and
 * immediately asks it for a token. A later getToken(scope, listener) stores both values and
 * delegates to the presenter, which answers through the callbacks implemented here.
 */
package com.lannedor.sso

import android.content.Context
import com.lannedor.sso.interfaces.ISSOListener
import com.lannedor.sso.model.User
import com.lannedor.sso.presenter.SSOPresenter
import com.lannedor.sso.presenter.interfaces.SSOPresenterInterface
import com.lannedor.sso.service.model.error.SSOOperationError
import com.lannedor.sso.util.Constant
import com.lannedor.sso.util.PreferencesManager
import okhttp3.CertificatePinner

class SSO(private val mContext: Context,
          user: User,
          baseUrl: String? = null,
          enableLogging: Boolean? = null,
          pinner: CertificatePinner? = null,
          decryption: ((String) -> String)? = null,
          encryption: ((String) -> String)? = null) : SSOPresenterInterface {

    /**
     * Only the latest listener is kept; each getToken call replaces it, so an earlier caller gets
     * no further results.
     */
    private var listener: ISSOListener? = null
    private var scope: String? = null

    private val presenter: SSOPresenter

    init {
        user.apply {
            // Overwrites any trustedSource the caller set, so the presenter sees this app's
            // package name.
            this@apply.trustedSource = mContext.packageName
        }
        PreferencesManager.getInstance(mContext, encryption, decryption).encryptData()
        presenter = SSOPresenter(mContext = mContext,
                user = user,
                view = this,
                encryption = encryption,
                decryption = decryption)
                .setBaseUrl(baseUrl)
                .enableLogging(enableLogging)
                .certificatePinner(pinner)
        // Runs before any scope is stored, so if setToken then asks for a scope token,
        // presenter.getToken is called with a null scope.
        presenter.getToken(false)
    }

    companion object {
        /**
         * Needs no SSO instance; returns whatever PreferencesManager.clear reports.
         */
        fun clear(context: Context): Boolean {
            return PreferencesManager.getInstance(context).clear()
        }
    }

    fun getToken(scope: String, listener: ISSOListener) {
        this.scope = scope
        this.listener = listener
        presenter.getToken(scope)
    }

    /**
     * Timeout and unknown errors get fixed codes with localized messages, while server failures
     * pass through the error's own code and message, either of which may be null.
     */
    override fun onFailure(errorType: Int, error: SSOOperationError?) {
        when (errorType) {
            // timeout
            Constant.SSO_PRESENTER_FAILURE_CODE -> {
                listener?.onFailure(Constant.SSO_API_TIME_OUT_ERROR_CODE, mContext.getString(R.string.timeout_message))
            }
            // failure response from the server
            Constant.SSO_PRESENTER_OPERATION_CODE -> {
                listener?.onFailure(error?.errorCode, error?.displayMessage)
            }
            else -> {
                listener?.onFailure(Constant.SSO_API_UNKNOWN_ERROR_CODE, mContext.getString(R.string.unknown_message))
            }
        }
    }

    override fun setToken(token: String?, requestScopeToken: Boolean) {
        if (requestScopeToken) {
            presenter.getToken(scope)
        }
    }

    override fun setTokenByScope(token: String?, scope: String) {
        // A null stored scope never equals the non-null argument, so tokens arriving before
        // getToken(scope, listener) are dropped; matching ignores case, so "Read" matches "read".
        if (this.scope.equals(scope, true)) {
            listener?.onSuccessfully(token, scope)
        }
    }

}

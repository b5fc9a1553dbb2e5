package com.lannedor.sso.presenter

import android.content.Context
import com.lannedor.sso.model.User
import com.lannedor.sso.presenter.interfaces.SSOPresenterInterface
import com.lannedor.sso.service.SSOApiClient
import com.lannedor.sso.service.model.SSOApiModels
import com.lannedor.sso.util.Constant
import com.lannedor.sso.util.SSOUtil
import okhttp3.CertificatePinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Signs the user in (login or register) and asks the SSO server for tokens by scope. The user's
 * token and each scope's token are kept through SSOUtil.
 */
class SSOPresenter(private val mContext: Context,
                   private val user: User,
                   private val view: SSOPresenterInterface,
                   encryption: ((String) -> String)?,
                   decryption: ((String) -> String)?) {

    private val ssoUtil: SSOUtil = SSOUtil.getInstance(mContext, encryption, decryption)
    private var baseUrl: String? = null
    private var logging: Boolean? = null
    private var pinner: CertificatePinner? = null

    fun setBaseUrl(baseUrl: String?): SSOPresenter {
        this.baseUrl = baseUrl
        return this
    }

    fun enableLogging(enableLogging: Boolean?): SSOPresenter {
        this.logging = enableLogging
        return this
    }

    fun certificatePinner(pinner: CertificatePinner?): SSOPresenter {
        this.pinner = pinner
        return this
    }

    private fun service() = SSOApiClient.getSSOApiService(baseUrl, logging, pinner)

    /**
     * Logs the user in (or registers them) and stores the user's token. requestScopeToken is handed
     * back to the view with the token, which then asks for its scope.
     */
    fun getToken(requestScopeToken: Boolean) {
        service().loginOrRegister(SSOApiModels.LoginOrRegisterRequest(user))
                .enqueue(object : Callback<SSOApiModels.LoginOrRegisterResponse> {
                    override fun onResponse(call: Call<SSOApiModels.LoginOrRegisterResponse>,
                                            response: Response<SSOApiModels.LoginOrRegisterResponse>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            ssoUtil.setToken(body.token)
                            view.setToken(body.token, requestScopeToken)
                        } else {
                            view.onFailure(Constant.SSO_PRESENTER_OPERATION_CODE,
                                    ssoUtil.handleError(response.errorBody(), baseUrl, logging, pinner))
                        }
                    }

                    override fun onFailure(call: Call<SSOApiModels.LoginOrRegisterResponse>, t: Throwable) {
                        view.onFailure(Constant.SSO_PRESENTER_FAILURE_CODE, null)
                    }
                })
    }

    /**
     * Asks for the scope's token with the user's token; without a user's token the user is logged
     * in first and the view asks again.
     */
    fun getToken(scope: String?) {
        if (scope == null) {
            return
        }
        if (ssoUtil.getToken().isNullOrEmpty()) {
            getToken(true)
            return
        }
        service().getTokenForScope(ssoUtil.authorizationValue, scope)
                .enqueue(object : Callback<SSOApiModels.TokenForScopeResponse> {
                    override fun onResponse(call: Call<SSOApiModels.TokenForScopeResponse>,
                                            response: Response<SSOApiModels.TokenForScopeResponse>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            ssoUtil.setToken(body.token, scope)
                            view.setTokenByScope(body.token, scope)
                        } else {
                            view.onFailure(Constant.SSO_PRESENTER_OPERATION_CODE,
                                    ssoUtil.handleError(response.errorBody(), baseUrl, logging, pinner))
                        }
                    }

                    override fun onFailure(call: Call<SSOApiModels.TokenForScopeResponse>, t: Throwable) {
                        view.onFailure(Constant.SSO_PRESENTER_FAILURE_CODE, null)
                    }
                })
    }
}

package com.lannedor.sso.presenter.interfaces

import com.lannedor.sso.service.model.error.SSOOperationError

/**
 * The view of SSOPresenter. errorType is Constant.SSO_PRESENTER_FAILURE_CODE (no answer) or
 * Constant.SSO_PRESENTER_OPERATION_CODE (an error answer from the server).
 */
interface SSOPresenterInterface {
    fun setToken(token: String?, requestScopeToken: Boolean)

    fun setTokenByScope(token: String?, scope: String)

    fun onFailure(errorType: Int, error: SSOOperationError?)
}

package com.lannedor.sso.interfaces

/**
 * Answer to SSO.getToken: the token issued for the requested scope, or an error code and message.
 */
interface ISSOListener {
    fun onSuccessfully(token: String?, scope: String)

    fun onFailure(errorCode: String?, message: String?)
}

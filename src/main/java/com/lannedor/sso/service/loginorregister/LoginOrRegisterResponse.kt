/*
 * Holds a nullable token that outside code can read but not assign.
 */
package com.lannedor.sso.service.loginorregister

class LoginOrRegisterResponse {

    var token: String? = null
        private set
}

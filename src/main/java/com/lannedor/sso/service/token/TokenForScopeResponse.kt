/*
 * Holds a nullable token that outside code can read but not assign.
 */
package com.lannedor.sso.service.token

class TokenForScopeResponse {
    var token: String? = null
        private set
}

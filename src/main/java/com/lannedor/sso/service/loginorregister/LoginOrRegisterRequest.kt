/*
 * Holds the five string fields of a login-or-register request, built either from separate values
 * or from a User. Every field is private with no getter, so outside code can change them only
 * through the setters.
 */
package com.lannedor.sso.service.loginorregister

import com.lannedor.sso.model.User

class LoginOrRegisterRequest {

    private var mobileNumber: String
    private var firstName: String
    private var lastName: String
    private var userIdentifier: String
    private var trustedSource: String

    constructor(
        mobileNumber: String,
        firstName: String,
        lastName: String,
        userIdentifier: String,
        trustedSource: String
    ) {
        this.mobileNumber = mobileNumber
        this.firstName = firstName
        this.lastName = lastName
        this.userIdentifier = userIdentifier
        this.trustedSource = trustedSource
    }

    /**
     * Reads the five matching properties of user once; later reassignment of those properties on
     * user does not change this request.
     */
    constructor(user: User) {
        this.mobileNumber = user.mobileNumber
        this.firstName = user.firstName
        this.lastName = user.lastName
        this.userIdentifier = user.userIdentifier
        this.trustedSource = user.trustedSource
    }


    /**
     * Each setter replaces one field without checks, and the non-null String parameter type keeps
     * null out.
     */
    fun setMobileNumber(mobileNumber: String) {
        this.mobileNumber = mobileNumber
    }

    fun setFirstName(firstName: String) {
        this.firstName = firstName
    }

    fun setLastName(lastName: String) {
        this.lastName = lastName
    }

    fun setUserIdentifier(userIdentifier: String) {
        this.userIdentifier = userIdentifier
    }

    fun setTrustedSource(trustedSource: String) {
        this.trustedSource = trustedSource
    }

}

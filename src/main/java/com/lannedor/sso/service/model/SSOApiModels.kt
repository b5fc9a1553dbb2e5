/*
 * Declares the JSON request and response bodies exchanged with the SSO service, nested inside
 * SSOApiModels. Gson maps each property to the key named in its @SerializedName, so renaming a
 * Kotlin property does not change the wire format.
 */
package com.lannedor.sso.service.model

import com.lannedor.sso.model.User
import com.google.gson.annotations.SerializedName

class SSOApiModels {
    data class LoginOrRegisterRequest(
        @SerializedName("mobileNumber") val mobileNumber: String,
        @SerializedName("firstName") val firstName: String,
        @SerializedName("lastName") val lastName: String,
        @SerializedName("userIdentifier") val userIdentifier: String,
        @SerializedName("trustedSource") val trustedSource: String
    ) {
        /**
         * Copies five User properties positionally into the primary constructor, so their order
         * must stay mobileNumber, firstName, lastName, userIdentifier, trustedSource.
         */
        constructor(user: User): this(user.mobileNumber, user.firstName, user.lastName, user.userIdentifier, user.trustedSource)
    }
    data class LoginOrRegisterResponse(
        @SerializedName("token") val token: String
    )
    data class TokenForScopeResponse(
        @SerializedName("token") val token: String
    )
    data class DeclareMobileNumberRequest(
        @SerializedName("mobileNumber") val mobileNumber: String
    )
    /**
     * Both fields are Int, so Gson fails on a non-numeric JSON value for either key.
     */
    data class DeclareMobileNumberResponse(
        @SerializedName("mobileValidationCodeId") val mobileValidationCodeId: Int,
        @SerializedName("operationStatus") val operationStatus: Int
    )
    data class ValidateMobileNumberRequest(
        @SerializedName("mobileNumber") val mobileNumber: String,
        @SerializedName("validationCode") val validationCode: String
    )
    data class ValidateMobileNumberResponse(
        @SerializedName("token") val token: String,
        @SerializedName("operationStatus") val operationStatus: Int
    )
}

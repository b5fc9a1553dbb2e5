/*
 * Request body pairing the token with the new password, sent as JSON fields token and newPassword.
 */
package com.lannedor.mbank.network.openDeposit.setupMobileBank

import com.google.gson.annotations.SerializedName

class SetupMobileBankRequest(
    @field:SerializedName("token") var token: String,
    @field:SerializedName("newPassword")
    var newPassword: String
)

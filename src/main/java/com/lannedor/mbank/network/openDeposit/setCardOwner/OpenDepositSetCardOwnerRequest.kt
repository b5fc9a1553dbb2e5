/*
 * Request body holding a number and a token, serialized by Gson under those names.
 */
package com.lannedor.mbank.network.openDeposit.setCardOwner

import com.google.gson.annotations.SerializedName

class OpenDepositSetCardOwnerRequest(
    @field:SerializedName("number") var number: String,
    @field:SerializedName("token") var token: String
)

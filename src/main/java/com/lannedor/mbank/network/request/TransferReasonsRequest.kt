package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Transfer reasons of a payment type.
 */
class TransferReasonsRequest(
    @Expose @SerializedName("type") val type: String?
)

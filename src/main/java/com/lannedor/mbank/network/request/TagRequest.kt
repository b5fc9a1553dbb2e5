package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Tags for a terminal of a PSP in a category.
 */
class TagRequest(
    @Expose @SerializedName("terminal_id") val terminalId: String?,
    @Expose @SerializedName("psp") val psp: String?,
    @Expose @SerializedName("category") val category: String?,
    @Expose @SerializedName("text") val text: String?
)

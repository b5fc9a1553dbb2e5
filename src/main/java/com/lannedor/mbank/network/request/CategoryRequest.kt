package com.lannedor.mbank.network.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Categories for a terminal of a PSP; period is -1 for the weekly list, 1 for the daily one.
 */
class CategoryRequest(
    @Expose @SerializedName("terminal_id") val terminalId: String?,
    @Expose @SerializedName("psp") val psp: String?,
    @Expose @SerializedName("period") val period: Int
)

package com.lannedor.mbank.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.Category

/**
 * Categories suggested for a terminal, most likely first.
 */
class CategoryResponse {
    @Expose
    @SerializedName("list")
    val list: List<Category>? = null
}

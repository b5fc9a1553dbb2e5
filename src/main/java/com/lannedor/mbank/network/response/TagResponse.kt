package com.lannedor.mbank.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.Tag

/**
 * Tags suggested for a terminal.
 */
class TagResponse {
    @Expose
    @SerializedName("tags")
    var tags: List<Tag> = ArrayList()
}

/*
 * Gson-mapped request holding a paging window, offset and length, both nullable, plus the
 * openIssue flag.
 */
package com.lannedor.mbank.core.pojo.issuanceCard

import com.google.gson.annotations.SerializedName

class IssueListRequest(
        @SerializedName("offset")
        var offset: Int?,
        @SerializedName("length")
        var length: Int?,
        @SerializedName("openIssue")
        var openIssue: Boolean
)

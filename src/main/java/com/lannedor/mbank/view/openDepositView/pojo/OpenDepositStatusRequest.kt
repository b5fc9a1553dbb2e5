/*
 * Gson request body that sends a single token field under the JSON key "token".
 */
package com.lannedor.mbank.view.openDepositView.pojo

import com.google.gson.annotations.SerializedName

class OpenDepositStatusRequest (
  @SerializedName("token")
  var token: String
)

/*
 * Builds a request with a card pan and token, serialized by Gson as pan and token. Instances come
 * only from the nested Builder, which extends the base request builder and copies its values into
 * the request.
 */
package com.lannedor.mbank.network.openDeposit.generateCardPin

import com.google.gson.annotations.SerializedName

import com.lannedor.mbank.network.BaseModel.BaseRequest

class GenerateCardPinRequestOnlineDeposit private constructor(builder: Builder) :
    BaseRequest(builder) {

    @SerializedName("pan")
    var pan: String? = builder.pan

    @SerializedName("token")
    var token: String? = builder.token

    class Builder : BaseRequest.Builder {
        var pan: String? = null

        var token: String? = null

        /**
         * The no-argument constructor is private, so a Builder must be started from an existing
         * BaseRequest.Builder passed to super.
         */
        private constructor() : super()

        constructor(builder: BaseRequest.Builder) : super(builder)

        fun pan(value: String) = apply { pan = value }

        fun token(value: String) = apply { token = value }

        override fun build(): GenerateCardPinRequestOnlineDeposit {
            return GenerateCardPinRequestOnlineDeposit(this)
        }
    }
}

/*
 * JSON body for the second-PIN call: base request fields plus pan, new PIN and token, each written
 * under its annotated name. Values come only through the nested builder, whose fields init copies
 * into the instance.
 */
package com.lannedor.mbank.network.openDeposit.changeSecondPin

import com.google.gson.annotations.SerializedName
import com.lannedor.mbank.network.BaseModel.BaseRequest

class SetSecondPinRequest private constructor(builder: Builder) : BaseRequest(builder) {
    @SerializedName("pan")
    var pan: String? = null

    @SerializedName("newPin")
    var newPin: String? = null

    @SerializedName("token")
    var token: String? = null

    class Builder : BaseRequest.Builder {
        var pan: String? = null
        var newPin: String? = null
        var token: String? = null

        /**
         * Private, so other code creates one only from a base builder, as SetSecondPin does.
         */
        private constructor() : super()

        constructor(builder: BaseRequest.Builder) : super(builder)

        fun pan(value: String): Builder {
            this.pan = value
            return this
        }

        fun newPin(value: String): Builder {
            this.newPin = value
            return this
        }

        fun token(value: String): Builder {
            this.token = value
            return this
        }

        override fun build(): SetSecondPinRequest {
            return SetSecondPinRequest(this)
        }
    }

    /**
     * A field whose setter was not called stays null.
     */
    init {
        pan = builder.pan
        newPin = builder.newPin
        token = builder.token
    }
}

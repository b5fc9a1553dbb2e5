package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The builder's fields are copied once, at construction. Changing the builder afterwards does not
 * change this request.
 */
abstract class ApiRequest(builder: Builder) {
    @SerializedName("deviceId")
    var deviceId: String?
    @SerializedName("mobile")
    var mobile: String?
    @SerializedName("publicKey")
    var publicKey: String?

    abstract class Builder {
        // Each setter returns the builder so calls can be chained before build.
        internal var deviceId: String? = null
        internal var mobile: String? = null
        internal var publicKey: String? = null

        /**
         * Initializes builder with mobile.
         *
         * @param mobile Mobile number of user.
         *
         * @return [Builder]
         */
        fun mobile(mobile: String?): Builder {
            this.mobile = mobile
            return this
        }

        /**
         * Initializes builder with public key.
         *
         * @param publicKey Public key.
         *
         * @return [Builder]
         */
        fun publicKey(publicKey: String?): Builder {
            this.publicKey = publicKey
            return this
        }

        /**
         * Initializes builder with device id.
         *
         * @param deviceId Device id.
         *
         * @return [Builder]
         */
        fun deviceId(deviceId: String?): Builder {
            this.deviceId = deviceId
            return this
        }

        // Each subclass builds its own request, and the caller chooses T.
        abstract fun <T : ApiRequest> build(): T
    }


    init {
        mobile = builder.mobile
        publicKey = builder.publicKey
        deviceId = builder.deviceId
    }
}

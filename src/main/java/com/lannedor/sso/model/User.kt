/*
 * Holds the user identity that SSO sends, built either through the primary constructor or through
 * a fluent Builder. trustedSource is lateinit, and reading it before assignment throws
 * UninitializedPropertyAccessException; SSO assigns it from the package name.
 */
package com.lannedor.sso.model

class User(var mobileNumber: String,
           var firstName: String,
           var lastName: String,
           var userIdentifier: String) {

    lateinit var trustedSource: String

    private constructor(builder: Builder) : this(builder.mobileNumber, builder.firstName, builder.lastName,
            builder.userIdentifier) {
        trustedSource = builder.trustedSource
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * Each setter returns the same Builder for chaining. Every field is lateinit, so the private
     * constructor, which reads all five, throws if any was left unset.
     */
    class Builder {
        lateinit var mobileNumber: String
        lateinit var firstName: String
        lateinit var lastName: String
        lateinit var trustedSource: String
        lateinit var userIdentifier: String

        fun mobileNumber(mobileNumber: String): Builder {
            this.mobileNumber = mobileNumber
            return this
        }

        fun firstName(firstName: String): Builder {
            this.firstName = firstName
            return this
        }

        fun lastName(lastName: String): Builder {
            this.lastName = lastName
            return this
        }

        fun userIdentifier(userIdentifier: String): Builder {
            this.userIdentifier = userIdentifier
            return this
        }

        fun trustedSource(trustedSource: String): Builder {
            this.trustedSource = trustedSource
            return this
        }
    }

}

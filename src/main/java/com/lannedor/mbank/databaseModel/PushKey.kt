package com.lannedor.mbank.databaseModel

import com.orm.SugarRecord

/**
 * Represents a push key with its encryption key and version.
 */
class PushKey : SugarRecord {
    /**
     * The push encryption key.
     */
    var encryptionKey: String? = null
    /**
     * The push encryption version.
     */
    var encryptionVersion: Int? = null

    /**
     * Creates a new empty push key object.
     */
    constructor() {
    }

    /**
     * Creates a new push key with the specified encryption key and version.
     *
     * @param encryptionKey     The encryption key.
     * @param encryptionVersion The encryption version.
     */
    constructor(encryptionKey: String?, encryptionVersion: Int?) {
        this.encryptionKey = encryptionKey
        this.encryptionVersion = encryptionVersion
    }

    /**
     * Constants for column names.
     */
    companion object {
        /**
         * These are the column names for the two fields. Both fields are nullable and stay null
         * after the empty constructor.
         */
        const val COL_ENCRYPTION_KEY: String = "ENCRYPTION_KEY"
        const val COL_ENCRYPTION_VERSION: String = "ENCRYPTION_VERSION"
    }
}

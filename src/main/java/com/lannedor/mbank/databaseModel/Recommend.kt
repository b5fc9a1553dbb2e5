/*
 * Persists one promotional recommendation as a SugarRecord row with its display texts, links,
 * colour, numeric type and an intent key; getDescription and getMainTitle expose subtitle and
 * title under other names.
 */
package com.lannedor.mbank.databaseModel

import com.orm.SugarRecord

/**
 * Both constructors leave the id that SugarRecord assigns untouched. The no-argument one leaves
 * every field null.
 */
class Recommend : SugarRecord {

    var promotionId: Long? = null

    var title: String? = null

    var subtitle: String? = null

    var url: String? = null

    var imageUrl: String? = null

    var color: String? = null

    var type: Int? = null

    var intentKey: String? = null

    constructor() : super() {}

    /**
     * Only promotionId is non-null here; every other argument may be null.
     */
    constructor(
        promotionId: Long,
        title: String?,
        subtitle: String?,
        url: String?,
        imageUrl: String?,
        color: String?,
        type: Int?,
        intentKey: String?
    ) {
        this.promotionId = promotionId
        this.title = title
        this.subtitle = subtitle
        this.url = url
        this.imageUrl = imageUrl
        this.color = color
        this.type = type
        this.intentKey = intentKey
    }

    fun getDescription(): String? = this.subtitle
    fun getMainTitle(): String? = this.title

    companion object {
        /**
         * Column name for the promotionId field as a plain constant, usable in SugarRecord where
         * clauses.
         */
        const val COL_PROMOTION_ID = "PROMOTION_ID"
    }
}

/*
 * Sugar ORM record for one tile in the hot shortcuts list. One of three constructors builds it,
 * for a promotion, an in-app shortcut or a charge package. Each constructor records its kind in
 * hotShortcutType as the HotShortcutType enum's name, and fills only the fields that kind uses.
 * getMainTitle and getDescription return title and subtitle.
 */
package com.lannedor.mbank.databaseModel

import com.lannedor.mbank.enums.HotShortcutType
import com.lannedor.mbank.enums.TileItemType
import androidx.fragment.app.Fragment
import com.orm.SugarRecord

/**
 * Data model of hot shortcuts list
 */
class HotShortcut : SugarRecord {


    var promotionId: Long? = null

    var title: String? = null


    var isShow: Boolean? = false


    var subtitle: String? = null


    var imageUrl: String? = null


    var url: String? = null


    var type: Int? = null


    var intentKey: String? = null


    var color: String? = null


    var fragment_id: Int? = 0
    var position: Long? = -1


    var productId: Int? = null


    var chargeColor: Int? = null


    var key: String? = null

    /**
     * This is lateinit, and the no-arg constructor leaves it unset, so reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var hotShortcutType: String


    var iconDrawble: Int? = 0


    var fragment: Fragment? = null

    /**
     * Only the shortcut constructor sets this; on any other instance, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemType: TileItemType

    /**
     * Empty constructor that Sugar ORM uses to create instances when it loads rows.
     */
    constructor()

    constructor(promotionId: Long?, title: String?, subtitle: String?, url: String?, imageUrl: String?, color: String?, type: Int?, intentKey: String?) {
        this.promotionId = promotionId
        this.title = title
        this.subtitle = subtitle
        this.imageUrl = imageUrl
        this.url = url
        this.type = type
        this.intentKey = intentKey
        this.color = color
        this.hotShortcutType = HotShortcutType.PAYBOOM.name
    }

    /**
     * iconDrawable is non-null here, unlike the nullable iconDrawble field it fills.
     */
    constructor(fragment_id: Int?, title: String?, isShow: Boolean?, key: String?, iconDrawable: Int, itemType: TileItemType, fragment: Fragment?) {
        this.fragment_id = fragment_id
        this.title = title
        this.isShow = isShow
        this.key = key
        this.iconDrawble = iconDrawable
        this.itemType = itemType
        this.fragment = fragment
        this.hotShortcutType = HotShortcutType.SHORTCUTS.name
    }

    constructor(productId: Int, title: String, subtitle: String, chargeColor: Int) {
        this.productId = productId
        this.title = title
        this.subtitle = subtitle
        this.chargeColor = chargeColor
        this.hotShortcutType = HotShortcutType.CHARGE_PACKAGE.name
    }

    fun getMainTitle(): String? = title

    fun getDescription(): String? = subtitle



}

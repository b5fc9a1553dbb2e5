package unnamed

/**
 * A row of the merchant list: a merchant (type 1) or the "load more" footer (type 2).
 */
class MerchantListItem(val type: Int, val merchant: MerchantInfo?) {
    constructor(type: Int) : this(type, null)

    constructor(merchant: MerchantInfo) : this(TYPE_MERCHANT, merchant)

    fun getViewType(): Int = type

    companion object {
        const val TYPE_MERCHANT = 1
        const val TYPE_LOAD_MORE = 2
    }
}

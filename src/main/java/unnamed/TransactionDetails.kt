/*
 * Holds display and behavior options for a transaction screen as an immutable snapshot built
 * through a fluent Builder. Callers chain setters on Builder and call build(). The constructor
 * then copies each builder property into a matching val, so changing the builder afterwards does
 * not alter objects already built. No value is validated; unset options keep the builder defaults.
 */
package unnamed

import android.util.Pair

import com.lannedor.mbank.databaseModel.TransactionHistory

/**
 * Only Builder supplies the constructor argument, and all twenty properties are read from it in
 * the init block.
 */
class TransactionDetails(builder: Builder) {
    val transactionHistory: TransactionHistory?
    val enableSound: Boolean
    val showDetails: Boolean
    val allowEdit: Boolean
    val allowCancel: Boolean
    val description: String?
    val level: Int
    val forceRefresh: Boolean
    /**
     * Only the reference is copied, so this list is the same object passed to setItems; changing
     * that list later also changes what every built instance sees.
     */
    val items: ArrayList<TagChip>?
    val title: String?
    val hideHeader: Boolean
    val subtitle: String?
    val favorite: Boolean
    val footer: String?
    val showFooter: Boolean
    val showBadge: Boolean
    val secure: Boolean
    /**
     * Stays null unless setBillCode is called. That setter takes a non-null Pair, so once set it
     * cannot be cleared back to null.
     */
    val billCode: Pair<String, String>?
    val options: List<Category>?
    val closeOnFinish: Boolean

    init {
        transactionHistory = builder.transactionHistory
        enableSound = builder.enableSound
        showDetails = builder.showDetails
        allowEdit = builder.allowEdit
        allowCancel = builder.allowCancel
        description = builder.description
        level = builder.level
        forceRefresh = builder.forceRefresh
        items = builder.items
        title = builder.title
        hideHeader = builder.hideHeader
        subtitle = builder.subtitle
        favorite = builder.favorite
        footer = builder.footer
        showFooter = builder.showFooter
        showBadge = builder.showBadge
        secure = builder.secure
        billCode = builder.billCode
        options = builder.options
        closeOnFinish = builder.closeOnFinish
    }

    /**
     * Properties use private set, so the chained setters are the only way to change them, and each
     * setter returns this for chaining. One builder can call build() many times; each result is
     * independent but shares any list or Pair references it holds.
     */
    class Builder {
        var transactionHistory: TransactionHistory? = null
            private set
        var enableSound = false
            private set
        var showDetails = false
            private set
        var allowEdit = false
            private set
        var allowCancel = false
            private set
        var description: String? = null
            private set
        var level = 0
            private set
        var forceRefresh = false
            private set
        var items: ArrayList<TagChip>? = null
            private set
        var title: String? = null
            private set
        var hideHeader = false
            private set
        var subtitle: String? = null
            private set
        var favorite = false
            private set
        var footer: String? = null
            private set
        var showFooter = false
            private set
        var showBadge = false
            private set
        var secure = false
            private set
        var billCode: Pair<String, String>? = null
            private set
        var options: List<Category>? = null
            private set
        /**
         * The only option that defaults to true; every other boolean starts false, level starts at
         * 0 and the references start null.
         */
        var closeOnFinish = true
            private set

        fun setEnableSound(enableSound: Boolean): Builder {
            this.enableSound = enableSound
            return this
        }

        fun setTransactionHistory(transactionHistory: TransactionHistory?): Builder {
            this.transactionHistory = transactionHistory
            return this
        }

        fun setShowDetails(showDetails: Boolean): Builder {
            this.showDetails = showDetails
            return this
        }

        fun setShowFooter(showFooter: Boolean): Builder {
            this.showFooter = showFooter
            return this
        }

        fun setShowBadge(showBadge: Boolean): Builder {
            this.showBadge = showBadge
            return this
        }

        fun setHideHeader(hideHeader: Boolean): Builder {
            this.hideHeader = hideHeader
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setSubtitle(subtitle: String?): Builder {
            this.subtitle = subtitle
            return this
        }

        fun setDescription(description: String?): Builder {
            this.description = description
            return this
        }

        fun setFavorite(favorite: Boolean): Builder {
            this.favorite = favorite
            return this
        }

        fun setSecure(secure: Boolean): Builder {
            this.secure = secure
            return this
        }

        fun setAllowEdit(allowEdit: Boolean): Builder {
            this.allowEdit = allowEdit
            return this
        }

        fun setForceRefresh(forceRefresh: Boolean): Builder {
            this.forceRefresh = forceRefresh
            return this
        }

        fun setOptions(options: List<Category>?): Builder {
            this.options = options
            return this
        }

        fun setItems(items: ArrayList<TagChip>?): Builder {
            this.items = items
            return this
        }

        fun setFooter(footer: String?): Builder {
            this.footer = footer
            return this
        }

        fun setLevel(level: Int): Builder {
            this.level = level
            return this
        }

        fun setAllowCancel(allowCancel: Boolean): Builder {
            this.allowCancel = allowCancel
            return this
        }

        fun setCloseOnFinish(closeOnFinish: Boolean): Builder {
            this.closeOnFinish = closeOnFinish
            return this
        }

        /**
         * Unlike the other reference setters, this one rejects null at compile time.
         */
        fun setBillCode(billCode: Pair<String, String>): Builder {
            this.billCode = billCode
            return this
        }

        /**
         * Performs no checks. For example, a builder given only setTitle("x") yields title "x",
         * closeOnFinish true, level 0 and null for the other references.
         */
        fun build(): TransactionDetails {
            return TransactionDetails(this)
        }
    }
}

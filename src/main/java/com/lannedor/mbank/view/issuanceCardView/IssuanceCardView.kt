/*
 * Shows the issuance status of a bank card, with its message and an optional action button, or a
 * fixed blocked or expired notice. showCard finds the issuance records whose deposit number
 * matches the card and passes them to setData, which shows the view only for displayable statuses.
 * setBlockedMode and setExpireDateMode read strings through the context given to setContext, so
 * that must be called first; setBlockedMode throws without it. Button taps are reported through
 * Listener with either the status or a reissue reason.
 */
package com.lannedor.mbank.view.issuanceCardView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.IssuanceCard
import com.lannedor.mbank.enums.IssuanceCardReasonStatus
import com.lannedor.mbank.enums.IssuanceCardStatus
import com.lannedor.mbank.sina.R
import javax.inject.Inject
import kotlin.jvm.JvmField
import unnamed.TransactionRepository
import unnamed.AppComponent

class IssuanceCardView(ctx: Context, attrs: AttributeSet) : FrameLayout(ctx, attrs) {

    private lateinit var descTextView: TextView
    private lateinit var buttonView: Button
    private var listener: Listener? = null
    /**
     * Separate from the view's own context and null until setContext is called; the mode setters
     * use this one.
     */
    private var context: Context? = null

    @Inject
    @JvmField
    var component: AppComponent

    init {
        component = MBankApplication.getComponent()
        removeAllViews()
        View.inflate(ctx, R.layout.issuance_card_status_view, this)
        bindViews()
    }

    /**
     * Returns the key unchanged; setData uses it both to test and to set the button text.
     */
    fun normalizeText(actionKey: String?): String? = actionKey

    /**
     * Skipped while the app is locked or the issuance_card flag is off. Every matching record
     * calls setData, so the last match decides what is shown.
     */
    fun showCard(accountCard: AccountCard) {
        if (MainActivity.locked) return
        if (!resources.getBoolean(R.bool.issuance_card))
            return
        for (issuanceCard in TransactionRepository.getInstance().allIssuanceCards) {
            if (accountCard.depositNumber == issuanceCard.depositNumber) {
                setData(issuanceCard)
            }
        }
    }

    /**
     * The view is hidden first and shown again only for a displayable status. Any exception is
     * printed and dropped, leaving the view as far as it got.
     */
    private fun setData(issuanceCard: IssuanceCard?) {
        try {
            if (issuanceCard == null || issuanceCard.status == null)
                return
            visibility = GONE
            if (!isDisplayableStatus(issuanceCard.status)) {
                return
            }
            visibility = VISIBLE
            descTextView.text = issuanceCard.message
            // The button appears only for a non-empty action key; tapping it passes the record's
            // status.
            if (!normalizeText(issuanceCard.actionKey).isNullOrEmpty()) {
                buttonView.text = normalizeText(issuanceCard.actionKey)
                buttonView.setOnClickListener { listener?.onStatusAction(issuanceCard.status!!) }
                buttonView.visibility = VISIBLE
            } else
                buttonView.visibility = GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindViews() {
        // Starts hidden until setData or a mode setter shows it.
        visibility = GONE
        val v = findViewById<TextView>(R.id.issuance_card_status_title)
        descTextView = findViewById(R.id.issuance_card_status_desc)
        buttonView = findViewById(R.id.issuance_card_status_navigate_btn)
    }

    /**
     * Null and the two password statuses return false; every other value, including unknown ones,
     * returns true.
     */
    fun isDisplayableStatus(status: Int?): Boolean {
        return when (status) {
            null -> false
            IssuanceCardStatus.HAS_FIRST_PASSWORD.value,
            IssuanceCardStatus.HAS_SECOND_PASSWORD.value
            -> false
            else -> true
        }
    }

    /**
     * Shows the view without a button; the second setTextColor overrides the first, so the text
     * ends up red.
     */
    fun setBlockedMode() {
        visibility = View.VISIBLE
        buttonView.visibility = View.GONE
        descTextView.text =
            context?.resources?.getString(R.string.card_be_blocked)
        descTextView.setTextColor(context?.resources!!.getColor(R.color.fade_color_gray_range))
        descTextView.setTextColor(context!!.resources.getColor(R.color.red))
    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * The reissue button shows only when expired is true and reports the EXPIRED_DATE reason; the
     * message switches between the expired and the about-to-expire text.
     */
    fun setExpireDateMode(expired: Boolean) {
        this.visibility = View.VISIBLE
        this.buttonView.text = context?.resources?.getString(R.string.re_issuance_request)
        buttonView.setOnClickListener {
            listener?.onReissueRequested(IssuanceCardReasonStatus.EXPIRED_DATE.value)
        }
        this.buttonView.visibility = if (expired) View.VISIBLE else View.GONE
        this.descTextView.text =
            context?.resources?.getString(if (expired) R.string.card_be_expired else R.string.card_is_expired_desc)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onReissueRequested(reason: Int)
        fun onStatusAction(status: Int)
    }

}

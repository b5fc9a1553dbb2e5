/*
 * Shows a banner with an account, IBAN, card or loan number found on the clipboard and lets the
 * user pick it or close it. setArgs stores a destination, reads the primary clip and emits the
 * destination on the stream returned by observeCardList. The presenter from getPresenter answers
 * through render, which fills the texts and may emit on the owner stream. The close icon emits on
 * the stream returned by observeLoading. Attach, detach, save and restore are all passed to
 * mvpDelegate.
 */
package com.lannedor.mbank.view.clipboard

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomTextView
import unnamed.ClipboardViewState
import unnamed.ClipboardPresenter
import unnamed.CopiedAccountResolver
import unnamed.IntentOwnerViewModel
import unnamed.MoneyFormatter
import unnamed.MvpViewDelegate
import unnamed.NavDestination
import unnamed.StatefulView
import unnamed.WatchClipboardResult

class ClipboardView(ctx: Context, attrs: AttributeSet) : FrameLayout(ctx, attrs),
    IntentOwnerViewModel, StatefulView<IntentOwnerViewModel, ClipboardPresenter> {

    /**
     * BehaviorSubject replays its latest destination, so a subscriber that arrives after setArgs
     * still gets it.
     */
    private val watchClipboardRelay = BehaviorSubject.create<NavDestination>()
    private val ownerRelay = BehaviorSubject.create<Boolean>()
    private val dismissRelay = BehaviorSubject.create<Boolean>()
    /**
     * Set from every rendered state and handed to the listener when the banner is tapped; callers
     * can read it but not replace it.
     */
    var clipboard: WatchClipboardResult? = null
        private set
    private var args: NavDestination? = null
    private var listener: Listener? = null
    private val mvpDelegate = MvpViewDelegate(this, this, true)
    /**
     * Null means the clip has not been read yet; render checks this to decide whether to read it
     * and emit again.
     */
    private var clipData: ClipData? = null

    init {
        removeAllViews()
        View.inflate(ctx, R.layout.layout_clipboard, this)
        setClickListeners()
    }

    override fun getPresenter(): ClipboardPresenter {
        return ClipboardPresenter(CopiedAccountResolver())
    }

    override fun getMvpView(): IntentOwnerViewModel {
        return this
    }

    override fun observeCardList(): Observable<NavDestination> {
        return watchClipboardRelay
    }

    /**
     * Does nothing visible unless the result has text; a state without a result still runs the
     * read-and-watch step at the end.
     */
    override fun render(state: ClipboardViewState) {
        clipboard = state.watchResult
        clipboard?.run {
            if (this.text != null) {
                // The raw text is kept for deposit and loan numbers; an IBAN gets "IR" in front,
                // so "1234" becomes "IR1234", and a card number is passed through MoneyFormatter.
                // Other types leave the type label empty.
                var number = this.text!!
                var type = ""
                when (this.accountType) {
                    AccountType.DEPOSIT -> {
                        type = context.getString(R.string.account)
                    }
                    AccountType.IBAN -> {
                        type = context.getString(R.string.sheba)
                        number = "IR" + this.text!!
                    }
                    AccountType.CARD,
                    AccountType.CARD_SHETAB -> {
                        type = context.getString(R.string.card)
                        number = MoneyFormatter.formatCardNumber(this.text!!)!!
                    }
                    AccountType.LOAN_NUMBER -> {
                        type = context.getString(R.string.bank_loan)
                    }
                    else -> {
                    }
                }
                // The account number goes on a second line. For "IR12" and "ABC" the text is
                // "IR12\nABC", and the span from 5 to 8 draws just "ABC" at 0.8 size, skipping the
                // newline.
                val description = if (this.accountNumber.isNullOrEmpty()) "" else "\n" + this.accountNumber
                val spannableString = SpannableString(number + description)
                if (description.isNotEmpty()) {
                    spannableString.setSpan(
                        RelativeSizeSpan(0.8f),
                        number.length + 1,
                        spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                findViewById<CustomTextView>(com.lannedor.mbank.R.id.title).setText(spannableString)
                findViewById<CustomTextView>(com.lannedor.mbank.R.id.description).text =
                    context.getString(
                        R.string.use_clipboard_parameter,
                        type
                    )
                // Called on every render that has text, before the owner check.
                listener?.onDismiss()
                // Emits true to getOwnerIntent subscribers only when no account number came with
                // the result and the state says it was not found.
                if (this.accountNumber.isNullOrEmpty() && !state.isFound) {
                    ownerRelay.onNext(true)
                }
            }
        }

        // Args were set before the clipboard could be read: read it now and start watching
        if (args != null && clipData == null) {
            val clipboard: ClipboardManager? =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            clipData = clipboard?.primaryClip
            // Emits the stored args only when a clip exists; with an empty clipboard clipData
            // stays null and the next render tries again.
            clipData?.run {
                watchClipboardRelay.onNext(args!!)
            }
        }
    }

    override fun observeLoading(): Observable<Boolean> {
        return dismissRelay
    }

    /**
     * Intentionally empty; restoring state needs no view-side handling here.
     */
    override fun setRestoringViewState(restoring: Boolean) {

    }

    override fun getOwnerIntent(): Observable<Boolean> {
        return ownerRelay
    }

    /**
     * Calls FrameLayout's own save, not the override below, so mvpDelegate is not involved.
     */
    override fun saveState(): Parcelable? {
        return super.onSaveInstanceState()
    }

    /**
     * Calls FrameLayout's own restore, bypassing mvpDelegate in the same way as saveState.
     */
    override fun restoreState(parcelable: Parcelable?) {
        super.onRestoreInstanceState(parcelable)
    }

    /**
     * Restoring goes only through mvpDelegate; the super call is left out, hence the lint
     * suppression.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRestoreInstanceState(state: Parcelable) {
        mvpDelegate.onRestoreInstanceState(state);
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(): Parcelable? {
        return mvpDelegate.onSaveInstanceState()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mvpDelegate.onAttachedToWindow();
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mvpDelegate.onDetachedFromWindow()
    }

    /**
     * The close icon tells the listener first and then emits true for dismissal; a tap anywhere
     * else on the banner passes the current result, which may be null.
     */
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(com.lannedor.mbank.R.id.close)
            .setOnClickListener {
                listener?.onClose()
                dismissRelay.onNext(true)
            }
        this.setOnClickListener {
            listener?.onItemSelected(clipboard)
        }
    }

    /**
     * Unlike the retry in render, this emits the destination even when no clip was found.
     */
    fun setArgs(watchArgs: NavDestination) {
        this.args = watchArgs
        val clipboard: ClipboardManager? =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipData = clipboard?.primaryClip

        watchClipboardRelay.onNext(watchArgs)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Implemented by the host to react to closing, picking the result and the banner being
     * refreshed.
     */
    interface Listener {
        fun onClose()
        fun onItemSelected(result: WatchClipboardResult?)
        fun onDismiss()
    }
}

/*
 * Shows a card's balance and its national code in the card-number field, using either a plain
 * layout or one with three tappable action views. The XML constructor reads the action flag first,
 * inflates the matching layout, then binds the child views and, for the action layout, sends
 * clicks to the shared Listener. setData then fills the bound text views.
 */
package com.lannedor.mbank.view.kalaCard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannedor.mbank.databaseModel.KalaCard
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomTextView

import unnamed.Listener
import unnamed.MoneyFormatter

class KalaCardView : RelativeLayout {

    var balanceTextView: CustomTextView? = null
    lateinit var cardNumberTextView: TextView

    lateinit var scanView: View
    lateinit var merchantsView: View
    lateinit var balanceView: View
    /**
     * Read when a click happens, so it can be set after the click handlers are wired.
     */
    var listener: Listener? = null

    // a kala card view that has action buttons ?
    var withActions: Boolean = false

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(
                attrs, com.lannedor.mbank.R.styleable.KalaCardView)
        // Reads the first attribute of the KalaCardView styleable, defaulting to true. It must be
        // read before inflateLayout, because that method picks the layout from this flag.
        withActions = typedArray.getBoolean(0, true)
        typedArray.recycle()

        inflateLayout()

        if (withActions) {
            findViewsWithActions()
            setActionListeners()
        } else {
            findViews()
        }
    }

    fun inflateLayout() {
        View.inflate(context, if (withActions) R.layout.kala_card_view_with_actions else R.layout.kala_card_view, this)
        // Replaces whatever layout params the parent supplied with full width, content height and
        // no margins.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, 0)
        layoutParams = params
    }

    fun findViews() {
        balanceTextView = findViewById(R.id.kala_card_balance_text_view)
        cardNumberTextView = findViewById(R.id.kala_card_number_text_view)
    }

    fun findViewsWithActions() {
        balanceTextView = findViewById(R.id.kala_card_balance_text_view)
        cardNumberTextView = findViewById(R.id.kala_card_number_text_view)

        scanView = findViewById(R.id.scan)
        merchantsView = findViewById(R.id.merchants)
        balanceView = findViewById(R.id.balance)
    }

    fun setActionListeners() {
        // Scan calls onReset, balance calls onStop and merchants calls onStart. A tap does nothing
        // while no listener is set.
        scanView.setOnClickListener {
            listener?.onReset()
        }

        balanceView.setOnClickListener {
            listener?.onStop()
        }

        merchantsView.setOnClickListener {
            listener?.onStart()
        }
    }

    /**
     * Needs findViews or findViewsWithActions to have run first, because both text views are used
     * directly.
     */
    fun setData(kalaCard: KalaCard) {
        if (kalaCard.lastBalance != null) {
            balanceTextView!!.visibility = View.VISIBLE
            balanceTextView!!.text = MoneyFormatter.formatAmount(kalaCard.lastBalance!!, "IRR")
        } else {
            // INVISIBLE rather than GONE keeps the balance's space, so the layout does not shift
            // when no balance is known.
            balanceTextView!!.visibility = View.INVISIBLE
        }
        cardNumberTextView.text = kalaCard.nationalCode
    }

    fun setItemListener(listener: Listener) {
        this.listener = listener
    }
}

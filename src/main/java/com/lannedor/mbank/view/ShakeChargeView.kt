package com.lannedor.mbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lannedor.mbank.R.styleable
import com.lannedor.mbank.sina.R
import unnamed.DetailDialog

/**
 * A View that consists of:
 *      - A [TextView]
 *      - [ImageView]
 *      - [SwitchCompat]
 *
 * Style and behaviour :
 *      - Creator can set or withdraw SwitchCompat's listener
 *      - The DetailDialog which contains necessary information, will be shown
 *      after clicking on infoImageView.
 */

class ShakeChargeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface ToggleListener {
        /**
         * Invoked when the switchView state changed to checked (true).
         */
        fun onChecked()

        /**
         * Invoked when the switchView state changed to unchecked (false).
         */
        fun onUnchecked()
    }

    private lateinit var titleTextView: TextView
    private lateinit var infoImageView: ImageView
    private lateinit var switchView: SwitchCompat

    // titleTextView's texts, determined by switchView's state
    private var activateText: String? = null
    private var deactivateText: String? = null

    init {
        // Views must be inflated before anything else touches them; attributes are read before
        // setupListeners so its setSwitchChecked(false) shows the XML text.
        inflateLayout(context)
        readAttributes(attrs)
        setupListeners()

    }

    /**
     * Updates the title. The text depends on the [switchView]'s state.
     */
    private fun updateTitle() {
        // Checked shows deactivateText, unchecked activateText; a null text leaves the title
        // empty.
        titleTextView.text = if (switchView.isChecked) deactivateText
        else activateText
    }

    /**
     * Inflates widget layout for Shake Charge.
     *
     * @param context the [Context] used to get the layout inflater.
     */
    private fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        val view = inflater.inflate(R.layout.widget_shake_charge, this, true)
        titleTextView = view.findViewById<TextView>(R.id.shakeCharge_titleTxtView)
        infoImageView = view.findViewById(R.id.shakeCharge_qImgView)
        switchView = view.findViewById<SwitchCompat>(R.id.shakeCharge_switchCompat)
    }

    /**
     * Reads the styleable attributes [ShakeChargeView] and sets them as the
     * activateText/deactivateText that will be shown, depending on switchView's state.
     *
     * @param attrs attributes from xml.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        // In layout preview or without XML attributes, both texts stay null until configure is
        // called.
        if (attrs == null || isInEditMode) {
            return
        }
        val typeArray = context.obtainStyledAttributes(attrs, styleable.ShakeChargeView, 0, 0)
        // Indices 0 and 1 follow the attribute order in the ShakeChargeView styleable; reordering
        // it swaps the two texts.
        activateText = typeArray.getString(0)
        deactivateText = typeArray.getString(1)
        typeArray.recycle()
    }

    /**
     * @param visibility visibility of this view.
     * @param activate as [activateText].
     * @param deactivate as [deactivateText].
     */
    fun configure(visibility: Int, activate: String, deactivate: String) {
        this.visibility = visibility
        activateText = activate
        deactivateText = deactivate
        // Only the title is refreshed; the switch state is not changed.
        updateTitle()
    }

    /**
     * Unchecks [switchView], sets the info click listener and clears the toggle listener.
     */
    private fun setupListeners() {
        setSwitchChecked(false)
        // set infoImageView clickListener here
        infoImageView.setOnClickListener {
            val context = context
            val dialog = DetailDialog(context, R.layout.detail_view, true)
            val dialogBodyText = context.getString(R.string.shake_charge)
            val dialogTitleText = context.getString(R.string.shake_charge_body)
            dialog.setTitleAndBody(dialogBodyText, dialogTitleText)
            dialog.show()
        }
        // Even with no toggle listener, a change listener is installed so the title keeps
        // following the switch.
        setSwitchCompatListener(null)
    }

    /**
     * @param checked the new state of [switchView].
     *
     * updates the title
     */
    fun setSwitchChecked(checked: Boolean) {
        // Changing isChecked fires the change listener when the state actually changes, so a
        // subscribed ToggleListener is notified by this call too.
        switchView.isChecked = checked
        updateTitle()
    }

    /**
     * [toggleListener] determines who is listening to switchView changes, base on switchView
     * states. Pass null to toggleListener to unsubscribe from switchView's states.
     * @param toggleListener notified of [switchView] state changes.
     */
    fun setSwitchCompatListener(toggleListener: ToggleListener?) {
        // Replaces any earlier listener; the title update runs first, whether or not a
        // toggleListener is set.
        switchView.setOnCheckedChangeListener { _, isChecked ->
            updateTitle()
            if (isChecked) toggleListener?.onChecked()
            else toggleListener?.onUnchecked()
        }
    }
}

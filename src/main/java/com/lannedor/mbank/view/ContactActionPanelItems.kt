/*
 * Single action cell with a text label and an icon, inflated from contact_action_panel_items and
 * forced left-to-right. Callers configure it with setAction or setActionWithColor and setListener,
 * which return this so calls can be chained. A tap anywhere on the root reports the position
 * passed in; the listener is read at tap time, so the order of setListener and the setAction calls
 * does not matter. The cells are made to be placed side by side in ContactActionsPanel.
 */
package com.lannedor.mbank.view

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lannedor.mbank.R

class ContactActionPanelItems @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: OnActionClickListener? = null

    init {
        init()
    }

    fun init() {
        View.inflate(this.context, com.lannedor.mbank.sina.R.layout.contact_action_panel_items, this)
        // layoutDirection exists only from API 17, hence the version check; older devices keep the
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    /**
     * Each call replaces the label, icon and click handler, so only the last call's position is
     * reported.
     */
    fun setAction(action: String, @DrawableRes iconRes: Int, position: Int): ContactActionPanelItems {
        val actionNameView = findViewById<CustomTextView>(R.id.contactActionPanelItems_actionName)
        actionNameView.text = action
        val actionIconView = findViewById<AppCompatImageView>(R.id.contactActionPanelItems_actionIcon)
        actionIconView.setImageResource(iconRes)
        val rootView = findViewById<ConstraintLayout>(R.id.contactActionPanelItems_root)
        rootView.setOnClickListener { listener?.onActionClick(position) }
        return this
    }

    /**
     * Like setAction, but also tints the label text and applies color to the icon through a color
     * filter using mode.
     */
    fun setActionWithColor(action: String, @DrawableRes iconRes: Int, color: Int, mode: PorterDuff.Mode, position: Int): ContactActionPanelItems {
        val actionNameView = findViewById<CustomTextView>(R.id.contactActionPanelItems_actionName)
        actionNameView.text = action
        findViewById<CustomTextView>(R.id.contactActionPanelItems_actionName).setTextColor(color)
        val actionIconView = findViewById<AppCompatImageView>(R.id.contactActionPanelItems_actionIcon)
        actionIconView.setImageResource(iconRes)
        findViewById<AppCompatImageView>(R.id.contactActionPanelItems_actionIcon).setColorFilter(color, mode)
        val rootView = findViewById<ConstraintLayout>(R.id.contactActionPanelItems_root)
        rootView.setOnClickListener { listener?.onActionClick(position) }
        return this
    }

    fun setListener(listener: OnActionClickListener): ContactActionPanelItems {
        this.listener = listener
        return this
    }

    interface OnActionClickListener {
        fun onActionClick(position: Int)
    }
}

package com.lannedor.mbank.view.chipview.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.Chip

/**
 * The details of a chip (label and info) with a delete mark, shown over the chips and put away by
 * hide or dismiss.
 */
class DetailedChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val deleteView = TextView(context).apply { text = "×" }

    constructor(context: Context, chip: Chip) : this(context) {
        orientation = VERTICAL
        addView(TextView(context).apply { text = chip.label })
        addView(TextView(context).apply { text = chip.info })
        addView(deleteView)
        visibility = View.GONE
    }

    fun setOnDeleteClicked(listener: OnClickListener) {
        deleteView.setOnClickListener(listener)
    }

    fun alignLeft() {
        gravity = Gravity.LEFT
    }

    fun alignRight() {
        gravity = Gravity.RIGHT
    }

    fun show() {
        visibility = View.VISIBLE
        isFocusableInTouchMode = true
        requestFocus()
    }

    fun hide() {
        visibility = View.GONE
    }

    fun dismiss() {
        hide()
    }
}

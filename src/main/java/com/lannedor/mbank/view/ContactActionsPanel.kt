package com.lannedor.mbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.lannedor.mbank.sina.R
import unnamed.DisplayUtils

/**
 * Card holding a horizontal row of action cells split by thin dividers. setActions clears the row,
 * sets the weight sum to the number of items, and gives every item weight 1 so they share the
 * width equally. Dividers are one pixel wide and carry no weight, so they take almost none of that
 * width. initLayout runs from init and creates mRoot; every other method relies on it already
 * existing.
 */
class ContactActionsPanel
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    private lateinit var mRoot: LinearLayout

    init {
        initLayout()
    }

    private fun setActionsCount(count: Int) {
        // With count items of weight 1, each gets 1/count of the spare width: three items take a
        // third each.
        mRoot.weightSum = count.toFloat()
    }

    fun addDivider() {
        // One-pixel-wide full-height divider; the 6 dp top and bottom margins keep it shorter than
        // the row.
        val layoutParams = LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        val verticalMargin = DisplayUtils.toPixels(context, 6).toInt()
        layoutParams.bottomMargin = verticalMargin
        layoutParams.topMargin = verticalMargin
        val divider = LinearLayout(context)
        divider.layoutParams = layoutParams
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.contrasted_splitter_color))
        mRoot.addView(divider)
    }

    fun addItem(item: LinearLayout) {
        // Zero width plus weight 1 lets the weight alone decide each item's share of the row.
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        layoutParams.topMargin = DisplayUtils.toPixels(context, 6).toInt()
        layoutParams.bottomMargin = DisplayUtils.toPixels(context, 4).toInt()
        item.layoutParams = layoutParams
        item.gravity = Gravity.CENTER_VERTICAL
        mRoot.addView(item)
    }

    fun setActions(bottomActionPanelViewItemsList: List<LinearLayout>) {
        // Clears previous items and dividers, so repeated calls replace the row instead of
        // appending to it.
        mRoot.removeAllViews()

        setActionsCount(bottomActionPanelViewItemsList.size)
        for (i in bottomActionPanelViewItemsList.indices) {
            val item = bottomActionPanelViewItemsList[i]
            addItem(item)
            // A divider follows every item, the last one included.
            addDivider()
        }
    }

    fun initLayout() {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        mRoot = LinearLayout(context)
        mRoot.layoutParams = layoutParams
        mRoot.orientation = LinearLayout.HORIZONTAL
        mRoot.gravity = Gravity.CENTER_VERTICAL
        mRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.popup_bg_color))
        this.addView(mRoot)
        cardElevation = 15f
    }
}

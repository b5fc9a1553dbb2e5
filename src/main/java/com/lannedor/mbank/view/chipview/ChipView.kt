package com.lannedor.mbank.view.chipview

import android.content.Context
import android.util.AttributeSet
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.Chip
import unnamed.ChipClickListener
import unnamed.Tag2

/**
 * A chip view in two uses. One chip of a chips input (setChip): its label, which takes the chip
 * taps, and a delete mark. Or a list of tag chips (setChipList): a tap asks for the tag's other
 * state (selected or not); the list can be filtered by text (getAdapter().getFilter()) and shows
 * the empty text when nothing is left.
 */
class ChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var labelView: TextView? = null
    private var deleteView: TextView? = null

    private var tags: List<Tag2> = emptyList()
    private var shownTags: List<Tag2> = emptyList()
    private var chipClickListener: ChipClickListener? = null
    private var emptyText: String? = null
    private val adapter = TagAdapter()

    fun setChip(chip: Chip) {
        removeAllViews()
        orientation = HORIZONTAL
        labelView = TextView(context).apply { text = chip.label }
        deleteView = TextView(context).apply { text = "×" }
        addView(labelView)
        addView(deleteView)
    }

    fun setOnDeleteClicked(listener: OnClickListener) {
        deleteView?.setOnClickListener(listener)
    }

    fun setOnChipClicked(listener: OnClickListener) {
        labelView?.setOnClickListener(listener)
    }

    fun setChipList(chips: List<Tag2>) {
        tags = chips
        showTags(chips)
    }

    fun setOnChipClickListener(listener: ChipClickListener) {
        chipClickListener = listener
    }

    fun setEmptyText(text: String) {
        emptyText = text
        showTags(shownTags)
    }

    fun getAdapter(): TagAdapter = adapter

    private fun showTags(chips: List<Tag2>) {
        shownTags = chips
        removeAllViews()
        orientation = VERTICAL
        if (chips.isEmpty() && emptyText != null) {
            addView(TextView(context).apply { text = emptyText })
        }
        chips.forEachIndexed { position, tag ->
            addView(TextView(context).apply {
                text = tag.text
                isSelected = tag.isSelected
                setOnClickListener { chipClickListener?.onChipClick(tag, !tag.isSelected, position) }
            })
        }
    }

    /**
     * Filters the tag list by text, ignoring case.
     */
    inner class TagAdapter : Filterable {
        override fun getFilter(): Filter = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val matches = tags.filter { constraint.isNullOrEmpty() || it.text?.contains(constraint, true) == true }
                return FilterResults().apply {
                    values = matches
                    count = matches.size
                }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                showTags(results.values as List<Tag2>)
            }
        }
    }
}

package com.lannedor.mbank.view.chipview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.lannedor.mbank.transaction.history.chips.ChipsView
import unnamed.Chip

/**
 * Chips with a text field: chips are added by the screen (addChip) and removed by their delete
 * mark; the listeners hear each chip added or removed, with the new count, and each text change.
 */
class ChipsInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface ChipsListener {
        fun onChipAdded(chip: Chip, newSize: Int)

        fun onChipRemoved(chip: Chip, newSize: Int)

        fun onTextChanged(text: CharSequence)
    }

    private val chips = ArrayList<Chip>()
    private val listeners = ArrayList<ChipsListener>()
    private val chipsView = ChipsView(context)
    private val editText = EditText(context)

    init {
        orientation = VERTICAL
        addView(chipsView)
        addView(editText)
        chipsView.setChipRemoveListener(object : ChipsView.ChipRemoveListener {
            override fun onChipRemoved(chip: Chip, position: Int) {
                chips.remove(chip)
                listeners.forEach { it.onChipRemoved(chip, chips.size) }
            }
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listeners.forEach { it.onTextChanged(s) }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /** As the library's input: a chip whose label is already there is not added again (no listener hears it). */
    fun addChip(chip: Chip) {
        if (chips.any { it.label == chip.label }) return
        chips.add(chip)
        chipsView.setFilterableList(chips)
        listeners.forEach { it.onChipAdded(chip, chips.size) }
    }

    fun addChipsListener(listener: ChipsListener) {
        listeners.add(listener)
    }
}

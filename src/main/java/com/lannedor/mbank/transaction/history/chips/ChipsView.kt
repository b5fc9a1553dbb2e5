package com.lannedor.mbank.transaction.history.chips

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.view.chipview.ChipView
import com.lannedor.mbank.view.chipview.views.DetailedChipView
import unnamed.Chip
import unnamed.ChipsAdapter

/**
 * A row of chips (see ChipsAdapter); the delete mark of a chip removes it and tells the listener.
 */
class ChipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ChipRemoveListener {
        fun onChipRemoved(chip: Chip, position: Int)
    }

    private val recycler = RecyclerView(context)
    private val adapter = ChipsAdapter(context, this, recycler)
    private var chipRemoveListener: ChipRemoveListener? = null

    init {
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = adapter
        addView(recycler)
    }

    /**
     * The chips to show, in place of the ones shown.
     */
    fun setFilterableList(chips: List<Chip>) {
        adapter.mChipList.clear()
        adapter.mChipList.addAll(chips)
        adapter.notifyDataSetChanged()
    }

    fun setChipRemoveListener(listener: ChipRemoveListener) {
        chipRemoveListener = listener
    }

    fun getChipView(): ChipView = ChipView(context)

    /**
     * These chips have no details view.
     */
    fun isChipDetailEnabled(): Boolean = false

    fun getDetailedChipView(chip: Chip): DetailedChipView = DetailedChipView(context, chip)

    fun onChipRemoved(chip: Chip, position: Int) {
        chipRemoveListener?.onChipRemoved(chip, position)
    }
}

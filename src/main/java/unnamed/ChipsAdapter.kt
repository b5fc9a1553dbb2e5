/*
 * Shows a list of chips in a RecyclerView and handles deleting them and showing their details. The
 * adapter owns mChipList. Each row view comes from mChipsInput.getChipView() and is filled from
 * the list. Each row gets a delete listener and, when chip details are enabled, a click listener;
 * both capture the row position. A click places a detail view from mChipsInput on the recycler's
 * root view near the tapped chip, and that view's delete button removes the same position. Every
 * removal goes through removeChip, which tells mChipsInput and rebinds all rows.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lannedor.mbank.transaction.history.chips.ChipsView
import com.lannedor.mbank.view.chipview.ChipView
import com.lannedor.mbank.view.chipview.views.DetailedChipView

class ChipsAdapter(private val mContext: Context, private val mChipsInput: ChipsView, private val mRecycler: androidx.recyclerview.widget.RecyclerView) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * Public and mutable; the only change made to it in this class happens in removeChip, which
     * also notifies the adapter.
     */
    val mChipList = ArrayList<Chip>()
    override fun getItemCount(): Int {
        return mChipList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return ChipViewHolder(mChipsInput.getChipView())
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val chipViewHolder = holder as ChipViewHolder
        chipViewHolder.chipView.setChip(getChipAt(position))
        bindChipActions(chipViewHolder.chipView, position)
    }

    override fun getItemId(position: Int): Long {
        return mChipList[position].hashCode().toLong()
    }

    private fun getChipAt(position: Int): Chip {
        return mChipList[position]
    }

    /**
     * The listeners keep the position from bind time. That position stays current because
     * removeChip calls notifyDataSetChanged, which rebinds the rows with fresh positions.
     */
    private fun bindChipActions(chipView: ChipView, position: Int) {

        chipView.setOnDeleteClicked(object : View.OnClickListener {
            override fun onClick(v: View?) {
                removeChip(position)
            }
        })
        if (mChipsInput.isChipDetailEnabled()) {
            chipView.setOnChipClicked(ChipClickListener(this, position))
        }
    }

    /**
     * The chip is read before it is removed so mChipsInput learns which chip it was and where it
     * sat. An out-of-range position throws IndexOutOfBoundsException before anything changes.
     */
    fun removeChip(position: Int) {
        val chip = mChipList[position]
        mChipList.removeAt(position)
        mChipsInput.onChipRemoved(chip, position)
        notifyDataSetChanged()
    }

    /**
     * Adds the detail view to the root view in a fixed 300 by 100 dp box, anchored at the chip's
     * window coordinates. If x is at or below 0, the box is pinned to the left edge. If the box
     * would run more than 13 dp past the screen's right edge, it is pinned to the right edge.
     * Otherwise it shifts 13 dp left of the chip. In every case it sits 13 dp above the chip. For
     * example, if dp(300) is 900 px, dp(13) is 39 px and the screen is 1080 px wide, x=300 gives
     * 1200 > 1119, so leftMargin is 180; x=100 gives leftMargin 61.
     */
    private fun showDetailedChip(detailedChipView: DetailedChipView, location: IntArray){
        val rootView = mRecycler.rootView as ViewGroup
        val screenWidth = DensityUtil.screenWidth(mContext);
        val params = RelativeLayout.LayoutParams(DensityUtil.dp(300), DensityUtil.dp(100))
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        if (location[0] <= 0){
            params.leftMargin = 0
            params.topMargin = location[1] - DensityUtil.dp(13)
            detailedChipView.alignLeft()
        }else if (location[0] + DensityUtil.dp(300) > screenWidth + DensityUtil.dp(13)){
            params.leftMargin = screenWidth - DensityUtil.dp(300)
            params.topMargin = location[1] - DensityUtil.dp(13)
            detailedChipView.alignRight()
        }else{
            params.leftMargin = location[0] - DensityUtil.dp(13)
            params.topMargin = location[1] - DensityUtil.dp(13)
        }
        rootView.addView(detailedChipView, params)
        detailedChipView.show()

    }

    class ChipViewHolder constructor(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val chipView: ChipView = view as ChipView
    }

    class ChipClickListener constructor(val adapter: ChipsAdapter, val position : Int) : View.OnClickListener{
        override fun onClick(view: View?) {
            val location = IntArray(2)
            // Fills [x, y] with the chip's top-left corner in window coordinates, which
            // showDetailedChip uses as its anchor.
            view!!.getLocationInWindow(location)


            val detailedChip = adapter.mChipsInput.getDetailedChipView(adapter.getChipAt(position));
            adapter.showDetailedChip(detailedChip, location)
            // The delete listener carries this listener's position, so deleting from the popup
            // removes the same row and then hides the popup.
            detailedChip.setOnDeleteClicked(DetailedDeleteListener(this, detailedChip))
        }

    }

    class DetailedDeleteListener constructor(val chipClickListener: ChipClickListener, val detailedChip: DetailedChipView) : View.OnClickListener{
        override fun onClick(view: View?) {
            chipClickListener.adapter.removeChip(chipClickListener.position)
            detailedChip.hide()
        }

    }
}

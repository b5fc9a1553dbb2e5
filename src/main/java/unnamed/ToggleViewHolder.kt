/*
 * List row holder that fires its toggle callback once each time an item's loading flag is set.
 */
package unnamed

import android.view.View

class ToggleViewHolder(itemView: View, @JvmField val callback: ToggleCallback?) : BaseViewHolder(itemView) {

    override fun bind(item: ContactHistoryStateObject?) {
        // A null item counts as not loading. Resetting the flag keeps a later rebind from firing
        // the callback again.
        if (item?.isLoading ?: false) {
            callback?.onToggled()
            item?.isLoading = false
        }
    }

    interface ToggleCallback {
        fun onToggled()
    }
}

package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base list holder whose subclasses bind a possibly null contact history state.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(state: ContactHistoryStateObject?)
}

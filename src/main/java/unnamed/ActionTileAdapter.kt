package unnamed

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid of action tiles: icon above title. A disabled tile is dimmed and ignores clicks.
 */
class ActionTileAdapter(private val context: Context?, private var items: ArrayList<TileItem>) : RecyclerView.Adapter<ActionTileAdapter.TileHolder>() {

    interface Listener {
        fun onTileClick(tileViewItem: TileItem)

        fun onTileLongClick(tileViewItem: TileItem)
    }

    private var listener: Listener? = null

    fun setOnTileClickListener(listener: Listener) {
        this.listener = listener
    }

    fun replaceItems(newItems: ArrayList<TileItem>) {
        items = newItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder {
        val tile = LinearLayout(parent.context)
        tile.orientation = LinearLayout.VERTICAL
        tile.gravity = Gravity.CENTER_HORIZONTAL
        tile.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return TileHolder(tile)
    }

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconResId)
        holder.title.text = item.title
        holder.itemView.alpha = if (item.isEnabled) 1f else 0.4f
        holder.itemView.setOnClickListener {
            if (item.isClickable && item.isEnabled) listener?.onTileClick(item)
        }
        holder.itemView.setOnLongClickListener {
            listener?.onTileLongClick(item)
            listener != null
        }
    }

    override fun getItemCount(): Int = items.size

    class TileHolder(tile: LinearLayout) : RecyclerView.ViewHolder(tile) {
        val icon = ImageView(tile.context)
        val title = TextView(tile.context)

        init {
            title.gravity = Gravity.CENTER
            tile.addView(icon)
            tile.addView(title)
        }
    }
}

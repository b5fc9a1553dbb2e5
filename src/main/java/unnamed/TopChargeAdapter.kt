package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.sina.R

/**
 * The top-charge contacts strip. The list is the caller's own instance, refilled in place before
 * notifyDataSetChanged. The selected row is drawn fully opaque, the others dimmed.
 */
class TopChargeAdapter(
    private val context: Context,
    private val items: MutableList<TopChargeItem>,
    private val listener: FastChargeItemListener
) : RecyclerView.Adapter<TopChargeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.fast_charge_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.displayName
        holder.number.text = item.phoneNumber
        holder.detail.text = item.description
        if (item.photoUri != null) holder.image.setImageURI(item.photoUri) else holder.image.setImageDrawable(null)
        holder.itemView.alpha = if (item.isSelected) 1f else 0.6f
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (items[pos].type == 4) listener.onExtraItemClick(pos) else listener.onItemClick(pos)
        }
        // Only history rows (types 1 and 2) can be removed.
        holder.itemView.setOnLongClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION && (items[pos].type == 1 || items[pos].type == 2)) {
                listener.onDeleteRequest(pos)
                true
            } else false
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imv_contact_image)
        val name: TextView = view.findViewById(R.id.tv_name)
        val number: TextView = view.findViewById(R.id.tv_sim_number)
        val detail: TextView = view.findViewById(R.id.tv_charge_detail)
    }
}

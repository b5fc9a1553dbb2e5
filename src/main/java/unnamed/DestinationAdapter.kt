package unnamed

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.sina.R
import com.squareup.picasso.Picasso

/**
 * The row of people suggested as destinations: each shows the person's picture and name, the
 * selected one marked; a tap passes its position to the listener.
 */
class DestinationAdapter(
    context: Context?,
    private var destinations: ArrayList<PeopleItem>,
    private val listener: CategoryListener
) : RecyclerView.Adapter<DestinationAdapter.DestinationViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var highlightPrefix: String? = null
    private var highlightSuffix: String? = null

    class DestinationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view.findViewById(R.id.transfer_destination_view_holder_layout)
        val image: ImageView = view.findViewById(R.id.fragmentTransferMoneyDestinationCircularImageView)
        val name: TextView = view.findViewById(R.id.fragmentTransferMoneyDestinationCircularName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestinationViewHolder =
        DestinationViewHolder(inflater.inflate(R.layout.transfer_destination_view_holder, parent, false))

    override fun onBindViewHolder(holder: DestinationViewHolder, position: Int) {
        val item = destinations[position]
        val name = item.people.name
        holder.name.text = if (TextUtils.isEmpty(highlightSuffix)) name
        else Highlighter.highlight(inflater.context, name, highlightPrefix, highlightSuffix)
        val image = item.people.image
        if (!TextUtils.isEmpty(image)) Picasso.with(inflater.context).load(image).into(holder.image)
        else {
            Picasso.with(inflater.context).cancelRequest(holder.image)
            holder.image.setImageDrawable(null)
        }
        holder.root.setBackgroundResource(if (item.selected) R.drawable.selected_bg else 0)
        holder.itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = destinations.size

    /** Refills the list in place; the caller refreshes the view. */
    fun replaceDestinations(destinations: ArrayList<PeopleItem>) {
        this.destinations.clear()
        this.destinations.addAll(destinations)
    }

    fun setHighlight(prefix: String?, suffix: String?) {
        highlightPrefix = prefix
        highlightSuffix = suffix
    }
}

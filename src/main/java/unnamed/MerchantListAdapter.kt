package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Merchant rows (name, address, and the phone, whose tap is a call) and a "load more" footer
 * that asks for the next page when bound.
 */
abstract class MerchantListAdapter(private val context: Context) : RecyclerView.Adapter<MerchantListAdapter.RowHolder>() {

    private var items: List<MerchantListItem> = ArrayList()

    abstract fun onLoadMore()

    abstract fun onCallClick(phone: String?)

    fun setItems(items: List<MerchantListItem>) {
        this.items = items
    }

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return RowHolder(row)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        if (item.type == MerchantListItem.TYPE_LOAD_MORE) {
            // The footer asks for the next page when it comes into view.
            holder.name.text = ""
            holder.address.text = ""
            holder.phone.text = ""
            holder.phone.setOnClickListener(null)
            onLoadMore()
            return
        }
        val merchant = item.merchant
        holder.name.text = merchant?.name
        holder.address.text = merchant?.address
        holder.phone.text = merchant?.phone
        holder.phone.setOnClickListener { onCallClick(merchant?.phone) }
    }

    class RowHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val name = TextView(row.context)
        val address = TextView(row.context)
        val phone = TextView(row.context)

        init {
            row.addView(name)
            row.addView(address)
            row.addView(phone)
        }
    }
}

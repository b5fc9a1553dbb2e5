/*
 * Supplies KalaStatementItem rows to a RecyclerView: each new row inflates
 * statement_kalacard_holder into a TransactionViewHolder, and binding passes the item and its
 * position to that holder. setItems replaces the whole list and redraws every row.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lannedor.mbank.sina.R

import java.util.ArrayList

class CardAdapter(
    private val context: Context,
    var listener: TransactionListener
) : RecyclerView.Adapter<TransactionViewHolder>(), TransactionListener {

    private var items: List<KalaStatementItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.statement_kalacard_holder, parent, false)

        // The holder receives the listener's current value, so reassigning listener later reaches
        // only holders created afterwards.
        return TransactionViewHolder(context, view, listener)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val msg = items[position]
        holder.bind(msg, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }



    fun setItems(beanClients: List<KalaStatementItem>) {
        this.items = beanClients
        notifyDataSetChanged()
    }
}

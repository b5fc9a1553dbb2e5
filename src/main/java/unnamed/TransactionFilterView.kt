package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.common.TransactionTypeManager
import com.lannedor.mbank.sina.R

/**
 * The type and category panels of the transaction search filter: a check box a transaction type
 * (selections kept in TransactionTypeState.typeMap) and a check box a category (kept by
 * TransactionFilterAdapter). Each change tells the listener.
 */
class TransactionFilterView(
    context: Context?,
    private val transactionRecyclerView: RecyclerView,
    private val categoryRecyclerView: RecyclerView
) {
    private var listener: FilterChangeListener? = null
    private val typeAdapter = TypeAdapter()
    private lateinit var categoryAdapter: TransactionFilterAdapter

    val transactionSelections: LinkedHashMap<Int, Boolean>?
        get() = TransactionTypeState.typeMap

    val categorySelections: LinkedHashMap<String, Boolean>?
        get() = TransactionFilterAdapter.selections

    init {
        if (TransactionTypeState.typeMap == null) {
            TransactionTypeState.typeMap = LinkedHashMap(TransactionTypeManager.getInstance().transactionTypeHashMap.keys.associateWith { false })
        }
        categoryAdapter = TransactionFilterAdapter(context!!, this, object : TransactionFilterAdapter.SelectionListener {
            override fun onSelectionChanged(position: Int, selected: Boolean) {
                categoryAdapter.onItemToggled(position, selected)
            }
        })
        transactionRecyclerView.layoutManager = LinearLayoutManager(context)
        transactionRecyclerView.adapter = typeAdapter
        categoryRecyclerView.layoutManager = LinearLayoutManager(context)
        categoryRecyclerView.adapter = categoryAdapter
    }

    fun setOnFilterChangedListener(listener: FilterChangeListener) {
        this.listener = listener
    }

    fun onFilterChanged() {
        listener?.onFilterChanged()
    }

    /**
     * Shows both panels again with the current selections.
     */
    fun refreshFilter() {
        transactionRecyclerView.visibility = View.VISIBLE
        categoryRecyclerView.visibility = View.VISIBLE
        typeAdapter.notifyDataSetChanged()
        categoryAdapter.notifyDataSetChanged()
    }

    fun hide() {
        transactionRecyclerView.visibility = View.GONE
        categoryRecyclerView.visibility = View.GONE
    }

    private inner class TypeAdapter : RecyclerView.Adapter<TypeAdapter.TypeViewHolder>() {

        private val types = ArrayList(TransactionTypeManager.getInstance().transactionTypeHashMap.keys)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
            return TypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.filter_view_holder, parent, false))
        }

        override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
            val type = types[position]
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.text = TransactionTypeManager.getInstance().getTransactionName(type)
            holder.checkBox.isChecked = TransactionTypeState.typeMap?.get(type) == true
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                TransactionTypeState.typeMap?.put(type, isChecked)
                onFilterChanged()
            }
        }

        override fun getItemCount(): Int = types.size

        inner class TypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val checkBox: CheckBox = view.findViewById(R.id.transaction_check_box)
        }
    }
}

package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.lannedor.mbank.common.TransactionTypeManager
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.lannedor.mbank.util.transaction.TransactionUtil

/**
 * Suggestions of the transaction search field for the typed text: the text itself, then the
 * categories, transaction types and tags whose names contain it.
 */
class SearchSuggestionAdapter(context: Context) : BaseAdapter(), Filterable {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var items: List<SearchSelection> = emptyList()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): SearchSelection = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (convertView ?: inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false)) as TextView
        view.text = getDisplayText(items[position])
        return view
    }

    /**
     * A transaction type shows its name (the selection's name is the type id); the others show
     * their names.
     */
    fun getDisplayText(selection: SearchSelection): String {
        return if (selection.type == SearchSelection.Type.Transaction)
            TransactionTypeManager.getInstance().getTransactionName(selection.name.toInt())
        else selection.name
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString()?.trim() ?: ""
            val suggestions = ArrayList<SearchSelection>()
            if (text.isNotEmpty()) {
                suggestions.add(selection(SearchSelection.Type.Text, text))
                val categories = ArrayList<Category>()
                PreferenceStore.getCatDList(null, null)?.let { categories.addAll(it) }
                PreferenceStore.getCatWList(null, null)?.let { categories.addAll(it) }
                categories.filter { it.title?.contains(text, true) == true }.distinctBy { it.title }.forEach {
                    suggestions.add(selection(SearchSelection.Type.Category, it.title!!).apply {
                        extraId = R.drawable.category_default
                        extraText = TransactionUtil.getCategoryImageUrl(it)
                    })
                }
                TransactionTypeManager.getInstance().transactionTypeHashMap.forEach { (id, name) ->
                    if (name.contains(text, true)) {
                        suggestions.add(selection(SearchSelection.Type.Transaction, id.toString()))
                    }
                }
                TransactionTagRepository.instance.searchTags(text).forEach {
                    suggestions.add(selection(SearchSelection.Type.Tag, it))
                }
            }
            return FilterResults().apply {
                values = suggestions
                count = suggestions.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            items = (results?.values as? List<SearchSelection>) ?: emptyList()
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence {
            return (resultValue as? SearchSelection)?.let { getDisplayText(it) } ?: ""
        }
    }

    private fun selection(type: SearchSelection.Type, name: String): SearchSelection {
        return SearchSelection().apply {
            this.type = type
            this.name = name
        }
    }
}

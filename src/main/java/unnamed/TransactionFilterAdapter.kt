/*
 * Lists transaction categories as checkbox rows and keeps their checked state in a title-keyed map
 * held in the companion object. Categories come from PreferenceStore once, during the first
 * adapter's init, and every row position indexes the shared key order. Checkbox changes go to the
 * SelectionListener, while onItemToggled and deselectAll change the stored selections.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R

class TransactionFilterAdapter(private val context: Context, private val transactionFilterView: TransactionFilterView, private val listener: SelectionListener) : RecyclerView.Adapter<TransactionFilterAdapter.CheckBoxViewHolder>() {

    private var isLocked: Boolean = false

    interface SelectionListener {
        fun onSelectionChanged(position: Int, selected: Boolean)
    }

    init {
        initialize()
    }

    // categories and selections are built once and shared by all adapter instances
    fun populateCategories() {
        if (selections == null) {
            selections = LinkedHashMap()

            var categoryList = PreferenceStore.getCatDList(null, null)
            val extraCategoryList = PreferenceStore.getCatWList(null, null)
            // With both lists present, getCatWList entries follow getCatDList ones; otherwise the
            // non-null one is used, and if both are null nothing is added.
            if (categoryList != null && extraCategoryList != null) {
                categoryList?.addAll(extraCategoryList)
            } else if (categoryList == null) {
                categoryList = extraCategoryList
            }

            // When a list exists, a Category with the no-category title and a null first argument
            // becomes the last row.
            categoryList?.add(Category(null, MBankApplication.appContext.getString(R.string.without_category_title)))
            // Null titles become an empty key and duplicate titles keep the last category.
            // Example: D [A, B] plus W [C] gives keys A, B, C, no-category title, all unselected.
            categories = if (categoryList != null) LinkedHashMap(categoryList!!.associateBy({ it.title.orEmpty() }, { it })) else LinkedHashMap()
            selections!!.putAll(categories!!.keys.associateBy({ it }, { false }))
        }
    }

    fun initialize() {
        populateCategories()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckBoxViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.filter_view_holder, parent, false)
        return CheckBoxViewHolder(view)
    }

    override fun onBindViewHolder(holder: CheckBoxViewHolder, position: Int) {
        if (categories != null && !categories!!.isEmpty()) {
            if (selections != null && !selections!!.isEmpty()) {
                val categoryName = categories!!.keys.toList()[position]
                holder.checkBox.text = categoryName
                val checkBox = holder.checkBox
                val selected = selections!![categoryName]!!
                // Removing the listener first stops setting isChecked on a recycled holder from
                // reporting a change.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.isChecked = selected
                // adapterPosition is read at click time, so the reported position follows later
                // moves of the row.
                checkBox.setOnCheckedChangeListener { _, isChecked -> listener.onSelectionChanged(holder.adapterPosition, isChecked) }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (categories == null || categories!!.isEmpty() || selections == null) 0 else selections!!.size
    }

    fun onItemToggled(position: Int, checked: Boolean) {
        if (!isLocked) {
            setSelection(position, checked)
            transactionFilterView.onFilterChanged()
        }
    }

    /**
     * Position resolves through category key order; no notify call follows, so rows are not
     * rebound.
     */
    fun setSelection(position: Int, checked: Boolean) {
        val positionSet = categories?.keys?.toList()
        if (positionSet != null && selections != null) {
            val key = positionSet[position]
            selections?.put(key, checked)
        }
    }

    fun deselectAll() {
        if (selections != null) {
            for (k in selections!!.keys) selections!![k] = false
            // Rebinding all rows makes every checkbox show the cleared state.
            notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the title's hashCode, or 0 while categories is null.
        return categories?.let { it.keys.toList()[position].hashCode().toLong() } ?: 0
    }

    class CheckBoxViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val checkBox: CheckBox = itemView.findViewById(R.id.transaction_check_box)
    }

    companion object {
        /**
         * Setters are private, but the maps themselves stay mutable LinkedHashMaps.
         */
        var categories: LinkedHashMap<String, Category>? = null
            private set

        @JvmStatic
        var selections: LinkedHashMap<String, Boolean>? = null
            private set
    }
}

package unnamed

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.databaseModel.AccountCard

/**
 * The account panel of the transaction filters: a card tile an account card (selections kept by
 * AccountFilterAdapter). Each change tells the listener.
 */
class AccountFilterView(context: Context?, private val recyclerView: RecyclerView) {
    private var listener: FilterChangeListener? = null
    private lateinit var adapter: AccountFilterAdapter

    val selectedAccounts: LinkedHashMap<AccountCard, Boolean>?
        get() = AccountFilterAdapter.getCardSelection()

    init {
        adapter = AccountFilterAdapter(context!!, this, object : AccountCardListener {
            override fun onAccountCardChanged(accountCard: AccountCard, isShowBalance: Boolean) {
                adapter.setCardSelected(accountCard, isShowBalance)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    fun setOnFilterChangedListener(listener: FilterChangeListener) {
        this.listener = listener
    }

    /**
     * Redraws the tiles with the current selections and tells the listener.
     */
    fun refresh() {
        adapter.notifyDataSetChanged()
        listener?.onFilterChanged()
    }

    /**
     * Shows the panel again with the current selections.
     */
    fun refreshAccounts() {
        recyclerView.visibility = View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    fun hide() {
        recyclerView.visibility = View.GONE
    }
}

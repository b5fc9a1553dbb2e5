/*
 * Shows the user's account cards as a selectable filter list in a RecyclerView, keeping the
 * selection in companion-object maps that every adapter instance shares. The first adapter built
 * fills both maps from AccountManager with every card unselected, and later instances reuse them,
 * so selections outlive the adapter. Rows are bound from selectedCards in insertion order, and
 * setCardSelected writes the choice there and then asks the AccountFilterView to refresh.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.sina.R

class AccountFilterAdapter(private val context: Context, private val accountFilterView: AccountFilterView, private val listener: AccountCardListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        var allCards: LinkedHashMap<AccountCard, Boolean> = LinkedHashMap()
        var selectedCards: LinkedHashMap<AccountCard, Boolean>? = null

        @JvmStatic
        fun getCardSelection(): LinkedHashMap<AccountCard, Boolean>? {
            return selectedCards
        }
    }

    init {
        loadCards()
    }

    fun deselectAll() {
        selectedCards?.apply {
            keys.forEach {
                selectedCards!![it] = false
            }
            notifyDataSetChanged()
        }
    }

    fun loadCards() {
        // Runs only while selectedCards is null; once the maps are filled, later calls and later
        // instances keep the existing maps and selections.
        if (selectedCards == null) {
            AccountManager.getInstance().reload(true, true, true)
            allCards = LinkedHashMap()
            selectedCards = LinkedHashMap()
            val accountCards = AccountManager.getInstance().accountCards
            // Walks the list backwards, so cards [A, B, C] are stored as C, B, A, and that
            // reversed order becomes the row order.
            for (i in accountCards.size downTo 1) {
                val accountCard = accountCards[i - 1]
                allCards[accountCard] = false
            }
            selectedCards!!.putAll(allCards)
        }
    }

    fun setCardSelected(accountCard: AccountCard, selected: Boolean) {
        updateCardSelection(accountCard, selected)
        accountFilterView.refresh()
    }

    fun updateCardSelection(accountCard: AccountCard, selected: Boolean) {
        val keys = selectedCards?.keys?.toList()
        if (keys != null) {
            selectedCards?.apply { put(accountCard, selected) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterCardViewHolder) {
            // Each bind copies the map to a list and indexes it by position, while getItemCount
            // counts allCards, so both maps must hold the same keys.
            val accountCard = selectedCards!!.toList()[position].first
            val isSelected = selectedCards!!.toList()[position].second
            holder.bind(accountCard, isSelected, listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.filter_deposit_card, parent, false)
        return FilterCardViewHolder(v)
    }

    override fun getItemCount(): Int {
        return allCards.size
    }
}

package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.fragment.chart.FilterDepositCardView

/**
 * A row of the account filter: the card tile (filter_deposit_card) is the whole row.
 */
class FilterCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val cardView: FilterDepositCardView = view as FilterDepositCardView

    fun bind(accountCard: AccountCard, isSelected: Boolean, listener: AccountCardListener) {
        cardView.setData(accountCard, listener, isSelected)
    }
}

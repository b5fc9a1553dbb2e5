package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.enums.EventType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.view_holder.ChequeEventViewHolder
import com.lannedor.mbank.view.view_holder.CustomRecycleViewHolder
import com.lannedor.mbank.view.view_holder.DateSeparatorViewHolder
import com.lannedor.mbank.view.view_holder.EventViewHolder
import com.lannedor.mbank.view.view_holder.LoanViewHolder

/**
 * The calendar page's event list: the rows of CalenderRecyclerAdapter (the view type of a row is
 * the ordinal of its EventType), drawn by the same event view holders, each wrapped in an
 * androidx holder for the page's list.
 */
class EventAdapter(
    private val context: Context,
    private val listener: EventHolderListener,
    var events: ArrayList<Event>
) : RecyclerView.Adapter<EventAdapter.RowHolder>() {

    private val inflater = LayoutInflater.from(context)

    class RowHolder(val row: CustomRecycleViewHolder) : RecyclerView.ViewHolder(row.itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = when (EventType.values()[viewType]) {
            EventType.PAYMENT -> EventViewHolder(context, inflater.inflate(R.layout.event_holder, parent, false), listener)
            EventType.INSTALLMENT -> LoanViewHolder(context, inflater.inflate(R.layout.loan_holder, parent, false), listener)
            EventType.CHEQUE -> ChequeEventViewHolder(context, inflater.inflate(R.layout.cheque_holder, parent, false), listener, false)
            EventType.WEEK_SEPARATOR, EventType.MONTH_SEPARATOR ->
                DateSeparatorViewHolder(context, inflater.inflate(R.layout.date_separator_view, parent, false))
        }
        return RowHolder(row)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.row.bind(events[position], position)
    }

    override fun getItemViewType(position: Int): Int = events[position].eventType.ordinal

    override fun getItemCount(): Int = events.size

    /**
     * The month and year of the row's day, as the calendar view titles its month.
     */
    fun getDateTitle(position: Int): String {
        val day = events[position].executeDay
        return day.monthName + " " + day.year
    }
}

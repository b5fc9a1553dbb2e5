package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.common.TransactionTypeManager
import com.lannedor.mbank.enums.HistoryType
import com.lannedor.mbank.enums.TimeShowType
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.StringUtil
import com.lannedor.mbank.util.TimeUtil
import com.lannedor.mbank.view.CustomTextView
import com.sahandrc.calendar.PersianCalendar

/**
 * Transaction list of the history and search screens: transaction rows, with day and month header
 * rows between them (see TransactionSearch.RowBuilder). A tap on a transaction row reports its
 * position and the transaction id.
 */
class TransactionSearchAdapter(
    private val context: Context,
    private var items: ArrayList<SearchItem>,
    private val listener: ItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setItems(items: List<SearchItem>?) {
        this.items = if (items == null) ArrayList() else ArrayList(items)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            HistoryType.MONTH_ROW, HistoryType.FIRST_MONTH_ROW -> MONTH_ROW
            HistoryType.DAY_ROW, HistoryType.DAY_ROW_HOLIDAY,
            HistoryType.FIRST_DAY_OF_MONTH, HistoryType.FIRST_DAY_OF_MONTH_HOLIDAY -> DAY_ROW
            else -> TRANSACTION_ROW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MONTH_ROW -> MonthViewHolder(inflater.inflate(R.layout.date_separator_view, parent, false))
            DAY_ROW -> DayViewHolder(inflater.inflate(R.layout.day_separator_view, parent, false))
            else -> RowViewHolder(inflater.inflate(R.layout.transaction_history_holder, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is MonthViewHolder -> {
                val day = PersianCalendar()
                day.timeInMillis = item.date
                holder.dateTextView.text = day.persianMonthName + " " + day.persianYear
            }
            is DayViewHolder -> {
                holder.dateTextView.text = TimeUtil.getFormattedTime(item.date, TimeShowType.LONG_DATE)
                val holiday = item.type == HistoryType.DAY_ROW_HOLIDAY || item.type == HistoryType.FIRST_DAY_OF_MONTH_HOLIDAY
                holder.dateTextView.setTextColor(ContextCompat.getColor(context, if (holiday) R.color.red else R.color.gray_dark))
            }
            is RowViewHolder -> bindRow(holder, item)
        }
    }

    private fun bindRow(holder: RowViewHolder, item: SearchItem) {
        val history = item.history ?: return
        holder.titleTextView.text = if (history.title.isNullOrEmpty())
            TransactionTypeManager.getInstance().getTransactionName(history.typeId) else history.title
        holder.amountTextView.text = StringUtil.getFormatAmount(history.amount, true)
        holder.dateTextView.text = TimeUtil.getFormattedTime(history.date, TimeShowType.SHORT_DATE_TIME)
        // Pending rows are gray; otherwise income is green and costs are red.
        holder.amountTextView.setTextColor(ContextCompat.getColor(context, when {
            TransactionStatus.PENDING == history.status -> R.color.gray_dark
            history.amount > 0 -> R.color.green_dark
            else -> R.color.red
        }))
        if (history.note.isNullOrEmpty()) {
            holder.noteContainer.visibility = View.GONE
        } else {
            holder.noteContainer.visibility = View.VISIBLE
            holder.noteTextView.text = history.note
        }
        holder.rootView.setOnClickListener {
            listener?.onItemClick(holder.adapterPosition, history.id)
        }
    }

    class RowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view.findViewById(R.id.transaction_holder_root_view)
        val noteContainer: View = view.findViewById(R.id.transaction_note_container)
        val titleTextView: CustomTextView = view.findViewById(R.id.transaction_type_text_view)
        val amountTextView: CustomTextView = view.findViewById(R.id.transaction_amount_text_view)
        val dateTextView: CustomTextView = view.findViewById(R.id.transaction_date_text_view)
        val noteTextView: CustomTextView = view.findViewById(R.id.transaction_note_text_view)
    }

    class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateTextView: CustomTextView = view.findViewById(R.id.day_date_text_view)
    }

    class MonthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateTextView: CustomTextView = view.findViewById(R.id.date_text_view)
    }

    companion object {
        private const val TRANSACTION_ROW = 0
        private const val DAY_ROW = 1
        private const val MONTH_ROW = 2
    }
}

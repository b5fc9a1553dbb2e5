package unnamed

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The rows of a person's history: withdrawals on the right, deposits on the left, and at the end of
 * a full page a MORE_HISTORY_ITEMS row. Binding that row emits the person and the page set by
 * loadMore on the stream loadMore returns. A tapped transaction goes to the listener by its id.
 */
class ContactHistoryAdapter(private val context: Context, private val listener: ContactSelectListener) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private var items: List<ContactHistoryStateObject> = emptyList()
    private val loadMoreSubject = PublishSubject.create<Pair<Long, Int>>()
    private var peopleId: Long? = null
    private var page: Int? = null

    fun setItems(items: List<ContactHistoryStateObject>?) {
        this.items = items ?: emptyList()
    }

    fun loadMore(peopleId: Long?, page: Int?): Observable<Pair<Long, Int>> {
        this.peopleId = peopleId
        this.page = page
        return loadMoreSubject
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (items[position].type) {
        "MORE_HISTORY_ITEMS" -> 0
        "TRANSACTION_CONTAINER_RIGHT" -> 1
        else -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = TextView(context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (viewType == 0) {
            return ToggleViewHolder(view, object : ToggleViewHolder.ToggleCallback {
                override fun onToggled() {
                    val id = peopleId
                    val next = page
                    if (id != null && next != null) loadMoreSubject.onNext(Pair(id, next))
                }
            })
        }
        view.gravity = if (viewType == 1) Gravity.END else Gravity.START
        return TransactionRow(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(items[position])
    }

    private inner class TransactionRow(private val textView: TextView) : BaseViewHolder(textView) {
        override fun bind(state: ContactHistoryStateObject?) {
            val transaction = state?.transaction ?: return
            textView.text = transaction.getTransactionDescription() + "\n" + MoneyFormatter.formatMoney(transaction.getAmount(), true)
            textView.setOnClickListener { transaction.id?.let { listener.onContactSelected(it) } }
        }
    }
}

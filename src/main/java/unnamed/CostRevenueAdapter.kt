/*
 * Shows one RecyclerView row per pie-chart slice, with its label, its share of the total as a
 * percent, its amount, a count and the slice's color. setDataSet copies the entries, sums their
 * values into total and keeps the PieDataSet whose colors are read by position, so it has to run
 * before any row is bound. The row labelled with the "other" string is underlined and reports
 * onOtherClick. Every other row loads an image from the SearchSelection in its entry's data and
 * passes that selection to onItemClick.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt

class CostRevenueAdapter(
    private val context: Context,
    private var items: ArrayList<PieEntry>,
    private val listener: Listener?
) : RecyclerView.Adapter<CostRevenueViewHolder>() {

    /**
     * Set only by setDataSet; binding a row before that throws
     * UninitializedPropertyAccessException when colors is read.
     */
    private lateinit var dataSet: PieDataSet
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The sum of all entry values, each cut to a whole Long, and the divisor for every row's
     * percent.
     */
    private var total: Long = 0
    private val highlightColor: Int = ContextCompat.getColor(context, R.color.gray_dark)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CostRevenueViewHolder {
        return CostRevenueViewHolder(
            inflater.inflate(R.layout.adapter_pie_chart_cost_revenue, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: CostRevenueViewHolder,
        position: Int
    ) {
        val color = dataSet.colors[position]
        val pieEntry = items[position]
        val sb = StringBuilder(pieEntry.label + " ")
        // Keeps one decimal and puts the sign first: a value of 250 with a total of 1000 gives
        // 250000 / 1000 = 250, rounded 250, then / 10 = 25.0, so "%25.0".
        val percent = "%" + (pieEntry.value * 1000 / total).toFloat().roundToInt() / 10f
        sb.append(percent)
        val ss = SpannableStringBuilder(sb)
        // Colors only the trailing percent part, which starts at the builder length minus the
        // percent text length.
        ss.setSpan(ForegroundColorSpan(highlightColor), sb.length - percent.length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.nameView.text = ss
        // The "other" row is recognised only by its label matching the app's localized string.
        if (MBankApplication.appContext.getString(R.string.other) == pieEntry.label) {
            val count = pieEntry.x.toLong()
            holder.countView.text = count.toInt().toString()
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            // Holders are recycled, so both branches set the text color and the underline flag to
            // stop a reused row keeping the other style.
            holder.nameView.paintFlags = holder.nameView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            holder.imageView.setImageResource(R.drawable.category_default)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener?.onOtherClick()
                }
            })
        } else {
            // Named rows show x plus one, unlike the "other" row.
            val count = pieEntry.x.toLong() + 1
            holder.countView.text = count.toInt().toString()
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.text_title_gray_range))
            holder.nameView.paintFlags = holder.nameView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
            // The entry's data must be a SearchSelection, or this cast throws ClassCastException.
            val searchSelection = pieEntry.data as SearchSelection
            // Tries three loads in turn: the extraText image with extraId or the default icon as
            // placeholder, then extraId or the default icon alone, then only the default icon,
            // moving on when building a request throws.
            try {
                Picasso.with(context).load(searchSelection.extraText)
                    .placeholder(
                        searchSelection.extraId ?: R.drawable.category_default
                    ).into(holder.imageView)
            } catch (ex1: Exception) {
                try {
                    Picasso.with(context)
                        .load(
                            searchSelection.extraId ?: R.drawable.category_default
                        ).into(holder.imageView)
                } catch (ex2: Exception) {
                    Picasso.with(context).load(R.drawable.category_default).into(holder.imageView)
                }
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener?.onItemClick(searchSelection)
                }
            })
        }
        holder.amountView.text = MoneyFormatter.formatAmount(pieEntry.value.toLong())
        // colors is indexed directly, so the dataSet must hold at least one color for each entry.
        holder.countView.setBackgroundColor(color)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setDataSet(dataSet: PieDataSet) {
        // The values list is cast to ArrayList and copied into the adapter's own list before the
        // dataSet is stored.
        setItems(dataSet.values as ArrayList<PieEntry>)
        this.dataSet = dataSet
    }

    /**
     * No change notification is sent here, so the caller has to refresh the list.
     */
    fun setItems(items: java.util.ArrayList<PieEntry>) {
        this.items.clear()
        this.items.addAll(items)
        total = 0
        // Each value is cut before it is added, so 10.7 and 5.9 give a total of 15.
        for (entry in items) {
            total += entry.value.toLong()
        }
    }

    interface Listener {
        fun onItemClick(searchSelection: SearchSelection)
        fun onOtherClick()
    }

}

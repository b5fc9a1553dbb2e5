package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.sina.R

/**
 * A row of the cost/revenue list under the pie chart: the category image, its name with the
 * percent, the count badge and the amount.
 */
class CostRevenueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.image_view)
    val nameView: TextView = view.findViewById(R.id.name_text_view)
    val countView: TextView = view.findViewById(R.id.count_text_view)
    val amountView: TextView = view.findViewById(R.id.amount_text_view)
}

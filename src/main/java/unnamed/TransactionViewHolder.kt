/*
 * Binds a KalaStatementItem into three text views showing the formatted amount, the reference
 * number and a short date-time. bindViews assigns these lateinit views, so it must run before
 * bind.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.lannedor.mbank.enums.TimeShowType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomTextView

class TransactionViewHolder(
    context: Context?,
    view: View?,
    var listener: TransactionListener
) : BaseNotificationHolder(context, view) {

    lateinit var amount: CustomTextView
    lateinit var refNum: CustomTextView
    lateinit var date: CustomTextView

    override fun bind(item: Any?, position: Int) {
        // Any other item type returns early and leaves the views as they were.
        if (item !is KalaStatementItem)
            return

        // The !! operators throw if amount, refNum or date is null.
        amount.text = MoneyFormatter.format(item.amount!!, false)
        refNum.text = item.refNum!!
        // date is converted to a Long before DateUtils formats it.
        date.text = DateUtils.formatTime(item.date!!.toLong(), TimeShowType.SHORT_DATE_TIME)

        // Every amount is drawn in red, whatever its value.
        amount.setTextColor(ContextCompat.getColor(context, R.color.red))
    }

    override fun bindViews(view: View?) {
        view!!.findViewById<View>(R.id.statement_holder_card_view)
        amount = view.findViewById(R.id.transaction_amount_text_view)
        refNum = view.findViewById(R.id.transaction_referenceNumber_num_tv)
        date = view.findViewById(R.id.transaction_date_text_view)
    }
}

/*
 * Feeds a fixed list of reason strings to a list view; each row shows one string, and a row's id
 * is simply its position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lannedor.mbank.sina.R

class TransferReasonAdapter(context: Context, private val reasons: List<String>) : BaseAdapter() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItem(position: Int): String {
        return reasons[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return reasons.size
    }

    /**
     * Reuses convertView when given; otherwise inflates the row layout with no parent. The layout
     * must contain a TextView with id android.R.id.text1, or setting the text throws.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_transfer_reason, null, false)
        }
        val textView = convertView!!.findViewById<TextView>(android.R.id.text1)
        textView.text = reasons[position]
        return convertView
    }
}

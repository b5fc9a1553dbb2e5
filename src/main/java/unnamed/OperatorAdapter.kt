/*
 * RecyclerView adapter for a single-selection list of phones. Each bound row reads its Phone from
 * the shared items list. Tapping the row marks only that position selected, redraws every row and
 * reports the position and number through SelectionCallback. Tapping the selector area reports
 * only the position. replaceItems refills the list in place but does not call notifyDataSetChanged
 * itself.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.sina.R

class OperatorAdapter(
    context: Context,
    private var items: MutableList<Phone>?,
    private val callBack: SelectionCallback
) : RecyclerView.Adapter<OperatorAdapter.PhoneViewHolder>() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    override fun getItemCount(): Int {
        // Throws if items was passed as null and replaceItems has not run yet.
        return items!!.size
    }

    fun getItem(index: Int): Phone? {
        // Returns null when no list exists, but an out-of-range index still throws.
        return items?.get(index)
    }

    override fun onBindViewHolder(holder: PhoneViewHolder, position: Int) {
        val phone: Phone = items!!.get(position)
        holder.root.setBackgroundResource(if (phone.isSelected) R.drawable.selected_bg else R.drawable.transparent_unselected_bg)
        holder.selectImage.visibility = if (phone.isSelected) View.VISIBLE else View.INVISIBLE
        holder.root.setOnClickListener {
            // Resets every other entry so at most one phone is selected; position is the value
            // captured when this row was bound.
            for (i in 0 until items!!.size) {
                items!!.get(i).isSelected = i == position
            }
            notifyDataSetChanged()
            callBack.onOperatorSelected(position, phone.number)
        }

        holder.layoutSelector.setOnClickListener(View.OnClickListener {
            callBack.onItemClick(position)
        })

        holder.number.text = phone.number
        // The operator code is first mapped to a name, and that name is what picks the icon.
        val operatorCode = ColorMapper.getOperatorName(phone.operatorCode)
        holder.operatorTypeName.text = OperatorUtil.getSimTypeName(phone.simType)
        holder.operatorImage.setImageResource(OperatorUtil.getOperatorIcon(operatorCode))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneViewHolder {
        val v = inflater.inflate(R.layout.phone_entity, parent, false)
        return PhoneViewHolder(v)
    }

    fun replaceItems(items: List<Phone>?) {
        // Keeps the adapter's own list rather than adopting the caller's, so later changes to the
        // argument are not seen. A null argument leaves the list empty but non-null.
        if (this.items != null) {
            this.items!!.clear()
        } else {
            this.items = ArrayList()
        }
        if (items != null) {
            this.items!!.addAll(items)
        }
    }

    inner class PhoneViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        var root: ViewGroup = rootView.findViewById(com.lannedor.map.R.id.root)
        var layoutSelector: ViewGroup = rootView.findViewById(R.id.layout_operator_selector)
        var operatorTypeName: TextView = rootView.findViewById(R.id.operator_type_name)
        var operatorImage: ImageView = rootView.findViewById(R.id.operator_image)
        var selectImage: ImageView = rootView.findViewById(R.id.select_image)
        var number: TextView = rootView.findViewById(R.id.number)

    }

    interface SelectionCallback {
        fun onItemClick(position: Int)
        fun onOperatorSelected(position: Int, number: String)
    }
}

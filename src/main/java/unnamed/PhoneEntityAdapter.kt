package unnamed

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannedor.mbank.sina.R

/**
 * The numbers of the chosen contact on the charge page (SimChargeInternetFragment), as
 * OperatorAdapter for the support RecyclerView: a row click selects that row only, its operator
 * area opens the operator choice.
 */
class PhoneEntityAdapter(
    context: Context,
    private var items: MutableList<Phone>?,
    private val listener: ItemListener
) : RecyclerView.Adapter<PhoneEntityAdapter.PhoneViewHolder>() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItemCount(): Int = items!!.size

    fun getItem(index: Int): Phone? = items?.get(index)

    override fun onBindViewHolder(holder: PhoneViewHolder, position: Int) {
        val phone: Phone = items!![position]
        holder.root.setBackgroundResource(if (phone.isSelected) R.drawable.selected_bg else R.drawable.transparent_unselected_bg)
        holder.selectImage.visibility = if (phone.isSelected) View.VISIBLE else View.INVISIBLE
        holder.root.setOnClickListener {
            for (i in 0 until items!!.size) {
                items!![i].isSelected = i == position
            }
            notifyDataSetChanged()
            listener.onItemClick(position, phone.number)
        }
        holder.layoutSelector.setOnClickListener { listener.onOperatorClick(position) }

        holder.number.text = phone.number
        val operator = ColorMapper.getOperatorName(phone.operatorCode)
        holder.operatorTypeName.text = OperatorUtil.getSimTypeName(phone.simType)
        holder.operatorImage.setImageResource(OperatorUtil.getOperatorIcon(operator))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneViewHolder =
        PhoneViewHolder(inflater.inflate(R.layout.phone_entity, parent, false))

    /** Replaces the rows in place (null empties them); the caller refreshes the view. */
    fun setItems(items: List<Phone>?) {
        if (this.items != null) this.items!!.clear() else this.items = ArrayList()
        if (items != null) this.items!!.addAll(items)
    }

    inner class PhoneViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        var root: ViewGroup = rootView.findViewById(R.id.root)
        var layoutSelector: ViewGroup = rootView.findViewById(R.id.layout_operator_selector)
        var operatorTypeName: TextView = rootView.findViewById(R.id.operator_type_name)
        var operatorImage: ImageView = rootView.findViewById(R.id.operator_image)
        var selectImage: ImageView = rootView.findViewById(R.id.select_image)
        var number: TextView = rootView.findViewById(R.id.number)
    }

    interface ItemListener {
        fun onItemClick(position: Int, item: String)
        fun onOperatorClick(position: Int)
    }
}

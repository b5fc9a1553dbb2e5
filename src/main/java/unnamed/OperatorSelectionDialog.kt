package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.lannedor.mbank.sina.R

/**
 * Lets the user correct the operator and SIM type of a number: one row per operator and SIM type
 * (TD-LTE for Irancell only).
 */
class OperatorSelectionDialog(private val context: Context) {
    private var listener: OperatorAndTypeChangeListener? = null
    private var operatorCode: Int = -1
    private var simType: String = "prepaid"

    fun init(listener: OperatorAndTypeChangeListener, operatorCode: Int, simType: String) {
        this.listener = listener
        this.operatorCode = operatorCode
        this.simType = simType
    }

    fun show() {
        val choices = ArrayList<Pair<Int, String>>()
        for (code in 0..3) {
            choices.add(Pair(code, "prepaid"))
            choices.add(Pair(code, "postpaid"))
            if (code == 0) choices.add(Pair(code, "td_lte"))
        }
        val names = choices.map { OperatorUtil.getSimTypeName(it.first) + " - " + OperatorUtil.getSimTypeName(it.second) }.toTypedArray()
        AlertDialog.Builder(context)
            .setSingleChoiceItems(names, choices.indexOf(Pair(operatorCode, simType))) { dialog, which ->
                dialog.dismiss()
                listener?.onOperatorAndTypeChanged(choices[which].first, choices[which].second)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}

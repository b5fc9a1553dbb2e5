package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.lannedor.mbank.sina.R

/**
 * Asks for the SIM type of a number whose type the number alone does not tell. TD-LTE is offered
 * for Irancell (operator code 0) only.
 */
class SimTypeSelectionDialog(private val context: Context) {
    private var listener: SimTypeSelectListener? = null
    private var simType: String = "prepaid"
    private var simTypes: List<String> = listOf("prepaid", "postpaid")

    fun init(listener: SimTypeSelectListener, simType: String, operatorCode: Int) {
        this.listener = listener
        this.simType = simType
        simTypes = if (operatorCode == 0) listOf("prepaid", "postpaid", "td_lte") else listOf("prepaid", "postpaid")
    }

    fun show() {
        val names = simTypes.map { OperatorUtil.getSimTypeName(it) }.toTypedArray()
        AlertDialog.Builder(context)
            .setSingleChoiceItems(names, simTypes.indexOf(simType)) { dialog, which ->
                dialog.dismiss()
                listener?.onSimTypeSelected(simTypes[which])
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}

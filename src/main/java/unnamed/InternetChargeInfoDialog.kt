package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.lannedor.mbank.sina.R

/**
 * Details of the last internet package bought for a number, with a button to buy it again.
 */
class InternetChargeInfoDialog(
    private val context: Context,
    private val listener: InternetDetailListener,
    private val item: TopChargeItem?
) {
    fun show() {
        val message = StringBuilder()
        item?.let {
            message.append(it.title ?: it.internetPkgName ?: "")
            message.append("\n").append(context.getString(R.string.amount)).append(": ").append(it.amount)
            message.append("\n").append(context.getString(R.string.phone_number)).append(": ").append(it.phoneNumber ?: "")
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.internet_pkg)
            .setMessage(message)
            .setPositiveButton(R.string.pay) { _, _ -> listener.onBuyClicked() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}

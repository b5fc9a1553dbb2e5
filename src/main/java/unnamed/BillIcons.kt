package unnamed

import com.lannedor.mbank.enums.BillType
import com.lannedor.mbank.sina.R

/**
 * Drawables of a bill, from its id (see BillUtils.getBillIcon) or from its type. Icons fall back to
 * the generic bill icon, images to the default bill image.
 */
object BillIcons {

    fun getIconById(billId: String?): Int = BillUtils.getBillIcon(billId)

    fun getIconByType(type: BillType?): Int = when (type) {
        BillType.WATER -> R.drawable.bill_water
        BillType.GAS -> R.drawable.bill_gas
        BillType.ELECTRIC -> R.drawable.bill_electricity
        BillType.TELEPHONE -> R.drawable.bill_tel
        BillType.MOBILE -> R.drawable.bill_mci
        BillType.FINES -> R.drawable.bill_penalty
        else -> R.drawable.icon_mm_bill
    }

    fun getImageById(billId: String?): Int = toImage(getIconById(billId))

    fun getImageByType(type: BillType?): Int = toImage(getIconByType(type))

    private fun toImage(icon: Int): Int = if (icon == R.drawable.icon_mm_bill) R.drawable.bill_default else icon
}

/*
 * Builds a top-up or internet-package purchase, opens a confirmation screen for it, and clears
 * stored history when the server reports that a product is gone. submitTopCharge looks up the
 * contact's people id and picks the charge type. It then hands off to sendTopCharge, which logs an
 * add-to-cart event and fills a string map sent with the request. sendTopCharge wraps that map in
 * a TopupTransaction and attaches a TopChargeCallStarter, which enqueues the network call later.
 * deleteTopChargeInternet is called from TopChargeCallback when the server answers with error code
 * 85.
 */
package unnamed

import com.orm.SugarRecord
import android.text.TextUtils
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.sina.R
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

object ChargeTransactionManager {
    @JvmStatic
    fun submitTopCharge(topChargeItem: TopChargeItem, context: BaseFragment) {
        var contactId: Long? = null
        if (topChargeItem.contact != null) {
            // Stays null when the item has no contact, so people_id is left out of the request map
            // below.
            contactId = TransactionRepository.getInstance().getPeopleIdByContact(topChargeItem.contact)
        }
        // No internet traffic means a plain top-up charge (2), otherwise an internet package (7)
        val chargeTypeId = if (topChargeItem.internetPkgTraffic.isNullOrEmpty()) 2 else 7
        val destPhone = topChargeItem.simNumber
        sendTopCharge(topChargeItem, contactId, chargeTypeId, destPhone, context)
    }

    @JvmStatic
    fun sendTopCharge(
        topChargeItem: TopChargeItem, contactId: Long?, chargeTypeId: Int, destPhone: String, context: BaseFragment
    ) {
        val operator = topChargeItem.operator
        val simType = topChargeItem.simType
        val isAmazing = topChargeItem.isAmazing
        val title = when (chargeTypeId) {
            2 -> if (isAmazing) {
                context.getString(R.string.charge) + " " + ColorMapper.getAmazingTitle(operator) + " " + ColorMapper.getOperatorName(
                    operator
                )
            } else
                context.getString(R.string.charge) + " " + ColorMapper.getOperatorName(operator)
            7 -> topChargeItem.title
            else -> ""
        }
        var targetName = topChargeItem.contactName
        var price = topChargeItem.amount
        // Negative amounts are flipped so that both the logged value and the payment are positive;
        // for example, -5000 becomes 5000.
        if (price < 0) price *= -1
        context.logEcommerceEvent(
            CustomEvent.EcommerceAddToCardEvent(
                topChargeItem.productId, title, chargeTypeId.toString(),
                value = price.toDouble(), price = price.toDouble(),
                startDate = System.currentTimeMillis().toString(), transactionType = 2
            )
        )
        val data = HashMap<String, String>()
        val referenceNumber = Utils.getNextTransactionRefId(context.activity)
        data["ref_num"] = referenceNumber
        data["dest_phone_number"] = destPhone
        data["name"] = targetName
        data["operator"] = operator
        data["sim_type"] = simType
        // These checks use the item's own typeId, not chargeTypeId, so the extra keys follow the
        // stored item type.
        if (topChargeItem.typeId == 2) data["is_amazing"] = isAmazing.toString()
        if (topChargeItem.typeId == 7)
            data["internet_traffic"] = topChargeItem.internetPkgTraffic
        data["date"] = TimeUtils.currentTime().toString()
        data["type_id"] = chargeTypeId.toString()
        data["product_id"] = topChargeItem.productId
        data["service_type"] = topChargeItem.vendorId
        contactId?.let { data["people_id"] = it.toString() }
        // The display target falls back to the destination number when the contact name is empty.
        val transaction = TopupTransaction(
            context,
            price, title, if (TextUtils.isEmpty(targetName)) destPhone else targetName,
            data, ConfirmationHeader(ColorMapper.getOperatorLogo(operator))
        )
        // The price is boxed in a LongRef so the callback can read it later when it logs the
        // purchase.
        transaction.setApiCallback(
            TopChargeCallStarter(
                context, Ref.LongRef().apply { element = price }, transaction, chargeTypeId, data, topChargeItem
            )
        )
        val confirmationFragment = PaymentConfirmationFragment2()
        confirmationFragment.setPayment(transaction)
        context.openFragment(confirmationFragment)
    }

    fun deleteTopChargeInternet(typeId: Int, target: String?, productId: String?, context: BaseFragment) {
        if (productId == null) return
        context.logCustomEvent(
            CustomEvent.EventLoggingLevel.HIGH,
            CustomEventData(
                "delete_top_charge_internet_item",
                "charge_internet", productId
            )
        )
        // The type id is placed directly into the SQL, while target and the product pattern are
        // bound as arguments. The LIKE pattern matches the fragment product_id":"<id> inside the
        // stored data.
        val historyList = SugarRecord.findWithQuery(
            TransactionHistory::class.java,
            "SELECT * FROM TRANSACTION_HISTORY WHERE TYPE_ID=$typeId AND TARGET=? AND DATA LIKE ?",
            target, "%product_id\":\"$productId\"%"
        )
        // Each matching record has its product id removed and is saved back.
        for (transaction in historyList!!) {
            transaction.removeProductId()
            transaction.save()
        }
    }
}

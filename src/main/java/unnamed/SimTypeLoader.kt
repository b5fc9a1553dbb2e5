/*
 * Builds the list of phones, with operator id and SIM type, that are offered for charging, and
 * pairs it with the contact id. When the mode value is not 5, a positive contactId reads that
 * contact's numbers, and otherwise the single entered number is used. When the mode value is 5,
 * only the entered number is used, and a stored preference can supply its SIM type. For each
 * number, the newest matching charge in the history database is used first, through
 * ContactRepository.queryTopCharge. Without such a charge, the operator and SIM type are derived
 * from the number by OperatorUtil.
 */
package unnamed

import android.text.TextUtils
import com.lannedor.mbank.MBankApplication
import java.util.concurrent.Callable

internal class SimTypeLoader(
    private val dashboardPhoneIsUserChargeSim: Int,
    private val contactId: Long,
    private val fieldFullPhoneNumber: String?
) : Callable<Pair<List<Phone>, Long>> {
    override fun call(): Pair<List<Phone>, Long> {
        return if (dashboardPhoneIsUserChargeSim != 5) {
            // A positive contactId means a saved contact, and zero or a negative id falls through
            // to the entered number.
            if (contactId > 0) {
                // contact
                val phones = MBankApplication.appContext.getContactPhoneNumbers(
                    contactId
                )
                    .map {
                        // For every contact number, a charge found in the history supplies the
                        // operator and SIM type, and otherwise both are derived from the number
                        // itself.
                        val topChargeItem: TopChargeItem? =
                            ContactRepository.queryTopCharge(
                                2,
                                7,
                                it.replace(
                                    " ", ""
                                )
                            )
                        (if (topChargeItem != null)
                            Phone(
                                it,
                                OperatorUtil.getOperatorId(
                                    topChargeItem
                                        .getOperator()
                                ),
                                topChargeItem.getSimType()
                            )
                        else
                            Phone(
                                it,
                                OperatorUtil.getOperatorIdByMobileNumber(
                                    it
                                ),
                                OperatorUtil.getSimTypeValid(
                                    it
                                )
                            )
                                )
                    }.toMutableList()
                // region if empty
                if (phones.size == 0) {
                    // A contact with no phone numbers falls back to the entered number, which is
                    // added already selected and returned at once.
                    if (!fieldFullPhoneNumber.isNullOrEmpty()) {
                        phones.add(
                            Phone(
                                fieldFullPhoneNumber,
                                OperatorUtil.getOperatorIdByMobileNumber(
                                    fieldFullPhoneNumber
                                ),
                                OperatorUtil.getSimTypeValid(
                                    fieldFullPhoneNumber
                                ),
                                true
                            )
                        )
                        return Pair<List<Phone>, Long>(
                            phones,
                            contactId
                        )
                    }
                }
                // endregion
                if (phones.size > 0) {
                    // The first phone becomes the default selection, so a contact with numbers A
                    // and B starts with A selected.
                    phones[0].isSelected = true
                }
                Pair<List<Phone>, Long>(
                    phones,
                    contactId
                )
            } else if (!TextUtils.isEmpty(
                    fieldFullPhoneNumber
                )
            ) {
                // Only one number is wrapped here, so the list holds exactly one phone, already
                // selected. The history lookup strips spaces from the entered number, while the
                // Phone keeps the number as typed.
                val phones: MutableList<Phone> =
                    arrayListOf(fieldFullPhoneNumber!!)
                      .map({ item ->
                            val topChargeItem: TopChargeItem? =
                                ContactRepository.queryTopCharge(
                                    2,
                                    7,
                                    fieldFullPhoneNumber!!
                                        .replace(
                                            " ", ""
                                        )
                                )
                            (if (topChargeItem != null)
                                Phone(
                                    item,
                                    OperatorUtil.getOperatorId(topChargeItem.getOperator()),
                                    topChargeItem.getSimType(),
                                    true
                                )
                            else
                                Phone(
                                    item,
                                    OperatorUtil.getOperatorIdByMobileNumber(item), isSelected = true
                                    ))
                        }).toMutableList()
                Pair<List<Phone>, Long>(phones, contactId)
            } else {
                // When there is no contact and no entered number, an empty list is returned with
                // the given contactId.
                Pair<List<Phone>, Long>(
                    ArrayList<Phone>(), contactId
                )
            }
        } else {
            // Only the entered number is used in this branch, and contact numbers are never read.
            if (!TextUtils.isEmpty(fieldFullPhoneNumber)) {
                val phones: MutableList<Phone> =
                    arrayListOf(fieldFullPhoneNumber!!)
                        .map({ item ->
                            val topChargeItem: TopChargeItem? =
                                ContactRepository.queryTopCharge(
                                    2,
                                    7,
                                    item
                                        .replace(
                                            " ", ""
                                        )
                                )
                            // A matching charge in the history overrides anything stored in the
                            // preferences.
                            if (topChargeItem != null) {
                                Phone(
                                    item,
                                    OperatorUtil.getOperatorId(topChargeItem.getOperator()),
                                    topChargeItem.getSimType(),
                                    true
                                )
                            } else { // load from shared pref
                                // A false flag for this number means no stored SIM type is
                                // consulted, and the type is derived from the number.
                                val isReadSimType: Boolean =
                                    PreferenceStore
                                        .getBooleanFlag(item)
                                if (!isReadSimType) {
                                    Phone(
                                        item,
                                        OperatorUtil.getOperatorIdByMobileNumber(
                                            item
                                        ),
                                        OperatorUtil.getSimTypeValid(fieldFullPhoneNumber),
                                        true
                                    )
                                } else {
                                    try {
                                        val simType =
                                            PreferenceStore
                                                .getSimType(
                                                    item
                                                )
                                        // An empty stored value falls back to the derived SIM
                                        // type, as the flag-unset case does.
                                        if (simType == "") Phone(
                                            item,
                                            OperatorUtil.getOperatorIdByMobileNumber(
                                                item
                                            ),
                                            OperatorUtil.getSimTypeValid(
                                                fieldFullPhoneNumber
                                            ),
                                            true
                                        )
                                        else Phone(
                                            item,
                                            OperatorUtil.getOperatorIdByMobileNumber(
                                                item
                                            ),
                                            simType,
                                            true
                                        )
                                    } catch (ex: Exception) {
                                        // Any exception while reading the stored SIM type also
                                        // falls back to the derived type, and the phone is still
                                        // selected.
                                        Phone(
                                            item,
                                            OperatorUtil.getOperatorIdByMobileNumber(
                                                item
                                            ),
                                            OperatorUtil.getSimTypeValid(fieldFullPhoneNumber),
                                            true
                                        )
                                    }
                                }
                            }
                        }).toMutableList()
                // Every path through this branch yields exactly one selected phone.
                Pair<List<Phone>, Long>(phones, contactId)
            } else {
                // When no number was entered, an empty list is returned here as well.
                Pair<List<Phone>, Long>(
                    ArrayList<Phone>(),
                    contactId
                )
            }
        }
    }
}

/*
 * Handles the automatic-transfer list response for the calendar fragment. Each ACH entry gets a
 * stored regular event and its own event: the event is created if absent, or has its status
 * refreshed if present. Each automatic transfer gets a regular event and then a tracking request
 * through the fragment. Regular events are looked up by reference, so repeated responses reuse
 * stored rows. Like the other request callbacks, it decrements the fragment's shared requestCount
 * once per response, including an empty body, and the callback that brings it to zero removes the
 * progress dialog.
 */
package com.lannedor.mbank.fragment

import com.lannedor.mbank.R
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.databaseModel.RegularEvent
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.response.AutoEventListResponse
import retrofit2.Call
import retrofit2.Response
import unnamed.TransactionRepository

/**
 * The request builder is kept only to be passed on to the per-transfer tracking request.
 */
class AutoEventCallback(private val fragment: CalenderFragment, private val request: BaseRequest.Builder, activity: BaseActivity, key: String, cacheSuccess: Boolean) : CalenderFragment.RequestCallback<AutoEventListResponse>(activity, key, cacheSuccess) {


    override fun onResponse(call: Call<AutoEventListResponse>, response: Response<AutoEventListResponse>) {
        val autoEventRespModel = response.body()
        // An absent body still counts as a finished request; otherwise the counter could never
        // reach zero and the dialog would stay.
        if (autoEventRespModel == null) {
            fragment.requestCount--
            if (fragment.requestCount == 0)
                fragment.removeDialogProgress()
            return
        }

        if (autoEventRespModel.achAutoTransactionDtos != null) {
            val list = autoEventRespModel.achAutoTransactionDtos
            // The list is sorted in place before the loop, so the index i passed to getId follows
            // the sorted order.
            list.sort()
            var i = 0
            for (model in autoEventRespModel.achAutoTransactionDtos) {
                var externalAutoTransfer: RegularEvent? = TransactionRepository.getInstance().findRegularEventByReference(model.referenceId)
                // The first sight of a reference creates and saves a regular event; later
                // responses reuse it.
                if (externalAutoTransfer == null) {
                    externalAutoTransfer = RegularEvent.ExternalAutoTransferBuilder()
                            .referenceId(model.referenceId)
                            .executeStartDate(model.issueDate!!)
                            .targetType(AccountType.DEPOSIT.code)
                            .amount(model.amount!!.toLong())
                            .title(String.format(fragment.getString(R.string.auto_ach_payment_title), model.referenceId))
                            .build()

                    TransactionRepository.getInstance().saveRegularEvent(externalAutoTransfer)
                }

                var event: Event? = TransactionRepository.getInstance().findEventById(model.getId(i)!!)
                if (event == null) {
                    event = Event.AutoAchTransferEventBuilder()
                            .amount(model.amount!!.toLong())
                            .title(String.format(fragment.getString(R.string.auto_ach_payment_title), model.referenceId))
                            .executeDate(model.issueDate!!)
                            .regularEventId(externalAutoTransfer!!.id!!)
                            .target(model.ibanNumber)
                            .notificationDate(1)
                            .transactionStatus(TransactionStatus.getTransactionStatusByAutoAchTransferStatus(model.status))
                            .build()

                    // The id comes from the response entry, so the next response finds this event
                    // at the lookup above and only updates its status.
                    event!!.setId(model.getId(i))
                    fragment.saveEvent(event)
                } else {
                    event.setTransactionStatus(TransactionStatus.getTransactionStatusByAutoAchTransferStatus(model.status))
                    fragment.saveEvent(event)
                }
                i++
            }
        }

        if (autoEventRespModel.autoTransferDetailDtos != null) {
            for (transferDetailBean in autoEventRespModel.autoTransferDetailDtos) {
                var externalAutoTransfer: RegularEvent? = TransactionRepository.getInstance().findRegularEventByReference(transferDetailBean.serial)
                // Finished or canceled transfers are skipped only when nothing was stored for
                // them; transfers already known are still tracked.
                if ((transferDetailBean.status == "FINISHED" || transferDetailBean.status == "CANCELED") && externalAutoTransfer == null) {
                    continue
                }

                if (externalAutoTransfer == null) {
                    // Automatic transfers are stored with amount 0 and with the transaction count
                    // as executeTime.
                    externalAutoTransfer = RegularEvent.ExternalAutoTransferBuilder()
                            .referenceId(transferDetailBean.serial)
                            .executeStartDate(transferDetailBean.startDate!!)
                            .targetType(AccountType.DEPOSIT.code)
                            .executeTime(transferDetailBean.transactionCount!!)
                            .amount(0L)
                            .title(String.format(fragment.getString(R.string.auto_payment_title), transferDetailBean.serial))
                            .build()
                    TransactionRepository.getInstance().saveRegularEvent(externalAutoTransfer)
                }
                // One tracking request is sent per transfer, keyed by the stored regular event id
                // and the serial.
                fragment.getTrackingStatusAutoDepositTransfer(request, externalAutoTransfer!!.id!!, transferDetailBean.serial)
            }
        }

        fragment.requestCount--
        if (fragment.requestCount == 0)
            fragment.removeDialogProgress()
    }
}

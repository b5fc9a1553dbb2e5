package com.lannedor.mbank.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannedor.mbank.R
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.network.response.AutoTransferStatusResponse
import com.lannedor.mbank.network.response.RemoveChequeResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import unnamed.AppDataSource

class CalenderFragment : BaseFragment() {
    private var rootLayout: ViewGroup? = null
    private var dpvCalender: DatePickerView? = null

    private var pendingCount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_calender, container, false)

        rootLayout = view.findViewById(R.id.rootLayout)
        dpvCalender = view.findViewById(R.id.dpvCalender)

        makeAutoTransferRequests()
        return view
    }

    private fun makeAutoTransferRequests() {
        val events = eventList

        pendingCount = events.size
        if (pendingCount == 0) {
            onAllRequestsDone()
        } else {
            for (event in events) {
                val receiveAutoTransferStatusService: ReceiveAutoTransferStatusService =
                    RestUtil.getRetrofitApiWithoutToken()
                        .create(ReceiveAutoTransferStatusService::class.java)

                val payload =
                    DataGenerator.attachTokenAndDeviceId(JSONObject())
                payload.put("regularAutoTransferId", event.getRegularEventId())
                val payloadBody =
                    RequestBody.create(MediaType.parse("application/json"), payload.toString())
                val call = receiveAutoTransferStatusService.execute(payloadBody)
                call.enqueue(
                    AutoTransferStatusCallback(
                        event.getRegularEventId(),
                        activity as BaseActivity?,
                        context!!.getString(R.string.calendar_data_received)
                    )
                )
            }
        }
    }

    private fun onAllRequestsDone() {
        progressManager.stopProgress()
        if (!cachedEntries.isNullOrEmpty()) {
            EventBus.getDefault()
                .post(object : DateTimeEvent() {
                    public override val dateTimeEntries: MutableList<CalendarEntry?>?
                        get() = cachedEntries
                })
            cachedEntries = null
        }
    }

    private inner class AutoTransferStatusCallback(
        private val regularEventId: Long,
        activity: BaseActivity?,
        message: String?,
        cancelable: Boolean = false
    ) :
        RequestCallback<AutoTransferStatusResponse?>(activity, message, cancelable) {
        override fun onResponse(
            call: Call<AutoTransferStatusResponse?>,
            response: Response<AutoTransferStatusResponse?>
        ) {
            val autoTransferStatusResponse = response.body()
            val events = AppDataSource.getInstance()
                .getEventsByRegularEventId(regularEventId)

            if (events == null || events.isEmpty()) {
                for (autoTransfer in autoTransferStatusResponse!!.autoTransferBeansList) {
                    val builder = Event.AutoTransferEventBuilder()
                    builder
                        .amount(autoTransfer.requestedAmount!!)
                        .title(String.format(getString(R.string.auto_payment_title), autoTransfer.serial))
                        .executeDate(autoTransfer.transactionDate!!)
                        .regularEventId(regularEventId)
                        .target(autoTransfer.destinationDepositNumber)
                        .notificationDate(1.toShort())
                        .transactionStatus(
                            TransactionStatus.getTransactionStatusByAutoTransferStatus(
                                autoTransfer.autoTransferStatus
                            )
                        )
                    val event = builder.build()
                    saveEvent(event)
                }
            } else {
                for (autoTransfer in autoTransferStatusResponse!!.autoTransferBeansList) {
                    // The transaction count ends with "_<n>", the 1-based index of the stored event
                    val subStringIndex =
                        autoTransfer.transactionCount.indexOf("_") + 1
                    val subStringTransactionCount =
                        autoTransfer.transactionCount.substring(subStringIndex)
                    val event = events[subStringTransactionCount.toInt() - 1]
                    event.transactionStatus =
                        TransactionStatus.getTransactionStatusByAutoTransferStatus(autoTransfer.autoTransferStatus)
                    saveEvent(event)
                }
            }

            pendingCount--
            if (pendingCount == 0) {
                onAllRequestsDone()
            }
        }
    }

    private inner class RemoveChequeCallback(
        private val event: Event?,
        activity: BaseActivity?,
        message: String
    ) :
        RequestCallback<RemoveChequeResponse?>(activity, message) {
        override fun onResponse(
            call: Call<RemoveChequeResponse?>,
            response: Response<RemoveChequeResponse?>
        ) {
            removeChequeSubject.onNext(event)
        }
    }
}

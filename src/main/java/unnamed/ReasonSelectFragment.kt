/*
 * Lists transfer reasons and writes the chosen one into the shared wizard event. On start, reasons
 * already held are shown at once; otherwise they are fetched, then stored and shown if the view
 * still exists. A row click copies that reason's code and description into
 * RegularEventWizardFragment.regularEvent, pops this fragment and notifies listener.
 */
package unnamed

import com.lannedor.mbank.network.service.TransferService
import com.lannedor.mbank.fragment.RegularEventWizardFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannedor.mbank.network.request.TransferReasonsRequest
import com.lannedor.mbank.network.response.TransferReasonsResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Response

/**
 * Looked up from the fragment's view on each access, so it only works while the view exists.
 */
private val ReasonSelectFragment.list: android.widget.ListView get() = requireView().findViewById(R.id.list)

class ReasonSelectFragment : BaseFragment() {

    var listener: ReasonSelectionListener? = null
    var reasonResponse: TransferReasonsResponse? = null

    private fun selectReason(reason : TransferReasonsResponse.Reason) {
        RegularEventWizardFragment.regularEvent.reasonCode = reason.code
        RegularEventWizardFragment.regularEvent.reasonTitle = reason.description
        // The pop is requested before the listener call, so the listener runs after this fragment
        // has asked to leave.
        fragmentManager?.popBackStack()
        listener?.onReasonSelected()
    }

    override fun getContentType(): Int {
        return 0
    }

    override fun getTitle(): CharSequence {
        return getString(R.string.select_reason_fom_list)
    }

    override fun getSubtitle(): CharSequence? {
        return null
    }

    override fun initViews() {
    }

    private fun populateReasons() {
        reasonResponse?.reasonList?.run {
            // Rows keep the order of reasonList, so a clicked position indexes the matching
            // reason; a null description shows as an empty string.
            list.adapter = TransferReasonAdapter(contextFragment, this.map { it.description ?: "" })
        }
    }

    override fun setupListeners() {
        super.setupListeners()
        list.setOnItemClickListener { _, _, position, _ ->
            selectReason(reasonResponse!!.reasonList!![position])
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_transfer_reason, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // A response kept from an earlier start is reused instead of being requested again.
        if (reasonResponse == null) {
            requestReasons()
        } else {
            populateReasons()
        }
    }

    private fun requestReasons() {
        // Amounts below 150000000 ask for "ACH" reasons and any other amount asks for "RTGS"; e.g.
        // 149999999 gives "ACH", 150000000 gives "RTGS".
        val type = if (RegularEventWizardFragment.regularEvent.amount < 150000000) "ACH" else "RTGS"

        startProgress()
        ServiceProvider.getDefaultInstance().createService(TransferService::class.java).getTransferReasons(
            TransferReasonsRequest(type)
        ).enqueue(object :
            ApiResponseCallback<TransferReasonsResponse>(transactionHelper, "transfer_reason") {

            override fun onErrorResponse(
                call: Call<TransferReasonsResponse>,
                response: Response<TransferReasonsResponse>,
                errorText: String?
            ) {
                finishProgress()
            }

            override fun onSuccessResponse(
                call: Call<TransferReasonsResponse>,
                response: Response<TransferReasonsResponse>
            ) {
                finishProgress()
                // The body is kept even if the view is gone, so the next onStart can show it
                // without a new request.
                reasonResponse = response.body()
                if (view != null) populateReasons()
            }

            override fun onFailure(call: Call<TransferReasonsResponse>, t: Throwable) {
                finishProgress()
            }

        }
        )
    }
}

/*
 * Screen that loads transfer reasons for a card transaction and lists their descriptions. Tapping
 * a reason stores it on the transaction and opens payment confirmation. On its first start,
 * onStart fetches the reasons; on later starts it refills the list from the cached response. The
 * request's payment type depends on the transaction amount. Item clicks index into the same
 * reasonList that built the adapter, so a list position maps straight to its reason. transaction
 * must be set before onStart, or the fetch throws.
 */
package unnamed

import com.lannedor.mbank.network.service.TransferService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.lannedor.mbank.network.request.TransferReasonsRequest
import com.lannedor.mbank.network.response.TransferReasonsResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Response

class TransferReasonsFragment : BaseFragment() {

    lateinit var transaction: CardTransaction
    /**
     * Stays null until a successful response arrives, letting a restart reuse the list without
     * another request. A null body leaves it null, so the next onStart fetches again.
     */
    var transferReasonsResponse: TransferReasonsResponse? = null

    override fun onReady() {

    }

    val layoutId: Int
        get() = 0
    override fun getTitle(): CharSequence =
            getString(R.string.select_reason_fom_list)
    override fun getSubtitle(): CharSequence? =
            null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transfer_reason, container, false)
    }

    override fun onActivityCreated() {
        super.onActivityCreated()
        // view!! needs the view to exist. The click handler relies on reasons being loaded, which
        // holds because the list has no items until populateReasons sets its adapter.
        val reasonListView = view!!.findViewById<ListView>(com.lannedor.mbank.R.id.list)
        reasonListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onReasonPicked(transferReasonsResponse!!.reasonList!![position])
            }
        }
    }

    /**
     * Writes the reason's code and description into extraData under reason_code and reason_title,
     * and hands the same transaction to the confirmation fragment. It then pops the top back-stack
     * entry before opening that fragment.
     */
    private fun onReasonPicked(reason: TransferReasonsResponse.Reason) {
        val fragment = PaymentConfirmationFragment()
        transaction.extraData["reason_code"] = reason.code
        transaction.extraData["reason_title"] = reason.description
        fragment.setTransaction(transaction)
        fragmentManager?.popBackStack()
        openFragment(fragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        if (transferReasonsResponse == null) {
            fetchTransferReasons()
        } else {
            populateReasons()
        }
    }

    /**
     * Builds the labels in reason order and uses an empty string for a missing description, so
     * positions stay aligned with reasonList. If the response or its list is null, nothing is
     * shown.
     */
    private fun populateReasons() {
        if (transferReasonsResponse != null) {
            if (transferReasonsResponse!!.reasonList != null) {
                val reasonDescriptionList: java.util.ArrayList<String> = java.util.ArrayList()
                for (reason in transferReasonsResponse!!.reasonList!!) {
                    reasonDescriptionList.add(reason.description ?: "")
                }
                val reasonListView = view!!.findViewById<ListView>(com.lannedor.mbank.R.id.list)
                reasonListView.adapter = TransferReasonAdapter(contextFragment, reasonDescriptionList)
            }
        }
    }

    private fun fetchTransferReasons() {
        // Amounts below 150000000 use ACH and all others RTGS: 149999999 gives ACH, 150000000
        // gives RTGS.
        val paymentType = if (transaction.amount < 150000000) "ACH" else "RTGS"
        startProgress()
        val api = ServiceProvider.getApiClient().create(TransferService::class.java)
        // On error or failure, the callback only ends the progress indicator and leaves the
        // response null, so the next onStart sends the request again.
        api.getTransferReasons(TransferReasonsRequest(paymentType)).enqueue(object : ApiResponseCallback<TransferReasonsResponse>(baseActivity, "transfer_reason") {
            override fun onSuccess(call: Call<TransferReasonsResponse>, response: Response<TransferReasonsResponse>) {
                transferReasonsResponse = response.body()
                populateReasons()
            }

            override fun onError(call: Call<TransferReasonsResponse>, response: Response<TransferReasonsResponse>, errorMessage: String?) {
                finishProgress()
            }

            override fun onFailure(call: Call<TransferReasonsResponse>, t: Throwable) {
                finishProgress()
            }
        })
    }

}

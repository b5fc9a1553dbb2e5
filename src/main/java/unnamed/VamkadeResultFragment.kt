package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannedor.mbank.sina.R

/**
 * Result page of a settled Vamkade payment; its button goes back.
 */
class VamkadeResultFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_receipt_vamkade, container, false)
    }

    override fun setupListeners() {
        super.setupListeners()
        rootView.findViewById<View>(R.id.fragmentReceipt_backBtn).setOnClickListener { requireActivity().onBackPressed() }
    }

    companion object {
        @JvmStatic
        fun newInstance(isWithoutGuarantorLoan: Boolean): VamkadeResultFragment {
            val fragment = VamkadeResultFragment()
            fragment.arguments = Bundle().apply { putBoolean("isWithoutGuarantorLoan", isWithoutGuarantorLoan) }
            return fragment
        }
    }
}

/*
 * Receipt screen that ends its host activity with RESULT_OK. newInstance stores the
 * without-guarantor flag in the arguments, and onViewCreated reads it back. When the flag is
 * false, it resets the activity state and finishes at once, so the receipt layout stays on screen
 * only in the without-guarantor case. There, the back button and system back both call
 * finishWithResult, which performs the same reset and finish.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lannedor.mbank.sina.R;

import java.util.Objects;

public class VamkadeReceiptFragment extends BaseFragment {

    public View backButton;
    public boolean withoutGuarantor = false;


    @Override
    public int getFragmentId() {
        return 0;
    }


    public static VamkadeReceiptFragment newInstance(boolean isWithoutGuarantorLoanTypeVamkade) {
        Bundle args = new Bundle();
        args.putBoolean("isWithoutGuarantorLoanTypeVamkade", isWithoutGuarantorLoanTypeVamkade);
        VamkadeReceiptFragment fragment = new VamkadeReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.bank_inquiry);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        finishWithResult();
        // Returns true after finishing, which reports the back press as handled.
        return true;
    }

    @Override
    public void initViews() {
        backButton = findView(R.id.fragmentReceipt_backBtn);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        backButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_receipt_vamkade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments or no key, withoutGuarantor keeps its default of false, so the
        // activity is finished immediately.
        if (arguments != null && arguments.containsKey("isWithoutGuarantorLoanTypeVamkade")) {
            withoutGuarantor = arguments.getBoolean("isWithoutGuarantorLoanTypeVamkade");
        }
        if (!withoutGuarantor) {
            baseActivity.resetActivityState();
            Objects.requireNonNull(getHostActivity()).setResult(Activity.RESULT_OK);
            getHostActivity().finish();
        }
    }

    private void onBackClicked(View view) {
        finishWithResult();
    }

    public final void finishWithResult() {
        baseActivity.resetActivityState();
        // requireNonNull throws NullPointerException when the fragment has no host activity, so
        // setResult and finish are never reached on a detached fragment.
        Objects.requireNonNull(getHostActivity()).setResult(Activity.RESULT_OK);
        getHostActivity().finish();
    }
}

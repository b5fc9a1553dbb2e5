/*
 * Shows the full-screen receipt page after a deposit is opened. Both the on-screen back button and
 * system back finish the hosting activity and start SplashActivity, so the user cannot return to
 * the earlier screens. The layout is inflated in onCreateView. The back button is bound in
 * initViews and wired in setupClickListeners.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lannedor.mbank.component.SplashActivity;
import com.lannedor.mbank.sina.R;

public class OpenDepositReceiptFragment extends BaseFragment {

    public View backButton;

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getPageId() {
        // Returns 0 as this page's id.
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        navigateToSplash();
        // Returning true marks back as handled, so no other back handling runs after the restart.
        return true;
    }

    @Override
    public void initViews() {
        backButton = findView(R.id.fragmentReceipt_od__backBtn);
    }

    @Override
    public void setupClickListeners() {
        super.setupClickListeners();
        backButton.setOnClickListener(v -> onBackButtonClick(v));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Switched to full screen before the receipt layout is inflated.
        setFullScreen(true);
        return inflater.inflate(R.layout.fragment_receipt_open_deposit, container, false);
    }

    private void onBackButtonClick(View v) {
        navigateToSplash();
    }

    public final void navigateToSplash() {
        // finish() only schedules the activity's end, so the fragment can still start the splash
        // activity on the next lines.
        getBaseActivity().finish();
        Intent intent = new Intent();
        intent.setClass(getBaseActivity(), SplashActivity.class);
        startActivity(intent);
    }
}

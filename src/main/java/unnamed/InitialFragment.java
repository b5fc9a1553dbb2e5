package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.mbank.sina.R;

/**
 * The page of AlreadyHaveAccoutActivity, which the agreement page opens over the login when a
 * customer who asked to open a deposit already has an account. It says so on the account page
 * layout; its one button, like back, closes the activity to reach the login below.
 */
public class InitialFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void initViews() {
        ((TextView) findView(R.id.text_title)).setText(R.string.is_already_exists);
        findView(R.id.btn_later_login).setVisibility(View.GONE);
        findView(R.id.btn_account_management).setVisibility(View.GONE);
        findView(R.id.btn_open_login).setOnClickListener(v -> activity.finish());
    }

    @Override
    public boolean handleBackPressed() {
        activity.finish();
        return true;
    }
}

package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.mbank.component.AgreementActivity;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.enums.AccountStatus;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.sina.R;

/**
 * Router 1020, opened after the phone is verified with customer_name and account_status (an
 * AccountStatus ordinal): the androidx twin of the support page RegisterFragment. A customer with
 * an account can log in now (screen 1000) or later; one without goes to the main screen.
 */
public class NewsFragment extends BaseFragment {

    private AccountStatus accountStatus = AccountStatus.EMPTY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args == null) return;
        accountStatus = AccountStatus.values()[args.getInt("account_status", AccountStatus.EMPTY.ordinal())];
        // Without an account the name is left blank, as is the login offer.
        if (accountStatus != AccountStatus.EMPTY)
            ((TextView) findView(R.id.text_customer_name)).setText(args.getString("customer_name", ""));
    }

    @Override
    public void setupListeners() {
        View openLogin = findView(R.id.btn_open_login);
        View laterLogin = findView(R.id.btn_later_login);
        View accountManagement = findView(R.id.btn_account_management);
        if (accountStatus == AccountStatus.EMPTY) {
            openLogin.setVisibility(View.GONE);
            laterLogin.setVisibility(View.GONE);
            accountManagement.setVisibility(View.VISIBLE);
        }
        openLogin.setOnClickListener(v -> navigator.openScreen(1000));
        laterLogin.setOnClickListener(v -> {
            SettingManager.getInstance().setRegisterStatus(RegisterStatus.WAIT_FOR_USERNAME);
            restartToMainScreen();
        });
        accountManagement.setOnClickListener(v -> restartToMainScreen());
    }

    /**
     * Back closes the activity.
     */
    @Override
    public boolean handleBackPressed() {
        activity.finish();
        return true;
    }

    private void restartToMainScreen() {
        Intent intent = new Intent(context, AgreementActivity.isAgreementRequired() ? AgreementActivity.class : MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        activity.finish();
    }
}

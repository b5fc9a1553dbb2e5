package unnamed;

import android.content.Context;

import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.view.dialogs.ChangePasswordDialog;

/**
 * The profile screen's mobile-bank password sheet: ChangePasswordDialog, whose new password goes
 * to onPasswordChange, or to onSecondPasswordChange when it is opened for the transfer password.
 */
public class ChangeMobileBankPinDialog extends ChangePasswordDialog {

    public ChangeMobileBankPinDialog(Context context, int layoutId, boolean cancelable, boolean showAlert,
                                     BaseRequest.Builder authenticatedBuilder, ProfileListener profileListener) {
        this(context, layoutId, cancelable, showAlert, authenticatedBuilder, profileListener, false);
    }

    public ChangeMobileBankPinDialog(Context context, int layoutId, boolean cancelable, boolean showAlert,
                                     BaseRequest.Builder authenticatedBuilder, final ProfileListener profileListener,
                                     final boolean transferPassword) {
        super(context, layoutId, cancelable, showAlert, authenticatedBuilder, new com.lannedor.mbank.interfaces.ProfileListener() {
            @Override
            public void onMobileBankPasswordChanged(BaseRequest.Builder builder, String password, String newPassword) {
                if (transferPassword)
                    profileListener.onSecondPasswordChange(builder, password, newPassword);
                else
                    profileListener.onPasswordChange(builder, password, newPassword);
            }

            @Override
            public void onUsernameChanged(BaseRequest.Builder builder, String oldUsername, String newUsername) {
            }

            @Override
            public void onLogoutConfirmation() {
            }
        });
    }
}

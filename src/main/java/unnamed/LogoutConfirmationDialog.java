package unnamed;

import android.content.Context;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The profile screen's logout question: com.lannedor.mbank.view.dialogs.LogoutConfirmationDialog,
 * whose "yes" calls the listener's onLogout.
 */
public class LogoutConfirmationDialog extends com.lannedor.mbank.view.dialogs.LogoutConfirmationDialog {

    public LogoutConfirmationDialog(Context context, int layoutId, boolean cancelable, final ProfileListener profileListener) {
        super(context, layoutId, cancelable, new com.lannedor.mbank.interfaces.ProfileListener() {
            @Override
            public void onMobileBankPasswordChanged(BaseRequest.Builder builder, String password, String confirmPassword) {
            }

            @Override
            public void onUsernameChanged(BaseRequest.Builder builder, String oldUsername, String newUsername) {
            }

            @Override
            public void onLogoutConfirmation() {
                profileListener.onLogout();
            }
        });
    }
}

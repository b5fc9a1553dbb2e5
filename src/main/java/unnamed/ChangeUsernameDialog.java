package unnamed;

import android.content.Context;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The profile screen's username sheet: com.lannedor.mbank.view.dialogs.ChangeUsernameDialog. The
 * sheet asks for no password; the one entered at authentication (in the builder) is passed on as
 * the current password.
 */
public class ChangeUsernameDialog extends com.lannedor.mbank.view.dialogs.ChangeUsernameDialog {

    public ChangeUsernameDialog(Context context, int layoutId, boolean cancelable,
                                final BaseRequest.Builder authenticatedBuilder, final ProfileListener profileListener) {
        super(context, layoutId, cancelable, authenticatedBuilder, new com.lannedor.mbank.interfaces.ProfileListener() {
            @Override
            public void onMobileBankPasswordChanged(BaseRequest.Builder builder, String password, String confirmPassword) {
            }

            @Override
            public void onUsernameChanged(BaseRequest.Builder builder, String oldUsername, String newUsername) {
                profileListener.onUsernameChange(builder, oldUsername, newUsername, builder.getPassword());
            }

            @Override
            public void onLogoutConfirmation() {
            }
        });
    }
}

package unnamed;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The profile screen's side of its dialogs: a new login or transfer password, a new username, and
 * the logout confirmation.
 */
public interface ProfileListener {

    void onPasswordChange(BaseRequest.Builder authenticatedBuilder, String oldPassword, String newPassword);

    void onSecondPasswordChange(BaseRequest.Builder authenticatedBuilder, String oldPassword, String newPassword);

    void onUsernameChange(BaseRequest.Builder authenticatedBuilder, String oldUserName, String currentUserName,
                          String currentPassword);

    void onLogout();
}

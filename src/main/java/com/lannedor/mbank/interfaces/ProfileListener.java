/*
 * Carries profile changes (password with confirmation, username old and new), each with a request
 * builder, plus logout confirmation.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

public interface ProfileListener {
    void onMobileBankPasswordChanged(BaseRequest.Builder builder, String password, String confirmPassword);
    void onUsernameChanged(BaseRequest.Builder builder, String oldUsername, String newUsername);
    void onLogoutConfirmation();
}

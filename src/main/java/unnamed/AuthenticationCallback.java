package unnamed;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * Answer to AuthenticationManager.authenticate: the request builder carrying the session or the
 * user's credentials, or why none could be made.
 */
public interface AuthenticationCallback {

    void onAuthenticationComplete(int requestCode, BaseRequest.Builder builder, long transactionId);

    void onCardInformationNotComplete(int requestCode, long transactionId);

    void onRegisterNotComplete(int requestCode, long transactionId);
}

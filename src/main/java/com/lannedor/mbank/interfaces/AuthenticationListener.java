/*
 * Reports three outcomes of authentication, each with a result code and transaction id.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

public interface AuthenticationListener {

    void onAuthenticationComplete(int resultCode, BaseRequest.Builder requestBuilder, long transactionId);

    void onCardInformationNotComplete(int resultCode, long transactionId);

    void onRegisterNotComplete(int responseCode, long transactionId, AppPageFragment fragment);
}

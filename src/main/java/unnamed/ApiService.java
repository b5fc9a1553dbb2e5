/*
 * Declares a backend's HTTP endpoints for Retrofit. Each one is a POST that sends its argument as
 * the request body, and the reply is converted into the named response type. The paths carry no
 * leading slash, so Retrofit resolves them against the base URL's path. A method returning Call
 * sends nothing until the caller runs execute or enqueue, and each Call runs only once. A method
 * returning Observable needs an RxJava call adapter registered on the Retrofit instance.
 */
package unnamed;

import com.lannedor.mbank.network.request.AccountListRequest;
import com.lannedor.mbank.network.request.ActivateRequest;
import com.lannedor.mbank.network.request.AgreementRequest;
import com.lannedor.mbank.network.request.AutoEventListRequest;
import com.lannedor.mbank.network.request.ChangePasswordRequest;
import com.lannedor.mbank.network.request.ChangePinRequest;
import com.lannedor.mbank.network.request.ChangeUsernameRequest;
import com.lannedor.mbank.network.request.CharityPaymentRequest;
import com.lannedor.mbank.network.request.CheckNationalCodeRequest;
import com.lannedor.mbank.network.request.CheckNationalCodeResponse;
import com.lannedor.mbank.network.request.GenerateCardPinRequest;
import com.lannedor.mbank.network.request.GenerateCardPinResponse;
import com.lannedor.mbank.network.request.KeyExchangeRequest;
import com.lannedor.mbank.network.request.LoginRequest;
import com.lannedor.mbank.network.request.OTPKalaCardRequest;
import com.lannedor.mbank.network.request.OTPRequest;
import com.lannedor.mbank.network.request.OwnerRequest;
import com.lannedor.mbank.network.request.PublicKeyRequest;
import com.lannedor.mbank.network.request.RegisterRequest;
import com.lannedor.mbank.network.request.SuspendCardRequest;
import com.lannedor.mbank.network.response.AccountListResponse;
import com.lannedor.mbank.network.response.ActivateResponse;
import com.lannedor.mbank.network.response.AutoEventListResponse;
import com.lannedor.mbank.network.response.ChangePasswordResponse;
import com.lannedor.mbank.network.response.ChangePinResponse;
import com.lannedor.mbank.network.response.ChangeUsernameResponse;
import com.lannedor.mbank.network.response.CharityPaymentResponse;
import com.lannedor.mbank.network.response.KeyExchangeResponse;
import com.lannedor.mbank.network.response.LoginResponse;
import com.lannedor.mbank.network.response.OTPKalaCardResponse;
import com.lannedor.mbank.network.response.OTPResponse;
import com.lannedor.mbank.network.response.OwnerResponse;
import com.lannedor.mbank.network.response.PublicKeyResponse;
import com.lannedor.mbank.network.response.RegisterResponse;
import com.lannedor.mbank.network.response.SuspendCardResponse;
import com.lannedor.mbank.network.openDeposit.changeSecondPin.SetSecondPinRequest;
import com.lannedor.mbank.network.openDeposit.changeSecondPin.SetSecondPinResponse;
import com.lannedor.mbank.view.openDepositView.pojo.OpenDepositStatusRequest;
import com.lannedor.mbank.view.openDepositView.pojo.OpenDepositStatusResponse;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("public/owner")
    Call<OwnerResponse> getOwner(@Body OwnerRequest body);

    /**
     * Takes the same request and response types as exchangeKey below, but posts to "security"
     * without the "user/" prefix, so the two calls reach different server paths.
     */
    @POST("security")
    Call<KeyExchangeResponse> exchangeKeyThroughGateway(@Body KeyExchangeRequest body);

    @POST("user/security")
    Call<KeyExchangeResponse> exchangeKey(@Body KeyExchangeRequest body);

    @POST("user/public-key")
    Call<PublicKeyResponse> getPublicKey(@Body PublicKeyRequest body);

    @POST("user/login")
    Call<LoginResponse> login(@Body LoginRequest body);

    /**
     * Shares LoginRequest and LoginResponse with login, so one request class has to serve both
     * paths.
     */
    @POST("v2/user/login")
    Call<LoginResponse> loginV2(@Body LoginRequest body);

    @POST("user/change-password")
    Call<ChangePasswordResponse> changePassword(@Body ChangePasswordRequest body);

    /**
     * Reuses the password-change request and response classes for a second password on a deposit
     * path.
     */
    @POST("deposit/change-second-password")
    Call<ChangePasswordResponse> changeSecondTransferPassword(@Body ChangePasswordRequest body);

    @POST("user/change-username")
    Call<ChangeUsernameResponse> changeUsername(@Body ChangeUsernameRequest body);

    @POST("card/change-pin")
    Call<ChangePinResponse> changePin(@Body ChangePinRequest body);

    @POST("card/otp")
    Call<OTPResponse> generateOtp(@Body OTPRequest body);

    @POST("card/hot-card-by-pin")
    Call<SuspendCardResponse> suspendCard(@Body SuspendCardRequest body);

    @POST("user/card-deposit")
    Call<AccountListResponse> getAccounts(@Body AccountListRequest body);

    @POST("deposit/auto-transfer-list")
    Call<AutoEventListResponse> getAutoEventList(@Body AutoEventListRequest body);

    /**
     * The reply is read as the plain BaseResponse, not a dedicated subclass.
     */
    @POST("user/agreement")
    Call<BaseResponse> agree(@Body AgreementRequest body);

    /**
     * CheckNationalCodeResponse is imported from the request package, unlike the other response
     * types, so moving it means changing that import.
     */
    @POST("user/check-national-code")
    Call<CheckNationalCodeResponse> checkNationalCode(@Body CheckNationalCodeRequest body);

    @POST("v2/user/register")
    Call<RegisterResponse> registerWithNationalCode(@Body RegisterRequest body);

    @POST("v2/user/activate")
    Call<ActivateResponse> activateWithNationalCode(@Body ActivateRequest body);

    /**
     * Shares its path with the Observable overload below. The argument's type picks which method
     * runs, and so which classes and which call style are used.
     */
    @POST("v2/user/open-deposit/generate-card-pin")
    Call<GenerateCardPinResponse> generateCardPin(@Body GenerateCardPinRequest body);

    /**
     * Fully qualified names are needed because the response's simple name clashes with the
     * imported GenerateCardPinResponse.
     */
    @POST("v2/user/open-deposit/generate-card-pin")
    Observable<com.lannedor.mbank.network.openDeposit.generateCardPin.GenerateCardPinResponse> generateCardPin(
            @Body com.lannedor.mbank.network.openDeposit.generateCardPin.GenerateCardPinRequestOnlineDeposit body);

    /**
     * The open-deposit endpoints from here on return Observable, so each subscription sends its
     * own request.
     */
    @POST("v2/user/open-deposit/status")
    Observable<OpenDepositStatusResponse> getStatusOpenDeposit(@Body OpenDepositStatusRequest body);

    @POST("v2/user/open-deposit/set-second-pin")
    Observable<SetSecondPinResponse> setSecondPin(@Body SetSecondPinRequest body);

    /**
     * The payment for an opening deposit and the check that the card's owner is the deposit's owner.
     * Both paths are proposed, in the open-deposit family above.
     */
    @POST("v2/user/open-deposit/check-payment")
    Observable<com.lannedor.mbank.network.openDeposit.checkPayment.CheckPaymentResponse> checkPayment(
            @Body com.lannedor.mbank.network.openDeposit.checkPayment.CheckPaymentRequest body);

    /**
     * The response class name is spelled "Responce" as declared in its package, and references
     * have to use it as it stands.
     */
    @POST("v2/user/open-deposit/set-card-owner")
    Observable<com.lannedor.mbank.network.openDeposit.setCardOwner.OpenDepositSetCardOwnerResponce> setCardOwner(
            @Body com.lannedor.mbank.network.openDeposit.setCardOwner.OpenDepositSetCardOwnerRequest body);

    /**
     * The path starts with a different service segment but is still relative, so it resolves
     * against the same base URL as the other endpoints.
     */
    @POST("wallet-service/api/v1/kala-card/customer/transaction-request")
    Call<OTPKalaCardResponse> generateOtpKalaCard(@Body OTPKalaCardRequest body);

    /**
     * A gift to a charity project, from a card or a deposit.
     */
    @POST("charity/payment")
    Call<CharityPaymentResponse> getPaymentResponse(@Body CharityPaymentRequest body);
}

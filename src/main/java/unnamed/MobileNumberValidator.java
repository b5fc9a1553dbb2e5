package unnamed;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.network.request.RegisterRequest;
import com.lannedor.mbank.network.response.RegisterResponse;
import com.lannedor.mbank.util.PasswordUtil;
import com.lannedor.sso.Verification;
import com.lannedor.sso.interfaces.IDeclareMobileNumberListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks for the verification code of a mobile number: from the bank server (validate, the request
 * that activateWithNationalCode answers) or through the SSO declare of the number (validateAndSend,
 * the pair of VerificationFragment.validateMobileNumber). The national code goes with the activate
 * request, not with this one.
 */
public class MobileNumberValidator {
    private final BaseActivity activity;
    private final String mobileNumber;
    private final MobileNumberValidatorListener listener;

    public MobileNumberValidator(BaseActivity activity, String mobileNumber, String nationalCode,
                                 MobileNumberValidatorListener listener) {
        this.activity = activity;
        this.mobileNumber = mobileNumber;
        this.listener = listener;
    }

    public void validate() {
        RegisterRequest request = new RegisterRequest.Builder()
                .mobile(mobileNumber)
                .device(DeviceIdProvider.getDeviceId(MBankApplication.appContext))
                .build();
        ApiClient2.getInstance().createService(ApiService.class).registerWithNationalCode(request)
                .enqueue(new ApiCallback3<RegisterResponse>(activity, "register") {
                    @Override
                    public void onSuccess(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(Call<RegisterResponse> call, Response<RegisterResponse> response, String message) {
                        listener.onError(message);
                    }
                });
    }

    public void validateAndSend() {
        // The same SSO settings and value functions as VerificationFragment.validateMobileNumber.
        Verification verification = new Verification(activity != null ? activity : MBankApplication.appContext,
                SsoConfig.getInstance().getSsoConfig(MBankApplication.appContext),
                null, null, null,
                value -> PasswordUtil.getInstance().decryptFirstSecond(value),
                value -> PasswordUtil.getInstance().encryptFirstSecond(value));
        verification.declareMobileNumber(mobileNumber, new IDeclareMobileNumberListener() {
            @Override
            public void onSuccessfully(@Nullable Integer code, @Nullable Integer waitSeconds) {
                listener.onSuccess();
            }

            @Override
            public void onEmptyParams(@NotNull String message) {
                listener.onEmptyParams(message);
            }

            @Override
            public void onFailure(@Nullable String errorCode, @Nullable String message) {
                listener.onError(message);
            }
        });
    }
}

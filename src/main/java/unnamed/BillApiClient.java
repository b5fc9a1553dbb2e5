package unnamed;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The Sabzpardaz bill service that reads bills out of the phone's bill SMS: its access token, the
 * sender numbers whose SMS are bills, and the parsing of a batch of SMS.
 */
public class BillApiClient {

    public static Service getService() {
        return AsrSabzpardazApiProvider.getInstance().create(Service.class);
    }

    public interface Service {

        @POST("auth/token")
        Call<AccessTokenResponse> getAccessToken(@Header("Channel") String channelName,
                                                 @Header("Client-Id") String clientId,
                                                 @Header("Authorization") String authorization);

        @POST("bill/organ-numbers")
        Call<OrganNumbersResponse> getOrganNumbersResponse(@Header("Authorization") String authorization,
                                                           @Header("Token") String token);

        @POST("bill/sms-parse")
        Call<ListResponse> getSMSBillParseResponse(@Header("Authorization") String authorization,
                                                   @Header("Token") String token,
                                                   @Body SmsParseRequest body);
    }
}

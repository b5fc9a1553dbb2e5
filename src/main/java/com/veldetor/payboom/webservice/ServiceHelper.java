/*
 * Builds a configured Retrofit client for the REST endpoints and exposes them as plain forwarding
 * methods. getInstance creates a new helper on every call. The constructor builds an OkHttp client
 * with optional header injection, logging and optional certificate pinning, then creates the
 * IRestService implementation once and keeps it for the helper's lifetime. Callers get unexecuted
 * Call objects and must run them with execute or enqueue.
 */
package com.veldetor.payboom.webservice;

import androidx.annotation.Nullable;

import com.veldetor.payboom.models.AddressModel;
import com.veldetor.payboom.models.LoginOrRegisterRequest;
import com.veldetor.payboom.models.LoginOrRegisterResponse;
import com.veldetor.payboom.models.MerchantQRInfo;
import com.veldetor.payboom.models.PaymentRequest;
import com.veldetor.payboom.models.PaymentResponse;
import com.veldetor.payboom.models.PromotionsResponse;
import com.veldetor.payboom.models.RegisterAddressRequest;
import com.veldetor.payboom.models.SendInvoiceRequest;
import com.veldetor.payboom.models.SendInvoiceResponse;
import com.veldetor.payboom.models.UpdateCustomerProfileRequest;
import com.veldetor.payboom.models.UpdateCustomerProfileResponse;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceHelper {
    private Retrofit restAdapter;
    private IRestService service;


    /**
     * The adapter has to exist before create, because the service implementation is generated from
     * it.
     */
    private ServiceHelper(String baseUrl, @Nullable CertificatePinner certificatePinner, String jwt, String clientIdentifier, String deviceId) {
        restAdapter = createAdapter(baseUrl, certificatePinner, jwt, clientIdentifier, deviceId);
        service = restAdapter.create(IRestService.class);
    }

    /**
     * The headers depend on which credentials are present. A non-null jwt adds Authorization,
     * Client and DeviceId. Otherwise, a non-null clientIdentifier adds only Client. When both are
     * null, no header interceptor is installed.
     */
    private Retrofit createAdapter(String baseUrl, @Nullable CertificatePinner certificatePinner, final String jwt, final String clientIdentifier, final String pDeviceId) {


        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        if (jwt != null)
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    // With jwt "abc" the value is "Bearer abc". addHeader appends rather than
                    // replaces, so an Authorization header already on the request is kept next to
                    // this one.
                    requestBuilder.addHeader("Authorization", "Bearer " + jwt);
                    requestBuilder.addHeader("Client", clientIdentifier);
                    requestBuilder.addHeader("DeviceId", pDeviceId);
                    return chain.proceed(requestBuilder.build());
                }
            });
        else if (clientIdentifier != null)
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    requestBuilder.addHeader("Client", clientIdentifier);
                    return chain.proceed(requestBuilder.build());
                }
            });


        // OkHttp runs application interceptors in the order they were added, so placing the logger
        // after the header interceptor lets it see the injected headers.
        builder.addInterceptor(new LoggingInterceptor());


        // Without a pinner, the client relies only on the platform's default certificate checks.
        if (certificatePinner != null)
            builder.certificatePinner(certificatePinner);

        GsonBuilder gson = new GsonBuilder();

        // For relative endpoint paths, Retrofit requires the base URL to end with a slash. The
        // Gson converter uses default settings because no options are set on the builder.
        return new Retrofit.Builder().baseUrl(baseUrl).client(builder.build()).addConverterFactory(GsonConverterFactory.create(gson.create())).build();
    }

    /**
     * Nothing is cached here. Each call creates a separate OkHttpClient and Retrofit pair, each
     * with its own connection pool, so callers that want reuse must keep the returned helper.
     */
    public static ServiceHelper getInstance(String baseUrl, @Nullable CertificatePinner certificatePinner, String jwt, String clientIdentifier, String pDeviceId) {
        return new ServiceHelper(baseUrl, certificatePinner, jwt, clientIdentifier, pDeviceId);
    }

    public Call<List<AddressModel>> getAddressList(String key) {
        return service.getAddressList(key);
    }

    public Call<PromotionsResponse> getOfferPromotion(String componentVersion) {
        return service.getOfferPromotion(componentVersion);
    }

    public Call<PromotionsResponse> getPromotions(String componentVersion,
                                                  int page,
                                                  int pageSize,
                                                  double lat,
                                                  double lng,
                                                  long locationTime,
                                                  int accuracy

    ) {
        return service.getPromotions(componentVersion, page, pageSize, lat, lng, locationTime, accuracy);
    }

    public Call<LoginOrRegisterResponse> loginRegister(LoginOrRegisterRequest loginOrRegisterRequest) {
        return service.loginRegister(loginOrRegisterRequest);
    }


    public Call<MerchantQRInfo> merchantQRInfo(String content) {
        return service.merchantQRInfo(content);
    }

    /**
     * This forwards to the interface's merchantCodeInfo, which sends the code as the merchantCode
     * query parameter.
     */
    public Call<MerchantQRInfo> merchantQRInfoByCode(String code) {
        return service.merchantCodeInfo(code);
    }

    /**
     * The payment endpoint path starts with a slash, so any path segment in the base URL is
     * dropped for this request.
     */
    public Call<PaymentResponse> payment(PaymentRequest paymentRequest) {
        return service.payment(paymentRequest);
    }

    public Call<AddressModel> saveAddress(RegisterAddressRequest registerAddressRequest) {
        return service.saveAddress(registerAddressRequest);
    }

    public Call<SendInvoiceResponse> sendInvoice(SendInvoiceRequest sendInvoiceRequest) {
        return service.sendInvoice(sendInvoiceRequest);
    }

    public Call<UpdateCustomerProfileResponse> updateCustomer(UpdateCustomerProfileRequest request) {
        return service.updateCustomer(request);
    }
}

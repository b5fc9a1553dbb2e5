/*
 * Declares the Retrofit HTTP endpoints that ServiceHelper turns into a working implementation and
 * forwards to, one public method per endpoint. Each method returns an unexecuted Call whose body
 * is converted by the converter the Retrofit instance was built with. GET methods send their
 * arguments as URL query parameters, and POST methods send one object as the request body. Paths
 * without a leading slash resolve under the base URL's path, while paths starting with a slash
 * resolve from the host root.
 */
package com.veldetor.payboom.webservice;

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

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IRestService {

    /**
     * The key is sent as the userKey query parameter, and Retrofit leaves out the parameter
     * entirely when the key is null.
     */
    @GET("identity/sso/addresses")
    Call<List<AddressModel>> getAddressList(@Query("userKey") String key);

    @GET("/loyalty/promotion/promotionOffer")
    Call<PromotionsResponse> getOfferPromotion(@Query("componentVersion") String componentVersion);

    /**
     * Every argument becomes a query parameter in its string form; for example page 2, pageSize 20
     * and lat 35.7 produce page=2&pageSize=20&lat=35.7 in the URL.
     */
    @GET("loyalty/promotion/promotionList/v2")
    Call<PromotionsResponse> getPromotions(
            @Query("componentVersion") String componentVersion,

            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("lat") double lat,
            @Query("lng") double lng,
            @Query("locationTime") long locationTime,
            @Query("accuracy") int accuracy
    );

    @POST("loyalty/promotion/loginOrRegister")
    Call<LoginOrRegisterResponse> loginRegister(@Body LoginOrRegisterRequest loginOrRegisterRequest);

    @GET("loyalty/merchantCustomer/qrInfo")
    Call<MerchantQRInfo> merchantQRInfo(@Query("content") String content);

    @GET("loyalty/merchantCustomer/getInfoByCode")
    Call<MerchantQRInfo> merchantCodeInfo(@Query("merchantCode") String merchantCode);


    @POST("/sales/v2/payment")
    Call<PaymentResponse> payment(@Body PaymentRequest paymentRequest);


    @POST("identity/sso/address")
    Call<AddressModel> saveAddress(@Body RegisterAddressRequest registerAddressRequest);

    @POST("/loyalty/invoice/sendInvoiceByCustomer")
    Call<SendInvoiceResponse> sendInvoice(@Body SendInvoiceRequest sendInvoiceRequest);

    @POST("loyalty/merchantCustomer/updateCustomer")
    Call<UpdateCustomerProfileResponse> updateCustomer(@Body UpdateCustomerProfileRequest request);

}

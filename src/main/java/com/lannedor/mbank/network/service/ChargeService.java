package com.lannedor.mbank.network.service;

import com.lannedor.mbank.network.request.ChargeProductRequest;
import com.lannedor.mbank.network.response.ChargeProductResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Charge products of an operator (charge server). The REST variant is chosen by a resource flag.
 */
public interface ChargeService {

    @POST("charge/products")
    Call<ChargeProductResponse> getChargeProduct(@Body ChargeProductRequest body);

    @POST("rest/charge/products")
    Call<ChargeProductResponse> getChargeProductFromRest(@Body ChargeProductRequest body);
}

package com.lannedor.mbank.network.service;

import com.lannedor.mbank.network.request.BillCardPaymentRequest;
import com.lannedor.mbank.network.request.BillDepositPaymentRequest;
import com.lannedor.mbank.network.request.ChargePinRequest;
import com.lannedor.mbank.network.request.TopUpRequest;
import com.lannedor.mbank.network.response.BillPaymentResponse;
import com.lannedor.mbank.network.response.ChargePinResponse;
import com.lannedor.mbank.network.response.TopUpResponse;

import unnamed.KalaCardPaymentBody;
import unnamed.TransactionErrorInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Bill payment, top-up and charge PIN purchase, each from a card or from a deposit.
 */
public interface PaymentService {

    @POST("card/bill-payment")
    Call<BillPaymentResponse> payBillByCard(@Body BillCardPaymentRequest body);

    @POST("deposit/bill-payment")
    Call<BillPaymentResponse> payBillByDeposit(@Body BillDepositPaymentRequest body);

    @POST("card/top-up")
    Call<TopUpResponse> getTopUpByCard(@Body TopUpRequest body);

    @POST("deposit/top-up")
    Call<TopUpResponse> getTopUpByDeposit(@Body TopUpRequest body);

    @POST("card/charge-pin")
    Call<ChargePinResponse> getChargePinByCard(@Body ChargePinRequest body);

    @POST("deposit/charge-pin")
    Call<ChargePinResponse> getChargePinByDeposit(@Body ChargePinRequest body);

    /**
     * The same bill payment by card, sent to the Sabzpardaz gateway.
     */
    @POST("card/bill-payment")
    Call<BillPaymentResponse> payBillByCardSabzpardaz(@Body BillCardPaymentRequest body);

    /**
     * Kala card purchase, sent to the payment microservice.
     */
    @POST("kala-card/payment")
    Call<TransactionErrorInfo> paymentKalaCard(@Body KalaCardPaymentBody body);
}

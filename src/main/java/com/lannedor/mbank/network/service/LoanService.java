package com.lannedor.mbank.network.service;

import com.lannedor.mbank.network.request.CardPayLoanRequest;
import com.lannedor.mbank.network.request.LoanDetailRequest;
import com.lannedor.mbank.network.request.LoanListRequest;
import com.lannedor.mbank.network.request.PayLoanRequest;
import com.lannedor.mbank.network.response.CardPayLoanResponse;
import com.lannedor.mbank.network.response.LoanDetailResponse;
import com.lannedor.mbank.network.response.LoanListResponse;
import com.lannedor.mbank.network.response.PayLoanResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The customer's loans, a loan's details and instalments, and instalment payment from a deposit
 * or from a card.
 */
public interface LoanService {

    @POST("loan/list")
    Call<LoanListResponse> getLoanList(@Body LoanListRequest body);

    @POST("loan/detail")
    Call<LoanDetailResponse> getLoanDetail(@Body LoanDetailRequest body);

    @POST("loan/pay")
    Call<PayLoanResponse> payLoanByDeposit(@Body PayLoanRequest body);

    @POST("card/pay-loan")
    Call<CardPayLoanResponse> payLoanByCard(@Body CardPayLoanRequest body);
}

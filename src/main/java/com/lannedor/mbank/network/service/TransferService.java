package com.lannedor.mbank.network.service;

import com.lannedor.mbank.network.request.AchTransferRequest;
import com.lannedor.mbank.network.request.CancelAchTransferRequest;
import com.lannedor.mbank.network.request.CardTransferRequest;
import com.lannedor.mbank.network.request.CartableAchNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableNormalTransferRequest;
import com.lannedor.mbank.network.request.CartableRTGSNormalTransferRequest;
import com.lannedor.mbank.network.request.GenerateTicketRequest;
import com.lannedor.mbank.network.request.InstitutionalTransferRequest;
import com.lannedor.mbank.network.request.MoneyTransferRulesRequest;
import com.lannedor.mbank.network.request.NormalTransferRequest;
import com.lannedor.mbank.network.request.RtgsNormalTransferRequest;
import com.lannedor.mbank.network.request.TransferReasonsRequest;
import com.lannedor.mbank.network.response.AchNormalTransferResponse;
import com.lannedor.mbank.network.response.CancelAchTransferResponse;
import com.lannedor.mbank.network.response.CardTransferResponse;
import com.lannedor.mbank.network.response.CartableBean;
import com.lannedor.mbank.network.response.GenerateTicketResponse;
import com.lannedor.mbank.network.response.InstitutionalTransferResponse;
import com.lannedor.mbank.network.response.NormalTransferResponse;
import com.lannedor.mbank.network.response.RtgsTransferResponse;
import com.lannedor.mbank.network.response.TransferConstraintResponseBeanClient;
import com.lannedor.mbank.network.response.TransferReasonsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Money transfers. The cartable variants (multi-signature sources) only put the transfer into the
 * cartable and answer with the new cartable item.
 */
public interface TransferService {

    @POST("card/transfer")
    Call<CardTransferResponse> cardTransfer(@Body CardTransferRequest body);

    @POST("deposit/normal-transfer")
    Call<NormalTransferResponse> normalTransfer(@Body NormalTransferRequest body);

    @POST("deposit/ach-normal-transfer")
    Call<AchNormalTransferResponse> achTransfer(@Body AchTransferRequest body);

    @POST("deposit/rtgs-normal-transfer")
    Call<RtgsTransferResponse> rtgsTransfer(@Body RtgsNormalTransferRequest body);

    @POST("deposit/institutional-transfer")
    Call<InstitutionalTransferResponse> institutionalTransfer(@Body InstitutionalTransferRequest body);

    @POST("cartable/normal-transfer")
    Call<CartableBean> cartableNormalTransfer(@Body CartableNormalTransferRequest body);

    @POST("cartable/ach-normal-transfer")
    Call<CartableBean> cartableACHNormalTransfer(@Body CartableAchNormalTransferRequest body);

    @POST("cartable/rtgs-normal-transfer")
    Call<CartableBean> cartableRTGSNormalTransfer(@Body CartableRTGSNormalTransferRequest body);

    /**
     * A one-time ticket for a deposit transfer, asked with the user's password or the session.
     */
    @POST("deposit/ticket")
    Call<GenerateTicketResponse> generateDepositTicket(@Body GenerateTicketRequest body);

    /**
     * The transfer limits of the user's sources.
     */
    @POST("transfer/rules")
    Call<TransferConstraintResponseBeanClient> getRules(@Body MoneyTransferRulesRequest body);

    /**
     * The reasons an ACH or RTGS transfer may give, for the type asked.
     */
    @POST("transfer/reasons")
    Call<TransferReasonsResponse> getTransferReasons(@Body TransferReasonsRequest body);

    @POST("deposit/cancel-ach-transfer")
    Call<CancelAchTransferResponse> cancelAchTransfer(@Body CancelAchTransferRequest body);
}

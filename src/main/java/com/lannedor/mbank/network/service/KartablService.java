package com.lannedor.mbank.network.service;

import com.lannedor.mbank.network.request.KartablApproveRequest;
import com.lannedor.mbank.network.request.KartablCancelRequest;
import com.lannedor.mbank.network.request.KartablCommandRequest;
import com.lannedor.mbank.network.request.KartablExecuteRequest;
import com.lannedor.mbank.network.request.KartablListRequest;
import com.lannedor.mbank.network.response.KartablApproveResponse;
import com.lannedor.mbank.network.response.KartablCancelResponse;
import com.lannedor.mbank.network.response.KartablCommandResponse;
import com.lannedor.mbank.network.response.KartablExecuteResponse;
import com.lannedor.mbank.network.response.KartablListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Kartabl (approval queue) requests: list, commands of an item, approve, cancel, execute.
 */
public interface KartablService {

    @POST("kartabl/list")
    Call<KartablListResponse> getKartablList(@Body KartablListRequest body);

    @POST("kartabl/commands")
    Call<KartablCommandResponse> getKartablCommands(@Body KartablCommandRequest body);

    @POST("kartabl/approve")
    Call<KartablApproveResponse> approveKartabl(@Body KartablApproveRequest body);

    @POST("kartabl/cancel")
    Call<KartablCancelResponse> cancelKartabl(@Body KartablCancelRequest body);

    @POST("kartabl/execute")
    Call<KartablExecuteResponse> executeKartabl(@Body KartablExecuteRequest body);
}

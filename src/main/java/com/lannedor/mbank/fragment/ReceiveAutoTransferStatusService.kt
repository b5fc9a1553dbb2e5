package com.lannedor.mbank.fragment

import com.lannedor.mbank.network.response.AutoTransferStatusResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The auto-transfer status of one regular auto transfer (its regularAutoTransferId in a JSON
 * body), under the path of unnamed.AutoTransferApi's status call.
 */
interface ReceiveAutoTransferStatusService {
    @POST("deposit/auto-transfer-status")
    fun execute(@Body body: RequestBody): Call<AutoTransferStatusResponse?>
}

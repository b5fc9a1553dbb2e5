package com.lannedor.sso.service

import com.lannedor.sso.service.model.SSOApiModels
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The SSO server's calls, relative to SSOApiClient's base URL. The scoped token call is signed
 * with the user's token ("Bearer ..."); the mobile number calls name the device and the host app.
 */
interface SSOApiInterface {

    @POST("user/loginOrRegister")
    fun loginOrRegister(@Body request: SSOApiModels.LoginOrRegisterRequest): Call<SSOApiModels.LoginOrRegisterResponse>

    @POST("token/{scope}")
    fun getTokenForScope(@Header("Authorization") authorization: String,
                         @Path("scope") scope: String): Call<SSOApiModels.TokenForScopeResponse>

    @POST("mobile/declare")
    fun declareMobileNumber(@Header("DeviceId") deviceId: String,
                            @Header("TrustedSource") trustedSource: String,
                            @Body request: SSOApiModels.DeclareMobileNumberRequest): Call<SSOApiModels.DeclareMobileNumberResponse>

    @POST("mobile/validate")
    fun validateMobileNumber(@Header("DeviceId") deviceId: String,
                             @Header("TrustedSource") trustedSource: String,
                             @Body request: SSOApiModels.ValidateMobileNumberRequest): Call<SSOApiModels.ValidateMobileNumberResponse>
}

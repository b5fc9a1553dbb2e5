/*
 * Retrofit interface with three POST endpoints. Retrofit builds the implementation. Each method
 * returns an unexecuted Call that the caller must execute or enqueue. The request object is sent
 * as the body through the Retrofit instance's converter.
 */
package com.lannedor.notification.service;

import com.lannedor.notification.service.model.UserFcmTokenUpdateRequest;
import com.lannedor.notification.service.model.UserFcmTokenUpdateResponse;
import com.lannedor.notification.service.model.UserRegisterRequest;
import com.lannedor.notification.service.model.UserRegisterResponse;
import com.lannedor.notification.service.model.UserUpdateRequest;
import com.lannedor.notification.service.model.UserUpdateResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IFcmService {

    /**
     * The paths start with a slash, so Retrofit resolves them against the base URL's host and
     * drops any path the base URL has.
     */
    @POST("/adanotification/api/registerUser")
    Call<UserRegisterResponse> registerUser(@Body UserRegisterRequest userRegisterRequest);

    @POST("/adanotification/api/updateUser")
    Call<UserUpdateResponse> updateUser(@Body UserUpdateRequest userUpdateRequest);

    @POST("/adanotification/api/updateUserFcmToken")
    Call<UserFcmTokenUpdateResponse> updateUserFcmToken(@Body UserFcmTokenUpdateRequest userFcmTokenUpdateRequest);
}

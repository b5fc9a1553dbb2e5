package com.lannedor.notification.service;

import com.lannedor.notification.service.model.UserFcmTokenUpdateRequest;
import com.lannedor.notification.service.model.UserFcmTokenUpdateResponse;
import com.lannedor.notification.service.model.UserRegisterRequest;
import com.lannedor.notification.service.model.UserRegisterResponse;
import com.lannedor.notification.service.model.UserUpdateRequest;
import com.lannedor.notification.service.model.UserUpdateResponse;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static facade over one shared IFcmService. Every call throws NullPointerException until
 * initService has run at least once.
 */
public class FcmService {

    private static IFcmService service;

    /**
     * Debug mode logs every request and response body.
     */
    public static void initService(boolean isDebug) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (isDebug) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
        }
        // Interface paths begin with "/", so only the scheme and host of this base URL matter.
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl("https://notification.service.example/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .build();
        service = restAdapter.create(IFcmService.class);
    }

    public static Call<UserRegisterResponse> registerUser(UserRegisterRequest userRegisterRequest) {
        return service.registerUser(userRegisterRequest);
    }

    public static Call<UserUpdateResponse> updateUser(UserUpdateRequest userUpdateRequest) {
        return service.updateUser(userUpdateRequest);
    }

    public static Call<UserFcmTokenUpdateResponse> updateUserFcmToken(UserFcmTokenUpdateRequest userFcmTokenUpdateRequest) {
        return service.updateUserFcmToken(userFcmTokenUpdateRequest);
    }
}

package unnamed;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {
    public static ApiClient3 getInstance() {
        return ApiClient3.getInstance();
    }

    public static ApiService createApiService(Context c) {
        // Each call builds a new Retrofit instance and service proxy; nothing is cached.
        return createRetrofit(c).create(ApiService.class);
    }

    public static Retrofit createRetrofit(Context c) {
        return new Retrofit.Builder()
                .baseUrl("")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

/*
 * Builds Retrofit clients against the server URL read from string resources, using Gson
 * conversion; each createApiService call builds a new Retrofit instance, while getInstance returns
 * a shared client.
 */
package unnamed;

import android.content.Context;

import com.lannedor.mbank.sina.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {
    public static ApiClient3 getInstance() {
        return ApiClient3.getInstance();
    }

    public static ApiService createApiService(Context c) {
        return createRetrofit(c).create(ApiService.class);
    }

    public static Retrofit createRetrofit(Context c) {
        return new Retrofit.Builder()
                .baseUrl(c.getString(R.string.charity_server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

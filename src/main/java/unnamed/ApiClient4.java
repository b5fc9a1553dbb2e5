/*
 * Builds one shared Retrofit instance aimed at the transaction server and hands out service
 * proxies created from it. The constructor runs initClient, which configures the OkHttp builder
 * and then builds Retrofit on the resulting client, so createService relies on that having
 * finished. The client gets logging, the interceptor from HttpClientProvider, timeouts, optional
 * certificate pinning and a header interceptor.
 */
package unnamed;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient4 {
    public Retrofit retrofit;
    public static ApiClient4 instance;

    /**
     * Kept as a field so initClient adds every interceptor and setting to this one builder before
     * it is built into the client.
     */
    public OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    public ApiClient4() {
        initClient();
    }

    public static ApiClient4 getInstance() {
        if (instance == null)
            instance = new ApiClient4();
        return instance;
    }

    public <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    public final void initClient() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ServerAddresses.getTransactionServerIp())
                .addConverterFactory(GsonConverterFactory.create());
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(NetworkLogConfig.level);
        clientBuilder.addInterceptor(logInterceptor);
        clientBuilder.addInterceptor(HttpClientProvider.INSTANCE.getChuckInterceptor());
        // Connecting may take up to 15 seconds and waiting for response data up to 50 seconds
        // before the call fails.
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS).readTimeout(50, TimeUnit.SECONDS);
        // Pinning is applied only when the certificate_pinning boolean resource is true; otherwise
        // the client uses default certificate checks.
        if (MBankApplication.appContext.getResources().getBoolean(R.bool.certificate_pinning))
            clientBuilder.certificatePinner(HttpClientProvider.getDefaultPinner());
        // Interceptors run in the order they were added, so the logging and HttpClientProvider
        // interceptors above see each request before these headers are set.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            // header() replaces any existing value with the same name, and the string
            // concatenation turns a null key or value into the text null.
            for (Map.Entry entry : NetworkUtils.getHeaders().entrySet())
                requestBuilder.header("" + entry.getKey(), "" + entry.getValue());

            // Keeps the original method and body so only the headers differ from the request the
            // caller built.
            requestBuilder.method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        retrofit = builder.client(clientBuilder.build())
                .build();
    }


}

package unnamed;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the main bank server. Subclasses change the base URL (and pins); each builds its
 * Retrofit on first use. Requests carry the NetworkUtils headers; its pins apply when
 * the certificate_pinning resource flag is true, and only https is let through.
 */
public class ApiClient3 {
    private static ApiClient3 instance;
    private Retrofit retrofit;

    public static synchronized ApiClient3 getInstance() {
        if (instance == null)
            instance = new ApiClient3();
        return instance;
    }

    public static ApiClient3 getClient() {
        return getInstance();
    }

    protected String getBaseUrl() {
        return ServerAddresses.getMainServerIp();
    }

    protected CertificatePinner getPinner() {
        return HttpClientProvider.getMainPinner();
    }

    /**
     * Bodies are sent in plain JSON by these clients; none of them encrypts a body.
     */
    public static boolean isEncryptionAllowed(String serverUrl) {
        return false;
    }

    public synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(50, TimeUnit.SECONDS);
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(NetworkLogConfig.level);
            clientBuilder.addInterceptor(logInterceptor);
            clientBuilder.addInterceptor(HttpClientProvider.INSTANCE.getChuckInterceptor());
            clientBuilder.addInterceptor(HttpClientProvider.INSTANCE.getSchemeInterceptor());
            if (MBankApplication.appContext.getResources().getBoolean(R.bool.certificate_pinning))
                clientBuilder.certificatePinner(getPinner());
            clientBuilder.addInterceptor(chain -> {
                Request.Builder requestBuilder = chain.request().newBuilder();
                for (Map.Entry<String, String> entry : NetworkUtils.getHeaders().entrySet())
                    requestBuilder.header(entry.getKey(), entry.getValue());
                return chain.proceed(requestBuilder.build());
            });
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(clientBuilder.build())
                    .build();
        }
        return retrofit;
    }

    public <S> S create(Class<S> serviceClass) {
        return getRetrofit().create(serviceClass);
    }

    public <S> S createService(Class<S> serviceClass) {
        return create(serviceClass);
    }

    public <S> S getService(Class<S> serviceClass) {
        return create(serviceClass);
    }
}

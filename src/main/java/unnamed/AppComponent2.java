/*
 * Wires the app's networking and analytics object graph by hand. The Builder gathers an
 * application and two modules, the constructor calls initialize, and initialize creates every
 * provider field in dependency order. Seven HTTP service chains share one Gson-based converter
 * factory, call adapter factory, cache, cache size and logging interceptor. Each chain adds its
 * own certificate pinner and base URL, builds an OkHttpClient, then a Retrofit, then the service
 * interface. Pinners come from the NetworkModule, and base URLs and the cache size from the
 * StorageModule. Getters call get() on the matching provider.
 */
package unnamed;

import dagger.internal.Preconditions;
import android.content.Context;

import com.lannedor.mbank.MBankApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Holds one provider per binding and hands services out through its getters. All
 * fields are public and non-final, so reassigning one after construction changes what later get()
 * calls return.
 */
public final class AppComponent2 implements AppComponent {
  /**
   * Nine service-level providers, this one and the eight below, back the getters; the providers
   * they depend on are declared after the constructor.
   */
  public Provider<ApiService> apiService;

  public Provider<FirebaseAnalytics> firebaseAnalytics;

  public Provider<RemoteApiService> remoteService;

  public Provider<BackendApiService> backendService;

  public Provider<CloudApiService> cloudService;

  public Provider<MainApiService> mainService;

  public Provider<GatewayApiService> gatewayService;

  public Provider<AnalyticsTracker> analyticsApi;

  public Provider<PublicApiService> publicService;

  /**
   * Set the application on the returned builder before calling build(); without it build() throws.
   */
  public static AppComponentBuilder builder() {
    return new Builder();
  }

  @Override
  public ApiService getApiService() {
    // Each getter delegates to its provider, so whether a fresh or a shared object comes back is
    // decided by how initialize wrapped that provider.
    return apiService.get();
  }

  @Override
  public FirebaseAnalytics getAnalytics() {
    return firebaseAnalytics.get();
  }

  public RemoteApiService getRemoteApiService() {
    return remoteService.get();
  }

  public BackendApiService getBackendApiService() {
    return backendService.get();
  }

  public CloudApiService getCloudApiService() {
    return cloudService.get();
  }

  public MainApiService getMainApiService() {
    return mainService.get();
  }

  public GatewayApiService getGatewayApiService() {
    return gatewayService.get();
  }

  @Override
  public AnalyticsTracker getAnalyticsTracker() {
    return analyticsApi.get();
  }

  public PublicApiService getPublicApiService() {
    return publicService.get();
  }

  /**
   * Assignment order matters: each create call captures the current value of the fields it is
   * given, so a provider must be assigned before any line that passes it on, or the factory would
   * hold null. Calling this again replaces every provider with a newly built set.
   */
  public final void initialize(final Builder builder) {
    this.gson = DoubleCheck.provider(GsonFactory.create());

    this.converterFactory = DoubleCheck.provider(ConverterFactoryFactory.create(gson));

    this.callAdapterFactory = DoubleCheck.provider(CallAdapterFactoryFactory.create());

    // The application instance from the builder is the root for the context, the cache directory
    // and Firebase Analytics.
    this.application = InstanceFactory.create(builder.application);

    this.context = DoubleCheck.provider(ContextFactory.create(application));

    this.cacheDirectory = DoubleCheck.provider(CacheDirectoryFactory.create(builder.networkModule, context));

    this.cacheSize = DoubleCheck.provider(CacheSizeFactory.create(builder.storageModule));

    // One cache provider and one cache-size provider feed every HTTP client below, so all seven
    // clients share the same disk cache settings.
    this.cache = DoubleCheck.provider(CacheFactory.create(builder.networkModule, cacheDirectory, cacheSize));

    this.loggingInterceptor = DoubleCheck.provider(LoggingInterceptorFactory.create());

    this.mainCertificatePinner = DoubleCheck.provider(MainCertificatePinnerFactory.create(builder.networkModule));

    this.mainBaseUrl = DoubleCheck.provider(MainBaseUrlFactory.create(builder.storageModule));

    // In the main chain, the pinner and base URL feed the client, and the client plus base URL
    // feed the Retrofit; the api, backend and remote chains use this same five-argument client
    // form.
    this.mainHttpClient =
        DoubleCheck.provider(
            MainOkHttpClientFactory.create(cache, cacheSize, loggingInterceptor, mainCertificatePinner, mainBaseUrl));

    this.mainRetrofit =
        DoubleCheck.provider(
            MainRetrofitFactory.create(converterFactory, callAdapterFactory, mainHttpClient, mainBaseUrl));

    this.mainService = DoubleCheck.provider(MainApiServiceFactory.create(mainRetrofit));

    this.apiCertificatePinner = DoubleCheck.provider(ApiCertificatePinnerFactory.create(builder.networkModule));

    this.apiBaseUrl = DoubleCheck.provider(ApiBaseUrlFactory.create(builder.storageModule));

    this.apiHttpClient =
        DoubleCheck.provider(
            ApiOkHttpClientFactory.create(cache, cacheSize, loggingInterceptor, apiCertificatePinner, apiBaseUrl));

    this.apiRetrofit =
        DoubleCheck.provider(
            ApiRetrofitFactory.create(converterFactory, callAdapterFactory, apiHttpClient, apiBaseUrl));

    this.apiService =
        DoubleCheck.provider(RetrofitServiceFactory.create(apiRetrofit));

    this.gatewayCertificatePinner = DoubleCheck.provider(GatewayCertificatePinnerFactory.create(builder.networkModule));

    // The gateway, public and cloud clients take only four providers and no base URL, which is why
    // their base URL can be created after the client.
    this.gatewayHttpClient =
        DoubleCheck.provider(
            GatewayOkHttpClientFactory.create(cache, cacheSize, loggingInterceptor, gatewayCertificatePinner));

    this.gatewayBaseUrl = DoubleCheck.provider(GatewayBaseUrlFactory.create(builder.storageModule));

    this.gatewayRetrofit =
        DoubleCheck.provider(
            GatewayRetrofitFactory.create(converterFactory, callAdapterFactory, gatewayHttpClient, gatewayBaseUrl));

    this.gatewayService = DoubleCheck.provider(GatewayApiServiceFactory.create(gatewayRetrofit));

    this.publicCertificatePinner = DoubleCheck.provider(PublicCertificatePinnerFactory.create(builder.networkModule));

    this.publicHttpClient =
        DoubleCheck.provider(
            PublicOkHttpClientFactory.create(cache, cacheSize, loggingInterceptor, publicCertificatePinner));

    this.publicBaseUrl = DoubleCheck.provider(PublicBaseUrlFactory.create(builder.storageModule));

    // The public Retrofit is built by RetrofitFactory, which passes the four provided values to
    // RetrofitModule.provideRetrofit.
    this.publicRetrofit =
        DoubleCheck.provider(
            RetrofitFactory.create(
                converterFactory, callAdapterFactory, publicHttpClient, publicBaseUrl));

    this.publicService = DoubleCheck.provider(PublicApiServiceFactory.create(publicRetrofit));

    this.cloudCertificatePinner = DoubleCheck.provider(CloudCertificatePinnerFactory.create(builder.networkModule));

    // The cloud client goes through OkHttpClientFactory, which hands the cache, cache size,
    // interceptor and pinner to NetworkModule.provideOkHttpClient.
    this.cloudHttpClient =
        DoubleCheck.provider(
            OkHttpClientFactory.create(
                cache, cacheSize, loggingInterceptor, cloudCertificatePinner));

    this.cloudBaseUrl = DoubleCheck.provider(CloudBaseUrlFactory.create(builder.storageModule));

    this.cloudRetrofit =
        DoubleCheck.provider(CloudRetrofitFactory.create(converterFactory, callAdapterFactory, cloudHttpClient, cloudBaseUrl));

    this.cloudService = DoubleCheck.provider(CloudApiServiceFactory.create(cloudRetrofit));

    this.backendCertificatePinner = DoubleCheck.provider(BackendCertificatePinnerFactory.create(builder.networkModule));

    this.backendBaseUrl = DoubleCheck.provider(BackendBaseUrlFactory.create(builder.storageModule));

    this.backendHttpClient =
        DoubleCheck.provider(
            BackendOkHttpClientFactory.create(cache, cacheSize, loggingInterceptor, backendCertificatePinner, backendBaseUrl));

    this.backendRetrofit =
        DoubleCheck.provider(
            BackendRetrofitFactory.create(converterFactory, callAdapterFactory, backendHttpClient, backendBaseUrl));

    this.backendService = DoubleCheck.provider(BackendApiServiceFactory.create(backendRetrofit));

    this.remoteCertificatePinner = DoubleCheck.provider(RemoteCertificatePinnerFactory.create(builder.networkModule));

    this.remoteBaseUrl = DoubleCheck.provider(RemoteBaseUrlFactory.create(builder.storageModule));

    this.remoteHttpClient =
        DoubleCheck.provider(
            RemoteOkHttpClientFactory.create(cache, cacheSize, loggingInterceptor, remoteCertificatePinner, remoteBaseUrl));

    this.remoteRetrofit =
        DoubleCheck.provider(
            RemoteRetrofitFactory.create(converterFactory, callAdapterFactory, remoteHttpClient, remoteBaseUrl));

    this.remoteService = DoubleCheck.provider(RemoteApiServiceFactory.create(remoteRetrofit));

    // The analytics providers depend on nothing from the network chains: the Firebase one needs
    // only the application, and the tracker takes no input.
    this.firebaseAnalytics = DoubleCheck.provider(FirebaseAnalyticsFactory.create(application));

    this.analyticsApi = DoubleCheck.provider(AnalyticsTrackerFactory.create());
  }

  /**
   * This constructor is public, but it is normally reached through Builder.build(), which fills in
   * missing modules and rejects a missing application before this runs.
   */
  public AppComponent2(Builder builder) {
    initialize(builder);
  }

  /**
   * The infrastructure providers below are grouped per chain as pinner, base URL, HTTP client and
   * Retrofit.
   */
  public Provider<Gson> gson;

  public Provider<Converter.Factory> converterFactory;

  public Provider<CallAdapter.Factory> callAdapterFactory;

  public Provider<MBankApplication> application;

  public Provider<Context> context;

  public Provider<File> cacheDirectory;

  public Provider<Integer> cacheSize;

  public Provider<Cache> cache;

  public Provider<HttpLoggingInterceptor> loggingInterceptor;

  public Provider<CertificatePinner> mainCertificatePinner;

  public Provider<String> mainBaseUrl;

  public Provider<OkHttpClient> mainHttpClient;

  public Provider<Retrofit> mainRetrofit;

  public Provider<CertificatePinner> apiCertificatePinner;

  public Provider<String> apiBaseUrl;

  public Provider<OkHttpClient> apiHttpClient;

  public Provider<Retrofit> apiRetrofit;

  public Provider<CertificatePinner> gatewayCertificatePinner;

  public Provider<OkHttpClient> gatewayHttpClient;

  public Provider<String> gatewayBaseUrl;

  public Provider<Retrofit> gatewayRetrofit;

  public Provider<CertificatePinner> publicCertificatePinner;

  public Provider<OkHttpClient> publicHttpClient;

  public Provider<String> publicBaseUrl;

  public Provider<Retrofit> publicRetrofit;

  public Provider<CertificatePinner> cloudCertificatePinner;

  public Provider<OkHttpClient> cloudHttpClient;

  public Provider<String> cloudBaseUrl;

  public Provider<Retrofit> cloudRetrofit;

  public Provider<CertificatePinner> backendCertificatePinner;

  public Provider<String> backendBaseUrl;

  public Provider<OkHttpClient> backendHttpClient;

  public Provider<Retrofit> backendRetrofit;

  public Provider<CertificatePinner> remoteCertificatePinner;

  public Provider<String> remoteBaseUrl;

  public Provider<OkHttpClient> remoteHttpClient;

  public Provider<Retrofit> remoteRetrofit;

  /**
   * Collects the inputs for AppComponent2; only the application is mandatory.
   */
  public static final class Builder implements AppComponentBuilder {
    public NetworkModule networkModule;

    public StorageModule storageModule;

    public MBankApplication application;

    /**
     * Same as setApplication, but typed to the AppComponentBuilder interface so calls can chain
     * through it.
     */
    @Override
    public AppComponentBuilder application(MBankApplication application) {
      this.setApplication(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Missing modules fall back to default instances, so callers need to supply one only to use
      // different pinners, base URLs or cache size.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (storageModule == null) {
        this.storageModule = new StorageModule();
      }
      // Without an application, the context, cache directory and Firebase Analytics providers
      // could not be built, so build() stops here with IllegalStateException.
      if (application == null) {
        throw new IllegalStateException(MBankApplication.class.getCanonicalName() + " must be set");
      }
      return new AppComponent2(this);
    }

    public Builder setApplication(MBankApplication application) {
      // Dagger's checkNotNull throws NullPointerException on a null argument, so the null check in
      // build() catches the case where the application was never set.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }
}

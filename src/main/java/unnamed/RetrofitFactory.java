/*
 * Builds a Retrofit on each get() from a converter factory, a call adapter factory, an
 * OkHttpClient and a base URL string. All four are pulled from providers and handed to
 * RetrofitModule.provideRetrofit; AppComponent2 uses this for the public chain.
 */
package unnamed;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  public final Provider<Converter.Factory> converterFactoryProvider;

  public final Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  public final Provider<OkHttpClient> httpClientProvider;

  public final Provider<String> baseUrlProvider;

  /**
   * Stores the providers without calling them; nothing is read until get().
   */
  public RetrofitFactory(
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<String> baseUrlProvider) {
    this.converterFactoryProvider = converterFactoryProvider;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.httpClientProvider = httpClientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    // Each get() asks all four providers again, so the Retrofit reflects the client and base URL
    // they return at that moment.
    Retrofit retrofit = RetrofitModule.provideRetrofit(
        converterFactoryProvider.get(),
        callAdapterFactoryProvider.get(),
        httpClientProvider.get(),
        baseUrlProvider.get());
    // A null Retrofit from the module method becomes a NullPointerException with this message.
    Preconditions.checkNotNull(retrofit, "Cannot return null from a non-@Nullable @Provides method");
    return retrofit;
  }

  public static Factory<Retrofit> create(
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<OkHttpClient> httpClientProvider, Provider<String> baseUrlProvider) {
    return new RetrofitFactory(converterFactoryProvider, callAdapterFactoryProvider, httpClientProvider, baseUrlProvider);
  }
}

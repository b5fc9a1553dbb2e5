/*
 * Builds an OkHttpClient on each get() by reading its four providers and passing their values to
 * NetworkModule.provideOkHttpClient; AppComponent2 uses it for the cloud client.
 */
package unnamed;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  public final Provider<Cache> cacheProvider;

  public final Provider<Integer> timeoutProvider;

  public final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public final Provider<CertificatePinner> certificatePinnerProvider;

  public OkHttpClientFactory(Provider<Cache> cacheProvider,
      Provider<Integer> timeoutProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<CertificatePinner> certificatePinnerProvider) {
    this.cacheProvider = cacheProvider;
    this.timeoutProvider = timeoutProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.certificatePinnerProvider = certificatePinnerProvider;
  }

  @Override
  public OkHttpClient get() {
    // All four providers are read on every call, so whatever each returns at that moment goes into
    // the client.
    OkHttpClient client = NetworkModule.provideOkHttpClient(cacheProvider.get(), timeoutProvider.get(), loggingInterceptorProvider.get(), certificatePinnerProvider.get());
    // A null from provideOkHttpClient becomes a NullPointerException with this message instead of
    // reaching the caller.
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }

  /**
   * Static counterpart of the constructor, returning the Factory type that AppComponent2 wraps for
   * its cloud client.
   */
  public static Factory<OkHttpClient> create(
      Provider<Cache> cacheProvider, Provider<Integer> timeoutProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<CertificatePinner> certificatePinnerProvider) {
    return new OkHttpClientFactory(cacheProvider, timeoutProvider, loggingInterceptorProvider, certificatePinnerProvider);
  }
}

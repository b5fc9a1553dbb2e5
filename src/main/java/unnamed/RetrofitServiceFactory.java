/*
 * Supplies an ApiService on every get by taking a Retrofit instance from the provider and passing
 * it to RetrofitModule.provideApiService. A null service fails the precondition check with the
 * shown message.
 */
package unnamed;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RetrofitServiceFactory implements TypedProvider<ApiService> {
    public final Provider<Retrofit> provider;

    public RetrofitServiceFactory(Provider<Retrofit> provider) {
        this.provider = provider;
    }

    public static TypedProvider<ApiService> create(Provider<Retrofit> provider) {
        return new RetrofitServiceFactory(provider);
    }

    @Override
    public ApiService get() {
        ApiService apiService = RetrofitModule.provideApiService(provider.get());
        Preconditions.checkNotNull(apiService, "Cannot return null from a non-@Nullable @Provides method");
        return apiService;
    }
}

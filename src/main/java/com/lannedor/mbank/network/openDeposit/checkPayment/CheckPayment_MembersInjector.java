/*
 * Sets the public apiService field of CheckPayment from a Provider, so a Dagger component can fill
 * an instance that was built elsewhere; create wraps a provider in a new injector.
 */
package com.lannedor.mbank.network.openDeposit.checkPayment;

import dagger.MembersInjector;
import javax.inject.Provider;

import unnamed.ApiService;

public final class CheckPayment_MembersInjector implements MembersInjector<CheckPayment> {
  private final Provider<ApiService> apiServiceProvider;

  public CheckPayment_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<CheckPayment> create(
      Provider<ApiService> apiServiceProvider) {
    return new CheckPayment_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(CheckPayment instance) {
    // A null target is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls provider.get() once per injection; the provider's scope decides whether the ApiService
    // is shared or new.
    instance.apiService = apiServiceProvider.get();
  }
}

/*
 * Injects an ApiInterface from a Provider into the getApiInterface field of SetupMobileBank; that
 * field must be non-private and in this package for the assignment to compile. create wraps the
 * provider in a new injector.
 */
package com.lannedor.mbank.network.openDeposit.setupMobileBank;

import dagger.MembersInjector;
import javax.inject.Provider;

import unnamed.ApiInterface;

public final class SetupMobileBank_MembersInjector implements MembersInjector<SetupMobileBank> {
  private final Provider<ApiInterface> getApiInterfaceProvider;

  public SetupMobileBank_MembersInjector(Provider<ApiInterface> getApiInterfaceProvider) {
    this.getApiInterfaceProvider = getApiInterfaceProvider;
  }

  public static MembersInjector<SetupMobileBank> create(
      Provider<ApiInterface> getApiInterfaceProvider) {
    return new SetupMobileBank_MembersInjector(getApiInterfaceProvider);
  }

  @Override
  public void injectMembers(SetupMobileBank instance) {
    // A null target fails fast with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on each injection, so its scope decides whether instances share one
    // ApiInterface.
    instance.getApiInterface = getApiInterfaceProvider.get();
  }
}

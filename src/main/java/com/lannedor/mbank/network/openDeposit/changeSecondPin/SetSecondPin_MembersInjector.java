/*
 * Fills the getApiInterface field of a SetSecondPin from an ApiService provider for Dagger member
 * injection. create and the constructor only store the provider, and each injectMembers call asks
 * the provider for a value.
 */
package com.lannedor.mbank.network.openDeposit.changeSecondPin;

import dagger.MembersInjector;
import javax.inject.Provider;

import unnamed.ApiService;

public final class SetSecondPin_MembersInjector
    implements MembersInjector<SetSecondPin> {
  private final Provider<ApiService> getApiInterfaceProvider;

  public SetSecondPin_MembersInjector(
      Provider<ApiService> getApiInterfaceProvider) {
    this.getApiInterfaceProvider = getApiInterfaceProvider;
  }

  public static MembersInjector<SetSecondPin> create(
      Provider<ApiService> getApiInterfaceProvider) {
    return new SetSecondPin_MembersInjector(getApiInterfaceProvider);
  }

  @Override
  public void injectMembers(SetSecondPin instance) {
    // A null target is rejected with a NullPointerException before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.getApiInterface = getApiInterfaceProvider.get();
  }
}

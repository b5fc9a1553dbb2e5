/*
 * Fills the public apiService field of SetCardOwnerOpenDeposit from a Provider, so a Dagger
 * component can inject an instance it did not construct; create only wraps the provider.
 */
package com.lannedor.mbank.network.openDeposit.setCardOwner;

import dagger.MembersInjector;
import javax.inject.Provider;

import unnamed.ApiService;

public final class SetCardOwnerOpenDeposit_MembersInjector
    implements MembersInjector<SetCardOwnerOpenDeposit> {
  private final Provider<ApiService> apiServiceProvider;

  public SetCardOwnerOpenDeposit_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SetCardOwnerOpenDeposit> create(
      Provider<ApiService> apiServiceProvider) {
    return new SetCardOwnerOpenDeposit_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SetCardOwnerOpenDeposit instance) {
    // Rejects a null target before asking the provider for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Overwrites any ApiService already set; init then finds a non-null field and skips its
    // app-component fallback.
    instance.apiService = apiServiceProvider.get();
  }
}

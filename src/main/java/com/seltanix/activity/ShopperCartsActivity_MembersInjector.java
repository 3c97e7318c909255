/*
 * Dagger MembersInjector for ShopperCartsActivity: it first runs the base-class injector, then
 * assigns httpUtils and bitmapUtils from the two providers held since construction.
 */
package com.seltanix.activity;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.seltanix.BaseActicity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShopperCartsActivity_MembersInjector implements MembersInjector<ShopperCartsActivity> {
  private final MembersInjector<BaseActicity> supertypeInjector;
  private final Provider<HttpUtils> httpUtilsProvider;
  private final Provider<BitmapUtils> bitmapUtilsProvider;

  public ShopperCartsActivity_MembersInjector(MembersInjector<BaseActicity> supertypeInjector, Provider<HttpUtils> httpUtilsProvider, Provider<BitmapUtils> bitmapUtilsProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider surfaces
    // later, during injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert httpUtilsProvider != null;
    this.httpUtilsProvider = httpUtilsProvider;
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
  }

  @Override
  public void injectMembers(ShopperCartsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get afresh; whether that yields a shared or a new object depends on the
    // provider's binding.
    instance.httpUtils = httpUtilsProvider.get();
    instance.bitmapUtils = bitmapUtilsProvider.get();
  }

  public static MembersInjector<ShopperCartsActivity> create(MembersInjector<BaseActicity> supertypeInjector, Provider<HttpUtils> httpUtilsProvider, Provider<BitmapUtils> bitmapUtilsProvider) {  
      return new ShopperCartsActivity_MembersInjector(supertypeInjector, httpUtilsProvider, bitmapUtilsProvider);
  }
}

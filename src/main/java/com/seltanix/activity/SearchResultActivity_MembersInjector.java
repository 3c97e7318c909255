/*
 * Fills the injectable fields of a SearchResultActivity. It first runs the BaseActicity injector,
 * then sets bitmapUtils from its provider, calling the provider once per injection.
 */
package com.seltanix.activity;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.BaseActicity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchResultActivity_MembersInjector implements MembersInjector<SearchResultActivity> {
  private final MembersInjector<BaseActicity> supertypeInjector;
  private final Provider<BitmapUtils> bitmapUtilsProvider;

  public SearchResultActivity_MembersInjector(
      MembersInjector<BaseActicity> supertypeInjector,
      Provider<BitmapUtils> bitmapUtilsProvider) {
    // Both dependencies are required, but the asserts check this only when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bitmapUtilsProvider != null;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
  }

  @Override
  public void injectMembers(SearchResultActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class members are injected before the subclass field.
    supertypeInjector.injectMembers(instance);
    instance.bitmapUtils = bitmapUtilsProvider.get();
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<SearchResultActivity> create(
      MembersInjector<BaseActicity> supertypeInjector,
      Provider<BitmapUtils> bitmapUtilsProvider) {
    return new SearchResultActivity_MembersInjector(supertypeInjector, bitmapUtilsProvider);
  }
}

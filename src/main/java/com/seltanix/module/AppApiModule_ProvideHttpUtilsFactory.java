/*
 * Gives Dagger an HttpUtils by calling AppApiModule.provideHttpUtils on each get, with no caching,
 * and rejects a null result with NullPointerException.
 */
package com.seltanix.module;

import com.lidroid.xutils.HttpUtils;

import dagger.internal.Factory;

public final class AppApiModule_ProvideHttpUtilsFactory implements Factory<HttpUtils> {
  private final AppApiModule module;

  public AppApiModule_ProvideHttpUtilsFactory(AppApiModule module) {
    // A plain Java assert, checked only when assertions are enabled; otherwise a null module fails
    // in get.
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpUtils get() {
    HttpUtils provided = module.provideHttpUtils();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<HttpUtils> create(AppApiModule module) {
    return new AppApiModule_ProvideHttpUtilsFactory(module);
  }
}

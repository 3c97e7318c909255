/*
 * Gives Dagger a BitmapUtils: each get first fetches the Application from applicationProvider,
 * then passes it to AppMainModule.provideBitmapUtils, so the Application binding must be
 * resolvable before any BitmapUtils is built. Nothing is cached here, and a null result throws
 * NullPointerException.
 */
package com.seltanix.module;

import android.app.Application;

import com.lidroid.xutils.BitmapUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppMainModule_ProvideBitmapUtilsFactory implements Factory<BitmapUtils> {
  private final AppMainModule module;
  private final Provider<Application> applicationProvider;

  public AppMainModule_ProvideBitmapUtilsFactory(AppMainModule module,
      Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    // Like the module check, this assert runs only when assertions are enabled.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BitmapUtils get() {
    BitmapUtils provided = module.provideBitmapUtils(applicationProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BitmapUtils> create(AppMainModule module,
      Provider<Application> applicationProvider) {
    return new AppMainModule_ProvideBitmapUtilsFactory(module, applicationProvider);
  }
}

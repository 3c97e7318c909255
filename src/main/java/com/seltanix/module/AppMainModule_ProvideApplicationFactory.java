/*
 * Gives Dagger the Application by calling AppMainModule.provideApplication on each get, without
 * caching, and throws NullPointerException if that returns null.
 */
package com.seltanix.module;

import android.app.Application;

import dagger.internal.Factory;

public final class AppMainModule_ProvideApplicationFactory implements Factory<Application> {
  private final AppMainModule module;

  public AppMainModule_ProvideApplicationFactory(AppMainModule module) {
    // Checked only when Java assertions are enabled; a null module otherwise fails on the first
    // get.
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    Application provided = module.provideApplication();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Application> create(AppMainModule module) {
    return new AppMainModule_ProvideApplicationFactory(module);
  }
}

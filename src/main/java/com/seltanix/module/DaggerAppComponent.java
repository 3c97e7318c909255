/*
 * Builds the object graph for AppComponent. The Builder collects the two modules, initialize wires
 * factory providers in dependency order, and each inject method hands an activity to a members
 * injector that assigns its fields from those providers. Scoped providers wrap every binding, so
 * the Application, BitmapUtils and HttpUtils are each created once per component and then reused.
 */
package com.seltanix.module;

import android.app.Application;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.seltanix.activity.SearchResultActivity;
import com.seltanix.activity.SearchResultActivity_MembersInjector;
import com.seltanix.activity.ShopperCartsActivity;
import com.seltanix.activity.ShopperCartsActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Application> provideApplicationProvider;
  private Provider<BitmapUtils> provideBitmapUtilsProvider;
  private MembersInjector<SearchResultActivity> searchResultActivityMembersInjector;
  private Provider<HttpUtils> provideHttpUtilsProvider;
  private MembersInjector<ShopperCartsActivity> shopperCartsActivityMembersInjector;

  private DaggerAppComponent(Builder builder) {
    // The private constructor is only reached from Builder.build, which never passes null.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // This is wired first because the BitmapUtils factory below takes this provider as its
    // Application source; moving it later would hand that factory a null provider.
    this.provideApplicationProvider =
        ScopedProvider.create(AppMainModule_ProvideApplicationFactory.create(builder.appMainModule));

    this.provideBitmapUtilsProvider =
        ScopedProvider.create(AppMainModule_ProvideBitmapUtilsFactory.create(
            builder.appMainModule, provideApplicationProvider));

    // noOp means no superclass fields are injected, so this activity receives only the BitmapUtils
    // provider.
    this.searchResultActivityMembersInjector =
        SearchResultActivity_MembersInjector.create(
            MembersInjectors.noOp(), provideBitmapUtilsProvider);

    this.provideHttpUtilsProvider =
        ScopedProvider.create(AppApiModule_ProvideHttpUtilsFactory.create(builder.appApiModule));

    // Both activity injectors share provideBitmapUtilsProvider, so the two activities receive the
    // same BitmapUtils instance.
    this.shopperCartsActivityMembersInjector =
        ShopperCartsActivity_MembersInjector.create(
            MembersInjectors.noOp(),
            provideHttpUtilsProvider,
            provideBitmapUtilsProvider);
  }

  @Override
  public void inject(SearchResultActivity searchResultActivity) {
    searchResultActivityMembersInjector.injectMembers(searchResultActivity);
  }

  @Override
  public void inject(ShopperCartsActivity shopperCartsActivity) {
    shopperCartsActivityMembersInjector.injectMembers(shopperCartsActivity);
  }

  public static final class Builder {
    private AppMainModule appMainModule;
    private AppApiModule appApiModule;

    private Builder() {}

    public AppComponent build() {
      // AppMainModule has no default because it needs an Application, so it must be supplied.
      // AppApiModule has a no-argument constructor and is created here when it is absent.
      if (appMainModule == null) {
        throw new IllegalStateException("appMainModule must be set");
      }
      if (appApiModule == null) {
        this.appApiModule = new AppApiModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appMainModule(AppMainModule appMainModule) {
      if (appMainModule == null) {
        throw new NullPointerException("appMainModule");
      }
      this.appMainModule = appMainModule;
      return this;
    }

    public Builder appApiModule(AppApiModule appApiModule) {
      if (appApiModule == null) {
        throw new NullPointerException("appApiModule");
      }
      this.appApiModule = appApiModule;
      return this;
    }
  }
}

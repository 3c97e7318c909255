/*
 * Dagger component that joins both modules under singleton scope; each inject method fills the
 * injected fields of the activity it takes.
 */
package com.seltanix.module;

import com.seltanix.activity.SearchResultActivity;
import com.seltanix.activity.ShopperCartsActivity;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = { AppMainModule.class,AppApiModule.class})
public interface AppComponent {
    
	/**
	 * 	Component的注入目标
	 */
	 void inject(SearchResultActivity searchResultActivity);
	 void inject(ShopperCartsActivity shopperCartsActivity);
}

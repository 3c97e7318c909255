/*
 * Dagger module that supplies the network clients: one Retrofit-backed RApiService and one xUtils
 * HttpUtils, each scoped as a singleton so a component reuses the same instance.
 */
package com.seltanix.module;

import com.lidroid.xutils.HttpUtils;
import com.seltanix.httpretrofit2utils.RApiService;

import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class AppApiModule {
    @Provides
    @Singleton
    protected RApiService provideRApiService() {
        // Both the Gson converter and the RxJava adapter are registered, so endpoints may return
        // Call or Observable; relative endpoint paths resolve against the fixed base URL.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl("https://www.shop.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return mRetrofit.create(RApiService.class);
    }
    
    @Provides
    @Singleton
    protected HttpUtils provideHttpUtils() {
    	return new HttpUtils();
    }
    
}

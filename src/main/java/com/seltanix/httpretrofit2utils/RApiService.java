/*
 * Declares Retrofit endpoints for product queries. Each is a POST whose parameters travel as URL
 * query pairs taken from the map. The Cookie variants send the given string as a header, and the
 * Observable form needs the RxJava call adapter.
 */
package com.seltanix.httpretrofit2utils;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit2接口，回调Rxjava需要依赖rxjava，retrofit的RxjavaCallAdapterFactory
 */
public interface RApiService {

	/*************商品分类********************/
	// 取类别参数
	@POST("product/queryPartProduct")
	Call<ResponseBody> postCallGoodsDetails(@QueryMap Map<String, String> options);

	//传递cookie
	@POST("product/searchProduct")
	Call<ResponseBody> postCallString(@Header("Cookie")String cookie,@QueryMap Map<String, String> options);
	@POST("product/searchProduct")
	Observable<ResponseBody> postRxApiString(@Header("Cookie")String cookie,@QueryMap Map<String, String> options);

}

/*
 * Shows search results passed in the starting intent as a serialized list, or an empty-result
 * message when the intent's searchFlag is false or missing. Tapping a result opens
 * GoodsDetailsActivity with that item's ids. The search button queries again through Retrofit and
 * RxJava, using the text in the box and the session id read in onResume, and then replaces both
 * the list and its adapter. Pull gestures only end the refresh animation after one second and load
 * nothing.
 */
package com.seltanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.BaseActicity;
import com.seltanix.BaseApplication;
import com.seltanix.R;
import com.seltanix.adapter.MySearchAdapter;
import com.seltanix.bean.Search;
import com.seltanix.bean.SearchGoods;
import com.seltanix.httpretrofit2utils.RApiService;
import com.seltanix.httpretrofit2utils.RetrofitHelper;
import com.seltanix.module.AppComponent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchResultActivity extends BaseActicity implements AdapterView.OnItemClickListener {
    private HttpUtils httpUtils;
    @ViewInject(R.id.et_search)
    private EditText editText;
    @ViewInject(R.id.lv_search)
    private PullToRefreshListView searchListView;
    @ViewInject(R.id.bt_search)
    private Button button;
    @ViewInject(R.id.null_search_goods)
    private TextView tv;
    /**
     * The results currently shown. Each successful search replaces this list completely, and
     * onItemClick indexes into it.
     */
    private List<SearchGoods> mSearchProduct;
    private MySearchAdapter mySearch;
    /**
     * Set by dependency injection, through setupActivityComponent and again in initView.
     */
    @Inject
    BitmapUtils bitmapUtils;
    private String sessionId = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        appComponent.inject(this);
    }

    private void initView() {
        BaseApplication.getInstance().getAppComponent().inject(this);
		httpUtils = new HttpUtils();
        // Unless searchFlag is true, only the empty message is shown and nothing else is set up,
        // not even the item click listener.
        if (!getIntent().getBooleanExtra("searchFlag", false)) {
            tv.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
        } else {
            // Enters the refreshing state while the adapter is built from the intent's results,
            // then ends it at once, since no network load happens here.
            searchListView.setRefreshing();
            searchListView.setOnItemClickListener(this);
            tv.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            editText.setText(getIntent().getStringExtra("searchProductInfo"));
            // Puts the cursor at the end of the passed text. This requires searchProductInfo to be
            // present whenever searchFlag is true.
            editText.setSelection(getIntent().getStringExtra("searchProductInfo").length());
            // The initial results come from the searchProduct extra as a serialized list of
            // SearchGoods.
            mSearchProduct = (List<SearchGoods>) getIntent().getSerializableExtra("searchProduct");
            mySearch = new MySearchAdapter(mSearchProduct, getApplication(), bitmapUtils);
            searchListView.setAdapter(mySearch);
            searchListView.onRefreshComplete();
            // Both pull directions only close the refresh indicator after 1000 ms. No data is
            // fetched.
            searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    searchListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchListView.onRefreshComplete();
                        }
                    }, 1000);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    searchListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchListView.onRefreshComplete();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Position minus one indexes mSearchProduct, so the first result is expected at position 1 and
     * the row at position 0 is never read as an item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("productId", mSearchProduct.get(position - 1).getProductId());
        bundle.putInt("ptypeId", mSearchProduct.get(position - 1).getPtypeId());
        bundle.putInt("clothingId", mSearchProduct.get(position - 1).getClothingId());
        bundle.putString("productNo", mSearchProduct.get(position - 1).getProductNo());
        if (mSearchProduct.get(position - 1).getAccessoryId() != 0) {
            bundle.putInt("accessoryId", mSearchProduct.get(position - 1).getAccessoryId());
        } else {
            bundle.putInt("accessoryId", 0);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Listed for the search button and back area ids. The search case starts the refresh
     * indicator, and queryGoodsInfo's callbacks end it.
     */
    @OnClick({R.id.bt_search, R.id.search_back})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search://拉取搜索结果
                searchListView.setRefreshing();
                queryGoodsInfo();
                break;
            case R.id.search_back:
                finish();
                break;
        }
    }

    /**
     * Sends searchName from the box along with the session cookie. The Rx request is subscribed on
     * a new thread and observed on the main thread, so onNext can update the views directly.
     */
    private void queryGoodsInfo() {
        RApiService apiService = RetrofitHelper.getInstance().getRetrofit().create(RApiService.class);
        Map<String,String> parameter=new HashMap<>();
        parameter.put("searchName",editText.getText().toString());
        apiService.postRxApiString("JSESSIONID="+sessionId,parameter)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    // onCompleted and onError both end the refresh started in OnClick, so the
                    // indicator stops whichever way the call ends.
                    @Override
                    public void onCompleted() {
                        searchListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                        searchListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            // Two exact reply strings mean no results and show the empty message.
                            // Any other body is parsed as a Search, and its searchProduct list
                            // replaces the data behind a new adapter.
                            if (result.equals("{\"searchProduct\":\"null\"}") || result.equals("{\"searchProduct\":\"searchName-null\"}")) {
                                tv.setVisibility(View.VISIBLE);
                                searchListView.setVisibility(View.GONE);
                            } else {
                                tv.setVisibility(View.GONE);
                                searchListView.setVisibility(View.VISIBLE);
                                mSearchProduct = JSONObject.parseObject(result, Search.class).getSearchProduct();
                                mySearch = new MySearchAdapter(mSearchProduct, getApplication(), bitmapUtils);
                                searchListView.setAdapter(mySearch);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

        Call<ResponseBody> call = apiService.postCallString("JSESSIONID="+sessionId,parameter);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                response.code();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Reads the stored id, which is empty when absent. onResume calls this, so queryGoodsInfo uses
     * the latest stored value.
     */
    private void sharedPreferences() {
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences();
    }
}

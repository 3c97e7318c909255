/*
 * Runs a search screen with a text box, a grid of hot items and a grid of the user's recent
 * searches, both loaded over HTTP with xUtils. A loading dialog opens in onCreate. Each onResume
 * reads the stored session id and fetches hot items, and only that request's success goes on to
 * fetch recent searches, which closes the dialog. Deleting one recent entry or clearing all of
 * them runs the recent query again on success. Every search, whether typed or picked from a grid,
 * ends in searchgoods, which passes the text to SubcategoryActivity.
 */
package com.seltanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.R;
import com.seltanix.adapter.MyRecentSearchGoodsAdapter;
import com.seltanix.adapter.MySearchGoodsAdapter;
import com.seltanix.bean.RecentSearch;
import com.seltanix.bean.SelectGoods;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;
import com.seltanix.view.SelectedGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the clear icon and as the item click listener for both grids.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Intent intent;
    private HttpUtils httpUtils;
    private EditText mEditText;
    private ImageView deleteSearch;
    private LoadingDialog dialog;
    private SelectedGridView hotGridView;
    private GridView recentGridView;
    /**
     * These backing lists are cleared and refilled in place, never reassigned, and the matching
     * adapter is notified after each refill.
     */
    private List<SelectGoods> hotGoods = new ArrayList<>();
    private List<RecentSearch> recentGoods = new ArrayList<>();
    private MySearchGoodsAdapter hotadapter;
    private MyRecentSearchGoodsAdapter recentadapter;
    /**
     * Read from the usrInfo preferences in onResume, before any request is built. It is empty when
     * nothing is stored, and then getCookieParams adds no Cookie header.
     */
    private String sessionId = null;
    /**
     * Filled by ViewUtils.inject in onCreate, after setContentView, so these three views exist
     * only from that point on.
     */
    @ViewInject(R.id.hot_search_layout)
    private RelativeLayout hotlayout;
    @ViewInject(R.id.recent_search_layout)
    private RelativeLayout recentlayout;
    @ViewInject(R.id.bt_null_search)
    private Button button;

    /**
     * Handles of the four requests that may be in flight, kept so onDestroy can cancel them. Each
     * new send overwrites the previous handle of its kind.
     */
    private HttpHandler<String> deleteRecentRequest;
    private HttpHandler<String> hotSearchRequest;
    private HttpHandler<String> recentSearchRequest;
    private HttpHandler<String> clearRecentRequest;
    private AlertDialog iosdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // The dialog is shown only here. It is dismissed by the end of the hot-then-recent query
        // chain or by a failure in either query, and later queries never show it again.
        dialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }
        httpUtils = new HttpUtils();
        hotGridView = (SelectedGridView) findViewById(R.id.gv_hot_search);
        recentGridView = (GridView) findViewById(R.id.gv_recent_search);
        mEditText = (EditText) findViewById(R.id.et_search);

        deleteSearch = (ImageView) findViewById(R.id.search_delete_bt);
        deleteSearch.setOnClickListener(this);
        // Shows the clear icon only while the box holds text. The setText("") in onClick passes
        // through here with length 0 and hides the icon again.
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    deleteSearch.setVisibility(View.VISIBLE);
                } else {
                    deleteSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard's search action runs the same search as the search button. Any other action
        // returns false, so its default handling still applies.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchgoods();
                    return true;
                }
                return false;
            }
        });


        // A long press on a recent entry asks for confirmation before deleting it by its server
        // id. Returning true consumes the press, so it does not also count as a normal item click.
        recentGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showiosdialog(recentGoods.get(position).getRsearchId());
                return true;
            }
        });


        // Both grids share onItemClick, which tells them apart by the parent's view id.
        hotGridView.setOnItemClickListener(this);
        recentGridView.setOnItemClickListener(this);

        hotadapter = new MySearchGoodsAdapter(hotGoods, getApplicationContext());
        hotGridView.setAdapter(hotadapter);
        recentadapter = new MyRecentSearchGoodsAdapter(recentGoods, getApplicationContext());
        recentGridView.setAdapter(recentadapter);
    }


    /**
     * Builds a confirm dialog whose positive button deletes the given recent-search id. The
     * negative button's listener does nothing of its own.
     */
    private void showiosdialog(final int rsearchId) {
        iosdialog = new AlertDialog(this);
        iosdialog.builder().setTitle("提示")
                .setMsg("确认要删除吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSearchOne(rsearchId);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iosdialog.show();
    }

    /**
     * Posts rsearchId as a form field. The reply is compared with two exact JSON strings, so any
     * other body, even the same content with different spacing or key order, gives neither a toast
     * nor a refresh.
     */
    private void deleteSearchOne(int rsearchId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("rsearchId", String.valueOf(rsearchId));
        deleteRecentRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/search/delRecentSearchId", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // The toast tells a missing connection apart from a request that failed while a
                // network was available. The other three requests use the same split.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(responseInfo.result.equals("{\"delRecentSearchId\":\"del-success\"}")){
                    CustomToast.show(getApplicationContext(), "删除成功");
                    // Reloads the recent grid so the deleted entry disappears from it.
                    queryRecentSearch();
                }else if(responseInfo.result.equals("{\"delRecentSearchId\":\"del-fails\"}")) {
                    CustomToast.show(getApplicationContext(), "删除失败");
                }
            }
        });
    }

    private void queryHotSearch() {
        // The area id is fixed in the query string. Recent searches are requested only from this
        // call's onSuccess, so a failed hot request leaves the recent grid unchanged and must
        // close the dialog itself.
        hotSearchRequest = httpUtils.send(HttpRequest.HttpMethod.GET, "http://portal.shop.example/queryRecommandedProductByArea1?recommandAreaId=21", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // fastjson maps the body, which must be a JSON array, onto SelectGoods objects.
                List<SelectGoods> list = JSONArray.parseArray(responseInfo.result, SelectGoods.class);
                // Clearing before addAll makes each onResume replace the hot items rather than
                // append to them.
                if (!hotGoods.isEmpty()) {
                    hotGoods.clear();
                }
                hotGoods.addAll(list);
                hotadapter.notifyDataSetChanged();
                queryRecentSearch();
            }
        });
    }

    private void queryRecentSearch() {
        // Sends no body fields, only the session Cookie header when an id is stored.
        recentSearchRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/search/recentSearchUserId", getCookieParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A recentSearch value that is a string instead of an array means no history. The
                // section title, grid and clear button are all hidden, and recentGoods is left as
                // it was.
                if (responseInfo.result.equals("{\"recentSearch\":\"\"}")) {
                    recentlayout.setVisibility(View.GONE);
                    recentGridView.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                } else {
                    // Otherwise recentSearch must be a JSON array. org.json pulls it out and
                    // fastjson turns it into RecentSearch objects. A JSONException skips the list
                    // update and the visibility changes, but the code still falls through to close
                    // the dialog.
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        org.json.JSONArray jsonArray = jsonObject.getJSONArray("recentSearch");
                        List<RecentSearch> list = JSONArray.parseArray(jsonArray.toString(), RecentSearch.class);
                        // The three views change visibility together: hidden for an empty list and
                        // shown otherwise, so the clear button appears only when there is
                        // something to clear.
                        if (list.isEmpty()) {
                            recentlayout.setVisibility(View.GONE);
                            recentGridView.setVisibility(View.GONE);
                            button.setVisibility(View.GONE);
                        } else {
                            recentlayout.setVisibility(View.VISIBLE);
                            recentGridView.setVisibility(View.VISIBLE);
                            button.setVisibility(View.VISIBLE);
                        }
                        if (!recentGoods.isEmpty()) {
                            recentGoods.clear();
                        }
                        recentGoods.addAll(list);
                        recentadapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on every success path, parse errors included, so the initial loading
                // dialog closes once the first full load finishes.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the id saved under JSESSIONID, defaulting to an empty string when the key is absent.
     */
    private void sharedPreferences() {
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    /**
     * Re-reads the session and reloads both grids each time the screen returns. The session must
     * be read first because the requests build their Cookie header from sessionId.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences();
        queryHotSearch();
    }

    /**
     * Builds params that carry only a Cookie header. For example, a stored id abc gives Cookie:
     * JSESSIONID=abc, and the header is omitted when the stored id is empty.
     */
    private RequestParams getCookieParams() {
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        return params;
    }

    /**
     * Dispatches by view id. The back area finishes the activity, the search button searches, and
     * the clear button wipes all history. Other ids are ignored.
     */
    public void searchBtn(View v) {
        switch (v.getId()) {
            case R.id.callback_background:
                finish();
                break;
            case R.id.bt_search:
                searchgoods();
                break;
            case R.id.bt_null_search:
                clearSearchInfo();
                break;
        }
    }

    //搜索商品逻辑
    private void searchgoods() {
        // Blank input only shows a prompt toast. Otherwise the keyboard is hidden using the
        // focused view's window token, and the untrimmed text goes to SubcategoryActivity as
        // searchProductInfo, so input made only of spaces still searches.
        if (!TextUtils.isEmpty(mEditText.getText().toString())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            intent = new Intent(getApplicationContext(), SubcategoryActivity.class);
            intent.putExtra("searchProductInfo", mEditText.getText().toString());
            startActivity(intent);
        } else {
            CustomToast.show(getApplicationContext(), "请输入要搜索的商品名称");
        }
    }

    /**
     * Clears all history for the session. As in deleteSearchOne, only the two exact reply strings
     * are acted on. Success reloads the recent grid, which hides its section once the list comes
     * back empty.
     */
    private void clearSearchInfo() {
        clearRecentRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/search/clearRecentSearch", getCookieParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result.equals("{\"clearRecentSearch\":\"clear-success\"}")) {
                    CustomToast.show(getApplicationContext(), "清除历史搜索记录成功");
                    queryRecentSearch();
                } else if (responseInfo.result.equals("{\"clearRecentSearch\":\"clear-fails\"}")) {
                    CustomToast.show(getApplicationContext(), "清除历史搜索记录失败");
                }
            }
        });
    }

    /**
     * Only the clear icon is registered with this listener, so any click here empties the search
     * box.
     */
    @Override
    public void onClick(View v) {
        mEditText.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_hot_search:
                // Hot titles of four or more characters are cut to their first three before
                // searching, and shorter titles are used whole. For example, a five-character
                // title becomes its first three characters with the cursor at 3, and a
                // three-character title stays whole with the cursor at 3.
                if (hotGoods.get(position).getTitle().length() >= 4) {
                    mEditText.setText(hotGoods.get(position).getTitle().substring(0, 3));
                    mEditText.setSelection(3);
                } else {
                    mEditText.setText(hotGoods.get(position).getTitle());
                    mEditText.setSelection(hotGoods.get(position).getTitle().length());
                }
                searchgoods();
                break;
            case R.id.gv_recent_search:
                // A recent entry fills the box with its stored search text and puts the cursor at
                // the end before searching.
                mEditText.setText(recentGoods.get(position).getRsearchName());
                mEditText.setSelection(recentGoods.get(position).getRsearchName().length());
                searchgoods();
                break;
        }
    }


    /**
     * Each stored handle is cancelled whether or not its request has finished, because handles are
     * cleared only here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deleteRecentRequest != null) {
            deleteRecentRequest.cancel();
            deleteRecentRequest = null;
        }

        if (hotSearchRequest != null) {
            hotSearchRequest.cancel();
            hotSearchRequest = null;
        }

        if (recentSearchRequest != null) {
            recentSearchRequest.cancel();
            recentSearchRequest = null;
        }

        if (clearRecentRequest != null) {
            clearRecentRequest.cancel();
            clearRecentRequest = null;
        }

    }
}

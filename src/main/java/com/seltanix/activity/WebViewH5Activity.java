/*
 * Hosts a web page in a ProgressWebView and exposes this activity to the page's JavaScript under
 * the name "test", so page scripts can call hello to open the goods detail screen with a product
 * query address.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;

import com.finddreams.adbanner.ProgressWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebViewH5Activity extends AppCompatActivity {

    @ViewInject(R.id.web_view)
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_h5);
        ViewUtils.inject(this);
        // Registered before loadUrl so the object is already bound when the page's scripts run.
        // Only methods marked @JavascriptInterface, here hello, are callable from the page.
        webView.addJavascriptInterface(this, "test");

        webView.loadUrl("http://www.mall.example/mobilestation/active-one/active-list.html");
    }


    /**
     * Invoked by page JavaScript on a WebView worker thread, not the main thread.
     */
    @JavascriptInterface
    public void hello(String msg) {
        // msg 为查询字符串，直接拼接在 "?" 之后
        Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://www.mall.example/product/queryPartProduct?" + msg);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

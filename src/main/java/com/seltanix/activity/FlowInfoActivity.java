/*
 * Lets the user enter a logistics company and waybill number for an after-sales item, then posts
 * them to the server together with the rgoodsNo extra from the starting Intent. ViewUtils.inject
 * binds the annotated fields and the submit handler. onResume reloads the saved JSESSIONID so the
 * request carries the login session. A success reply returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.seltanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

/**
 * 物流信息录入
 */
public class FlowInfoActivity extends AppCompatActivity{
	@ViewInject(R.id.supplier_id)
	private EditText sEditText;
	@ViewInject(R.id.waybillNo_id)
	private EditText wEditText;
	private HttpUtils httpUtils;
	private String sessionId=null;
	private HttpHandler<String> send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_info);
		// Must follow setContentView, because injection looks up the annotated views in the
		// inflated layout.
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
	}

	public void clickButton(View v){
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a session saved while another screen, such as
		// LoginActivity, was in front is picked up.
		sharedPreferences();
	}

    // 提交
	@OnClick(R.id.flowsubMit_id)
	public void OnClick(View view) {
		// Only exactly empty text is rejected; text made only of whitespace passes.
		if("".equals(sEditText.getText().toString())){
			CustomToast.show(getApplicationContext(), "物流公司不能为空");
		}else if("".equals(wEditText.getText().toString())){
			CustomToast.show(getApplicationContext(), "物流单号不能为空");
		}else{
			initDatas();
		}
	}

	private void initDatas() {
		send= httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/asserve/addSupplier", getWaybillParams(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
						}else{
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Only two exact bodies are handled. A please-login reply opens
						// LoginActivity but leaves this screen open underneath, and any other body
						// does nothing.
						if(response.result.equals("{\"applyList\":\"please-login\"}")){
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						}else if(response.result.equals("{\"addSupplier\":\"add-success\"}")){
							CustomToast.show(getApplicationContext(), "保存成功");
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				});
	}

	private RequestParams getWaybillParams(){
		RequestParams params = new RequestParams();
		// sharedPreferences stores "" when no JSESSIONID is saved, so in that case the request
		// goes out without a Cookie header.
		if(!"".equals(sessionId)&&sessionId!=null){
		params.addHeader("Cookie","JSESSIONID="+sessionId);
		}
		// rgoodsNo is read from the Intent that started this screen, not from the form.
		params.addBodyParameter("rgoodsNo", getIntent().getStringExtra("rgoodsNo"));
		params.addBodyParameter("supplier", sEditText.getText().toString());
		params.addBodyParameter("waybillNo", wEditText.getText().toString());
		return params;
	}

	//取XML标记JSESSIONID
	private void sharedPreferences() {
		SharedPreferences sp=getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
		if (sp!=null) {
			sessionId=sp.getString("JSESSIONID","");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the submit request if it was started, so its callback is not left pending after
		// the screen closes.
		if (send!=null){
			send.cancel();
			send=null;
		}
	}
}

/*
 * Receives WeChat SDK callbacks and completes WeChat login as a chain of requests, each started
 * from the previous one's success callback. The auth code is exchanged for an access token, the
 * token fetches the user profile, the profile is posted to the server's phoneLogin, and then
 * either the session is saved directly or queryUserName decides between saving the user name and
 * opening the bind-phone screen. The fields nickname, headUrl, openid, unionid and jsessionid are
 * filled by earlier steps and read by later ones, so the steps must run in this order. Both
 * successful paths end with a local "android.intent.weixin.login" broadcast.
 */
package com.seltanix.activity.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltanix.BaseApplication;
import com.seltanix.activity.R;
import com.seltanix.activity.WeiXinLoginBindPhoneActivity;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	private HttpUtils httpUtils;
	/**
	 * Editor for the "usrInfo" preferences; it is written only after the server login succeeds.
	 */
	private SharedPreferences.Editor et;
	private SharedPreferences sp;
	private String nickname;
	private String headUrl;
	private String jsessionid;
	private BaseApplication baseApplication;

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Opens this app's own launcher entry when WeChat forwards a message to it.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is created and registered with the same app id before handleIntent, which needs
		// the registered API.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		httpUtils = new HttpUtils();
		sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
		et = sp.edit();
		baseApplication = (BaseApplication)this.getApplication();

		// A NullPointerException thrown while the SDK reads the intent is only logged, and the
		// activity stays open.
		try {
			api.handleIntent(getIntent(), this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that getIntent hands the new intent to the SDK rather than
		// the old one.
		setIntent(intent);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	// 登录回调
	@Override
	public void onResp(BaseResp baseResp) {
		//BaseResp的getType函数可以知道是何种类型的消息，从而对应的作出相应的处理。例如可以通过判断返回的是否是SendAuth.Resp来处理微信登录的回调，也可通过判断是否是 ShowMessageFromWX.Req来处理微信主动向第三方程序发起的请求等等。
		if (baseResp.errCode == 0) {
			String code = ((SendAuth.Resp) baseResp).code;
			getResult(code);
		} else {
			finish();
		}
	}

	// 通过code获取授权access_token
	private HttpHandler<String> tokenRequest;
	private void getResult(String code) {
		// Exchanges the one-time code for a token; the reply must contain both openid and
		// access_token, or parsing stops and nothing further happens.
		String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		tokenRequest = httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String openid = jsonObject.getString("openid").toString().trim();
					String access_token = jsonObject.getString("access_token").toString().trim();
					getUID(openid, access_token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
				}else{
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
				}
				// A failed token request closes the screen after the toast.
				finish();
			}
		});
	}

	// 获取微信用户信息
	private String openid, unionid;
	private void getUID(String openId, final String accessToken) {
		String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
		userInfoRequest = httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					nickname = json.getString("nickname");
					headUrl = json.getString("headimgurl");
					openid = json.getString("openid");
					// A reply without unionid throws JSONException here, which is only logged, so
					// the server login is never sent.
					unionid = json.getString("unionid");

					weixinLogin();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
				}else{
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
				}
				finish();
			}
		});
	}

	private HttpHandler<String> userInfoRequest;
	private HttpHandler<String> loginRequest;

	// 发送微信用户信息到服务器登陆
	private void weixinLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("openId", openid); // 微信用户id
		params.addBodyParameter("nickname", nickname); // 用户昵称
		params.addBodyParameter("headUrl", headUrl); // 头像地址
		// The login channel is always sent as 2.
		params.addBodyParameter("loginChannel", String.valueOf(2)); // 登陆渠道
		// This is the push client id that PushReceiver stores on the application object.
		params.addBodyParameter("clientId", baseApplication.getClientid());
		params.addBodyParameter("unionid", unionid);
		loginRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/wechatOauth/phoneLogin", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.getString("phoneLogin").equals("success")) {// 登陆成功
						jsessionid = json.getString("sessionId");
						// The unbindflag path saves the session with loginflag 1 and skips the
						// user-name query.
						if(sp.getBoolean("unbindflag",false)){//点击解绑微信号的标记
							et.putString("JSESSIONID", jsessionid);
							et.putInt("loginflag",1);
							// commit writes synchronously, so anything reading the preferences on
							// the broadcast sees the new session.
							et.commit();
							Intent intent = new Intent("android.intent.weixin.login");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							finish();
						}else{
							queryWeiXinInfo();
						}
					} else if (json.getString("phoneLogin").equals("fails")) {
						CustomToast.show(getApplicationContext(),"微信登录失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
				}else{
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
				}
			}
		});
	}

	private HttpHandler<String> userNameRequest;

	// 请求服务器返回的用户名
	private void queryWeiXinInfo() {
		RequestParams params = new RequestParams();
		// Uses the session id returned by phoneLogin so the server identifies this user.
		params.addHeader("Cookie", "JSESSIONID=" + jsessionid);
		userNameRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/queryUserName", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A please-login reply is ignored entirely: there is no toast and the screen is
				// not closed.
				if (!responseInfo.result.equals("{\"queryUserName\":\"please-login\"}")) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						// An empty userPhone means no phone is bound yet, so the bind-phone screen
						// receives the profile and session and no preferences are written.
						if (TextUtils.isEmpty(json.getString("userPhone"))) {// 请求服务器未返回用户名
							Intent intent = new Intent(getApplicationContext(), WeiXinLoginBindPhoneActivity.class);
							intent.putExtra("nickname", nickname); // 微信验证码登录传递参数
							intent.putExtra("headUrl", headUrl);
							intent.putExtra("jsessionid", jsessionid);
							startActivity(intent);
						} else {
							et.putString("JSESSIONID", jsessionid);
							et.putString("userName", json.getString("userPhone"));
							// loginflag is 0 on this path, compared with 1 on the unbindflag path.
							et.putInt("loginflag",0);
							et.commit();
						}
						// The broadcast is sent and the screen finished on both the bind-phone and
						// saved-session paths.
						Intent intent = new Intent("android.intent.weixin.login");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
				}else{
					CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Verifies the user's current phone number before the next screen that changes it. On each resume,
 * the stored user name and session id are loaded, and a masked number is shown. The send button
 * opens a dialog that fetches an image captcha on a worker thread and hands the bitmap to the UI
 * thread through a Handler. A correct image code leads to sendPhoneCaptcha, which requests the SMS
 * code, starts the countdown and closes the dialog. A six-digit SMS code is then posted, and only
 * the exact success reply opens AlterPoneTwoActivity. Posts add a JSESSIONID cookie unless the
 * stored id is empty, and onDestroy cancels the pending xUtils requests.
 */
package com.seltanix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.seltanix.utils.MyCountTimer;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AlterPhoneActivity extends AppCompatActivity {
	private HttpUtils httpUtils;
	private Handler handler;
	/**
	 * Handles to the three asynchronous xUtils requests, kept so onDestroy can cancel whichever
	 * are still running.
	 */
	private HttpHandler<String> imgCaptchaRequest;
	private HttpHandler<String> smsCaptchaRequest;
	private HttpHandler<String> checkCodeRequest;
	/**
	 * Both are filled from the "usrInfo" preferences in onResume; userName serves as the displayed
	 * phone number and as the oldPhone request parameter.
	 */
	private String userName = null;
	private String sessionId = null;
	@ViewInject(R.id.alter_old_phone)
	private TextView phone;
	@ViewInject(R.id.alter_old_phone_code)
	private EditText oldphonecode;
	@ViewInject(R.id.alter_old_phone_next)
	private Button nextbtn;
	@ViewInject(R.id.alter_old_phone_btn)
	private Button sendbtn;
	@ViewInject(R.id.alter_old_phone_info)
	private TextView phoneinfo;
	/**
	 * bm, iv and captchaImg belong to the captcha dialog and are reassigned each time
	 * showCustomMessage builds a new one.
	 */
	private Bitmap bm;
	private ImageView iv;
	private EditText captchaImg;
	private Dialog lDialog;
	private MyCountTimer timeCount;// 短信验证码倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_phone);
		// Injection must follow setContentView so the @ViewInject fields and the @OnClick handler
		// bind to inflated views; initView then relies on sendbtn and oldphonecode being set.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		// 倒计时对象
		timeCount = new MyCountTimer(sendbtn, -851960, -6908266);
		httpUtils = new HttpUtils();

		oldphonecode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty input gives the next button its active look; the real length check
				// happens on click, so a three-digit entry looks active but is refused.
				if (s.length()>0) {
					nextbtn.setBackgroundResource(R.drawable.rect_cart_pay);
					nextbtn.setTextColor(Color.parseColor("#FFFFFF"));
				} else {
					nextbtn.setBackgroundResource(R.drawable.unrect_phone_code);
					nextbtn.setTextColor(Color.parseColor("#b2b2b2"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Closes the screen without sending any request.
	 */
	public void clickButton(View view) {
		finish();
	}

	@OnClick({R.id.alter_old_phone_btn, R.id.alter_old_phone_next })
	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.alter_old_phone_btn:
				// The send button never requests an SMS directly; the image captcha in the dialog
				// must pass first.
				showCustomMessage("请输入图形验证码");
				break;
			case R.id.alter_old_phone_next:
				// Only exactly six characters are submitted; five or seven characters show a toast
				// and no request goes out.
				if (oldphonecode.getText().length() == 6) {
					checkPhoneCode();
				} else {
					CustomToast.show(getApplicationContext(), "请输入6位手机验证码");
				}
				break;
		}
	}

	private void showCustomMessage(String pTitle) {
		// A fresh dialog and Handler are built on every call, so iv, captchaImg and handler always
		// refer to the latest dialog.
		lDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.item_dialog);
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(pTitle);
		((Button) lDialog.findViewById(R.id.ok)).setText("确定");
		iv = (ImageView) lDialog.findViewById(R.id.iv_dialog);
		captchaImg = (EditText) lDialog.findViewById(R.id.register_img_captcha);
		// Created on the main thread, so handleMessage runs there and may touch iv. msg.obj stays
		// null when the fetch failed or returned a non-200 status.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						iv.setImageBitmap((Bitmap) msg.obj);
						break;
				}
				super.handleMessage(msg);
			}
		};

		((ImageView) lDialog.findViewById(R.id.icon)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		((Button) lDialog.findViewById(R.id.dialog_message)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshing the image must keep network work off the main thread, so the fetch
				// runs on a new thread and the result is posted back through handler.
				new Thread(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						getCaptchaImg(msg);
						handler.sendMessage(msg);
					}
				}).start();
			}
		});

		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(v -> {
            // An empty image code never reaches the server.
            if (captchaImg.getText().toString().length() > 0) {
                getmCaptcha();
            } else {
                CustomToast.show(getApplicationContext(), "请输入图形验证码");
            }
        });
		lDialog.setCanceledOnTouchOutside(false);
		// The first image is fetched as the dialog opens; handler has to exist before this thread
		// runs, which is why it is created above.
		new Thread(() -> {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            getCaptchaImg(msg);
            handler.sendMessage(msg);
        }).start();

		lDialog.show();

	}

	/**
	 * Blocking call, used only from worker threads, with the Apache client instead of httpUtils.
	 * It sends the same session cookie as the later posts. A non-200 status leaves msg.obj unset,
	 * and exceptions are printed and swallowed, so the caller still sends its message.
	 */
	public void getCaptchaImg(Message msg) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://www.shop.example/captcha/captchaShow");
		if (!"".equals(sessionId)) {
			post.setHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				bm = BitmapFactory.decodeStream(is);
				msg.obj = bm;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getmCaptcha() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("captcha", captchaImg.getText().toString());
		// A stored session id of "" means no cookie header is added.
		if (!"".equals(sessionId)) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		imgCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/phoneImgCaptcha", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
						} else {
							CustomToast.show(getApplicationContext(), getResources()
									.getString(R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is compared as an exact string; any other body counts as a
						// pass and triggers the SMS request. On a mismatch, a new image is fetched
						// and shown.
						if (responseInfo.result.equals("{\"phoneImgCaptcha\":\"captcha-error\"}")) {
							CustomToast.show(getApplicationContext(), "图形验证码错误");
							new Thread(new Runnable() {
								public void run() {
									Message msg = handler.obtainMessage();
									msg.what = 1;
									getCaptchaImg(msg);
									handler.sendMessage(msg);
								}
							}).start();
						} else {
							sendPhoneCaptcha();
						}
					}
				});
	}

	/**
	 * 发送手机验证码
	 */
	private void sendPhoneCaptcha() {
		RequestParams params = new RequestParams();
		// The stored user name is sent as the old phone number.
		params.addBodyParameter("oldPhone", userName);
		if (!"".equals(sessionId)) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		smsCaptchaRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/oldPhoneCaptcha", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
						} else {
							CustomToast.show(getApplicationContext(), getResources()
									.getString(R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Known failure bodies are matched as exact strings. Anything else is
						// parsed as JSON, and only an oldPhoneCaptcha value of "success" has a
						// visible effect; other values or unparsable bodies do nothing visible.
						if (response.result.equals("{\"oldPhoneCaptcha\":\"please-login\"}")) {
							CustomToast.show(getApplicationContext(), "请登录");
						} else if (response.result.equals("{\"oldPhoneCaptcha\":\"unqualified\"}")) {
							CustomToast.show(getApplicationContext(), "您输入的手机号码有误");
						} else if (response.result.equals("{\"oldPhoneCaptcha\":\"fails\"}")) {
							CustomToast.show(getApplicationContext(), "验证码发送失败");
						} else {
							try {
								JSONObject msg = new JSONObject(response.result);
								String temp = msg.getString("oldPhoneCaptcha");
								if (temp.equals("success")) {
									// Masking replaces every occurrence of characters 3 to 6: for
									// "12345678901", substring(3, 7) is "4567", giving
									// "123****8901".
									phoneinfo.setText("短信已经发送到"+
											userName.replace(userName.substring(3, 7), "****")+
											"手机，如手机60秒之内还没有收到短信验证码，请重新获取。");
									phoneinfo.setVisibility(View.VISIBLE);
									// The countdown starts only here, after confirmed delivery,
									// and the dialog closes at the same moment.
									timeCount.start();
									lDialog.dismiss();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 下一步，身份验证，成功到二
	 */
	private void checkPhoneCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("oldCaptcha", oldphonecode.getText().toString());
		if (!"".equals(sessionId)) {
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		checkCodeRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/oldPhoneNext", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
						} else {
							CustomToast.show(getApplicationContext(), getResources()
									.getString(R.string.network_out_of_date));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Only the exact success body advances. An empty body shows the same
						// message as captcha-error, and any unrecognized non-empty body shows
						// nothing.
						if (response.result.equals("{\"oldPhoneNext\":\"captcha-error\"}")) {
							CustomToast.show(getApplicationContext(), "手机验证码错误");
						} else if (response.result.equals("{\"oldPhoneNext\":\"fails\"}")) {
							CustomToast.show(getApplicationContext(), "手机验证码验证失败");
						} else if (response.result.equals("{\"oldPhoneNext\":\"success\"}")) {
							startActivity(new Intent(getApplicationContext(),
									AlterPoneTwoActivity.class));
							// Finishing means the back button from the next step does not return
							// to this verification screen.
							finish();
						}else if(TextUtils.isEmpty(response.result)){
							CustomToast.show(getApplicationContext(), "手机验证码错误");
						}
					}
				});
	}

	private void sharedPreferences() {
		SharedPreferences sp = this.getSharedPreferences("usrInfo",
				MODE_PRIVATE);
		if (sp != null) {
			// Missing keys fall back to "", which also suppresses the cookie header in the
			// requests.
			userName = sp.getString("userName", "");
			sessionId = sp.getString("JSESSIONID", "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sharedPreferences();
		// Reloading on every resume picks up preference changes made elsewhere; the number is
		// masked the same way as in the SMS notice.
		phone.setText("请输入"+userName.replace(userName.substring(3, 7), "****")+"手机短信效验码：");
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled so their callbacks don't show toasts or start activities
		// after the screen is gone; the fields are then cleared.
		super.onDestroy();
		if (imgCaptchaRequest != null) {
			imgCaptchaRequest.cancel();
			imgCaptchaRequest = null;
		}
		if (smsCaptchaRequest != null) {
			smsCaptchaRequest.cancel();
			smsCaptchaRequest = null;
		}
		if (checkCodeRequest != null) {
			checkCodeRequest.cancel();
			checkCodeRequest = null;
		}
	}
}

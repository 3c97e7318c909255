/*
 * Shows the user's profile header and four order-status badges, and routes taps to other screens.
 * Each onResume reads a session cookie and a login flag from the "usrInfo" preferences and uses
 * the flag to choose one of two profile requests. Whichever profile request succeeds fills the
 * avatar, the nickname and the userID, userName and myImages fields, then chains queryCounts to
 * set the badges. The nickname text also serves as login state: click handling compares it with
 * the login/register label to pick a screen. kefu reuses the profile fields to get a chat token
 * and open a customer-service chat, and onDestroy cancels the pending requests and the settings
 * timer.
 */
package com.seltanix.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.BitmapUtils;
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
import com.seltanix.BaseApplication;
import com.seltanix.activity.AddressManageActivity;
import com.seltanix.activity.AfterSellActivity;
import com.seltanix.activity.AlterAccountNumberActivity;
import com.seltanix.activity.CollectShoppingActivity;
import com.seltanix.activity.LoginActivity;
import com.seltanix.activity.MyOrderViewPgerFragmentActivity;
import com.seltanix.activity.PersonalcenterActivity;
import com.seltanix.activity.R;
import com.seltanix.activity.SettingActivity;
import com.seltanix.bean.OrderStateCount;
import com.seltanix.bean.PersonData;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MineFragment extends Fragment{

	/**
	 * Created in onCreateView and shared by all four requests, so it must exist before onResume
	 * fires any of them.
	 */
	private HttpUtils httpUtils;
	/**
	 * Null only until the first onResume; the preference read uses an empty default, so afterwards
	 * it is never null.
	 */
	private String sessionId = null;
	private CircularImageView imageView;
	private TextView textView;
	private Intent intent;
	@ViewInject(R.id.payment_number)
	private TextView paymentTv;
	@ViewInject(R.id.deliver_number)
	private TextView deliverTv;
	@ViewInject(R.id.receipt_number)
	private TextView receiptTv;
	@ViewInject(R.id.evalute_number)
	private TextView evaluteTv;
	@ViewInject(R.id.null_network_layout)
	private LinearLayout nullLayout;
	@ViewInject(R.id.mine_network_layout)
	private LinearLayout networkLayout;
	private ImageView imageViewLeftDrawerSet;
	
	private BitmapUtils bitmapUtils ;
	/**
	 * Read from preferences: 0 selects queryMyData, 1 selects queryWeiXinInfo, and -1 (the default
	 * when nothing is stored) shows the logged-out header; onResume does nothing for any other
	 * value.
	 */
	private int loginflag;
	/**
	 * Kept so onDestroy can cancel them; each send overwrites its handle, so only the latest
	 * request of each kind is cancelled.
	 */
	private HttpHandler<String> myDataRequest,weiXinInfoRequest,countsRequest,tokenRequest;
	private Timer timer;
	/**
	 * Filled from the profile responses and read later by kefu and the chat user-info provider; 0
	 * is written back whenever a response reports the user is not logged in.
	 */
	private int userID = 0;
	private String userName = "";
	private String myImages ="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		// Fills the @ViewInject fields and binds the @OnClick handler; the badges and the two
		// layouts are null until this runs.
		ViewUtils.inject(this,view);
		
		httpUtils = new HttpUtils();
		// Uses the application-wide bitmap configuration rather than building a new loader for
		// this fragment.
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		textView = (TextView) view.findViewById(R.id.mine_nickname);
		imageView = (CircularImageView) view.findViewById(R.id.mine_img);
		imageViewLeftDrawerSet = (ImageView) view.findViewById(R.id.setting_mine);
		
		return view;
	}
	
	/**
	 * Posts the session cookie; the server answers either with a fixed sentinel object (not logged
	 * in, or newly registered) or with a PersonData object, and every success ends by calling
	 * queryCounts.
	 */
	private void queryMyData(){
		myDataRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mydata/queryMyDataId", getParams(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The response can arrive after the fragment has detached, so the activity is
				// checked before it is used for the network test.
				if(getActivity() != null){
					if(!NetWorkUtils.isNetworkAvailable(getActivity())){
						nullLayout.setVisibility(View.VISIBLE);
						networkLayout.setVisibility(View.GONE);
					}else {
						nullLayout.setVisibility(View.VISIBLE);
						networkLayout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				nullLayout.setVisibility(View.GONE);
				networkLayout.setVisibility(View.VISIBLE);
				String josn = responseInfo.result;
				// Matched as an exact string, so a reply with different spacing or key order falls
				// through to the PersonData parse.
				if(josn.equals("{\"queryMyDataId\":\"please-login\"}")){
					userID = 0;
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
					textView.setText("登录/注册");
				}else if(josn.equals("{\"queryMyDataId\":\"new-register\"}")){
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
					textView.setText("昵称");
				}else {
					PersonData mPersonData = JSONObject.parseObject(josn, PersonData.class);
					String img = mPersonData.getMyImages();
					userID = mPersonData.getUserId();
					userName = mPersonData.getMyNickname();
					myImages = "http://www.shop.example/" + img;
					// An empty nickname shows the placeholder label, but userName still holds the
					// empty string that kefu sends.
					if("".equals(mPersonData.getMyNickname())){
						textView.setText("昵称");
					}else{
						textView.setText(userName);
					}
					if(!"".equals(img)){
						bitmapUtils.display(imageView, myImages);
					}else{
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
					}
				}
				// Runs after all three branches; for a logged-out session the counts reply is its
				// own sentinel, which hides the badges.
				queryCounts();
			}
		});
	}
	
	/**
	 * Adds the cookie header only when sessionId is set, so a request made before onResume goes
	 * out with no cookie.
	 */
	private RequestParams getParams(){
		RequestParams params = new RequestParams();
		if(sessionId != null){
			params.addHeader("Cookie", "JSESSIONID="+sessionId);
		}
		return params;
	}
	
	private void sharedPreferences(){
		SharedPreferences sp = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
		if(sp != null){
			sessionId = sp.getString("JSESSIONID", "");
			// Defaults to -1 when no flag has been stored, which onResume treats as logged out.
			loginflag = sp.getInt("loginflag", -1);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		sharedPreferences();
		if(loginflag == 0){
			queryMyData();
		}else if(loginflag == 1){
			queryWeiXinInfo();
		}else if(loginflag == -1){
			// The logged-out state is set locally without a request; queryCounts is not called on
			// this path, so the badges are hidden directly.
			userID = 0;
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
			textView.setText("登录/注册");
			paymentTv.setVisibility(View.GONE);
			deliverTv.setVisibility(View.GONE);
			receiptTv.setVisibility(View.GONE);
			evaluteTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike getParams, this always adds the cookie header. The reply is parsed with org.json, so
	 * a missing key throws JSONException after some fields may already be updated, and queryCounts
	 * still runs.
	 */
	private void queryWeiXinInfo(){
		RequestParams param = new RequestParams();
		param.addHeader("Cookie", "JSESSIONID="+sessionId);
		weiXinInfoRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/user/queryUserName", param, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				nullLayout.setVisibility(View.GONE);
				networkLayout.setVisibility(View.VISIBLE);
				if(responseInfo.result.equals("{\"queryUserName\":\"please-login\"}")){
					userID = 0;
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
					textView.setText("登录/注册");
				}else{
					try {
						org.json.JSONObject josnObject = new org.json.JSONObject(responseInfo.result);
						userID = josnObject.getInt("userId");
						userName = josnObject.getString("myNickname");
						textView.setText(userName);
						if(!"".equals(josnObject.getString("myImages"))){
							if(josnObject.getString("myImages").startsWith("http://wx")){
								myImages = josnObject.getString("myImages");
								bitmapUtils.display(imageView, myImages);
							}else {
								myImages = "http://www.shop.example/"+josnObject.getString("myImages");
								bitmapUtils.display(imageView, myImages);
							}
						}else{
							imageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				queryCounts();
			}
			
			@Override
			public void onFailure(HttpException error,
					String msg) {
				if(getActivity() != null){
					if(!NetWorkUtils.isNetworkAvailable(getActivity())){
						nullLayout.setVisibility(View.VISIBLE);
						networkLayout.setVisibility(View.GONE);
					}else {
						nullLayout.setVisibility(View.VISIBLE);
						networkLayout.setVisibility(View.GONE);
					}
				}
			}
			
		});
	}
	
	/**
	 * One handler for every clickable id, bound by the xUtils annotation when ViewUtils.inject
	 * runs.
	 */
	@OnClick({R.id.setting_mine,R.id.login_register_mine_manager,R.id.mine_order,R.id.prepare_pay,R.id.prepare_deliver_goods,R.id.prepare_goods_receipt,R.id.prepare_goods_evaluate,R.id.mine_collect,R.id.mine_after_sale,R.id.mine_place,R.id.mine_safe,R.id.mine_kefu,R.id.retry})
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.setting_mine:
			
			// Spins the settings icon through a full turn over 500 ms and starts the activity
			// after a 200 ms Timer delay, so the spin is under way before the screen changes. The
			// task runs on the Timer's thread.
			ObjectAnimator animator = ObjectAnimator.ofFloat(imageViewLeftDrawerSet, "rotation", 0.0f, 360.0f);
			animator.setDuration(500);
			animator.start();
			intent = new Intent(getActivity(),SettingActivity.class);
			// Passes the nickname text shown at click time under the "layout" key.
			intent.putExtra("layout", textView.getText().toString());
			timer = new Timer();
			// open settings after the rotation has started
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					startActivity(intent);
				}
			}, 200);
			break;
		case R.id.login_register_mine_manager:
			// The label decides the target: the login/register label opens login, any other
			// non-empty text opens the personal center, and empty text does nothing.
			if((!TextUtils.isEmpty(textView.getText())) && "登录/注册".equals(textView.getText())){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else if((!TextUtils.isEmpty(textView.getText())) && !"登录/注册".equals(textView.getText())){
				startActivity(new Intent(getActivity(), PersonalcenterActivity.class));
			}
			break;
		case R.id.mine_order:
			intent = new Intent(getActivity(),MyOrderViewPgerFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.prepare_pay:
			intent = new Intent(getActivity(),MyOrderViewPgerFragmentActivity.class);
			// Each badge shortcut opens the same order activity with its own extra key and a value
			// from 1 to 4.
			intent.putExtra("pay", 1);
			startActivity(intent);
			break;
		case R.id.prepare_deliver_goods:
			intent = new Intent(getActivity(),MyOrderViewPgerFragmentActivity.class);
			intent.putExtra("deliver", 2);
			startActivity(intent);
			break;
		case R.id.prepare_goods_receipt:
			intent = new Intent(getActivity(),MyOrderViewPgerFragmentActivity.class);
			intent.putExtra("receipt", 3);
			startActivity(intent);
			break;
		case R.id.prepare_goods_evaluate:
			intent = new Intent(getActivity(),MyOrderViewPgerFragmentActivity.class);
			intent.putExtra("evaluate", 4);
			startActivity(intent);
			break;
		case R.id.mine_collect:
			intent = new Intent(getActivity(),CollectShoppingActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_after_sale:
			intent = new Intent(getActivity(),AfterSellActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_place:
			intent = new Intent(getActivity(),AddressManageActivity.class);
			// Adds the "alter" flag set to true; the plain order and collection entries send no
			// extras.
			intent.putExtra("alter", true);
			startActivity(intent);
			break;
		case R.id.mine_safe:
			// The account screen opens only when the flag is not 1 and the header shows a real
			// nickname. A logged-out header gets a toast, and a flag-1 user gets no response.
			if((loginflag != 1) && !TextUtils.isEmpty(textView.getText()) && !"登录/注册".equals(textView.getText())){
				intent = new Intent(getActivity(),AlterAccountNumberActivity.class);
				startActivity(intent);
			}else if("登录/注册".equals(textView.getText())){
				CustomToast.show(getActivity(), "请登录");
			}
			break;
		case R.id.mine_kefu:
			kefu(); 
			break;
		case R.id.retry:
			// A flag of -1 already matches this first test, so -1 always retries queryMyData.
			if(loginflag == 0 || loginflag == -1){
				queryMyData();
			}else if(loginflag == 1 || loginflag == -1){
				queryWeiXinInfo();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the current userID, userName and myImages to get a chat token. On success it connects
	 * the chat client with that token, registers the user info, and opens the customer-service
	 * conversation.
	 */
	private void kefu(){
		// A one-element array lets the anonymous callback assign the token, because a captured
		// local must be effectively final.
		final String[] Token = {null};//融云token
		RequestParams params = new RequestParams();
			params.addBodyParameter("userId",String.valueOf(userID));
			params.addBodyParameter("userName", userName);
			params.addBodyParameter("myImages", myImages);
			tokenRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/onlineCustomer/getToken", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						org.json.JSONObject json  = new org.json.JSONObject(responseInfo.result);
						Token[0] = json.getString("getToken");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					/**
					 * 建立与服务器的连接
					 */
					RongIM.connect(Token[0], new RongIMClient.ConnectCallback() {

						/**
						 * Token 错误，可以从下面两点检查 1.
						 * Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token 2. token 对应的
						 * appKey 和工程里设置的 appKey 是否一致
						 */
						@Override
						public void onTokenIncorrect() {

						}

						/**
						 * 连接融云成功
						 */
						@Override
						public void onSuccess(String userid) {

							if (RongIM.getInstance() != null) {
								// The provider returns the same user for any requested id, built
								// from the fields as they are when it is asked. The cache refresh
								// below pushes the current values straight away.
								RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

									@Override
									public UserInfo getUserInfo(String userId) {
										return new UserInfo(String.valueOf(userID), userName, Uri.parse(myImages));
									}
								}, true);
								RongIM.getInstance().refreshUserInfoCache(
										new UserInfo(String.valueOf(userID), userName, Uri.parse(myImages)));
								RongIM.getInstance().startCustomerServiceChat(MineFragment.this.getActivity(),"KEFU_ID_PLACEHOLDER", "在线客服");
							}

						}

						/**
						 * 连接融云失败
						 * 
						 * @param errorCode
						 *            错误码
						 */
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							CustomToast.show(getActivity(), "服务器繁忙，请稍后再试");
						}
					});
					

				
				}

				@Override
				public void onFailure(HttpException e, String s) {
					if(!NetWorkUtils.isNetworkAvailable(getActivity())){
						CustomToast.show(getActivity(), "网络不可用");
					}else {
						CustomToast.show(getActivity(), "服务器繁忙，请稍后再试");
					}
				}
			});
	}
	/**
	 * Posts the session cookie and sets the four badges from the counts, or hides all of them when
	 * the reply is the please-login sentinel.
	 */
	public void queryCounts(){
		countsRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/order/queryOrderStatusCount", getCountParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				nullLayout.setVisibility(View.GONE);
				networkLayout.setVisibility(View.VISIBLE);
				if(responseInfo.result.equals("{\"queryOrderStatusCount\":\"please-login\"}")){
					paymentTv.setVisibility(View.GONE);
					deliverTv.setVisibility(View.GONE);
					receiptTv.setVisibility(View.GONE);
					evaluteTv.setVisibility(View.GONE);
				}else{
					OrderStateCount orderstate= JSONObject.parseObject(responseInfo.result, OrderStateCount.class);
					
					int dealPayment = orderstate.getDealPayment();
					int dealDelivery = orderstate.getDealDelivery();
					int dealReceiving = orderstate.getDealReceiving();
					int dealEvaluate = orderstate.getDealEvaluate();
					// Counts from 1 to 99 use the round badge, and 100 or more use the wider
					// background with the full number (150 shows "150"). Zero or a negative count
					// hides the badge. The same rule repeats for all four badges.
					if(dealPayment > 0 && dealPayment <= 99){
						paymentTv.setVisibility(View.VISIBLE);
						paymentTv.setBackgroundResource(R.drawable.shopper_number_round);
						paymentTv.setText(String.valueOf(dealPayment));
					}else if (dealPayment >= 100) {
						paymentTv.setVisibility(View.VISIBLE);
						paymentTv.setBackgroundResource(R.drawable.goods_number_many_background);
						paymentTv.setText(String.valueOf(dealPayment));
					}else{
						paymentTv.setVisibility(View.GONE);
					}
					if(dealDelivery > 0 && dealDelivery <= 99){
						deliverTv.setVisibility(View.VISIBLE);
						deliverTv.setBackgroundResource(R.drawable.shopper_number_round);
						deliverTv.setText(String.valueOf(dealDelivery));
					}else if (dealDelivery >= 100) {
						deliverTv.setVisibility(View.VISIBLE);
						deliverTv.setBackgroundResource(R.drawable.goods_number_many_background);
						deliverTv.setText(String.valueOf(dealDelivery));
					}else{
						deliverTv.setVisibility(View.GONE);
					}
					if(dealReceiving > 0 && dealReceiving <= 99){
						receiptTv.setVisibility(View.VISIBLE);
						receiptTv.setBackgroundResource(R.drawable.shopper_number_round);
						receiptTv.setText(String.valueOf(dealReceiving));
					}else if (dealReceiving >= 100){
						receiptTv.setVisibility(View.VISIBLE);
						receiptTv.setBackgroundResource(R.drawable.goods_number_many_background);
						receiptTv.setText(String.valueOf(dealReceiving));
					}else{
						receiptTv.setVisibility(View.GONE);
					}
					if(dealEvaluate > 0 && dealEvaluate <= 99){
						evaluteTv.setVisibility(View.VISIBLE);
						evaluteTv.setBackgroundResource(R.drawable.shopper_number_round);
						evaluteTv.setText(String.valueOf(dealEvaluate));
					}else if (dealEvaluate >= 100){
						evaluteTv.setVisibility(View.VISIBLE);
						evaluteTv.setBackgroundResource(R.drawable.goods_number_many_background);
						evaluteTv.setText(String.valueOf(dealEvaluate));
					}else{
						evaluteTv.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				if(!NetWorkUtils.isNetworkAvailable(getActivity())){
					nullLayout.setVisibility(View.VISIBLE);
					networkLayout.setVisibility(View.GONE);
				}else {
					nullLayout.setVisibility(View.VISIBLE);
					networkLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Builds the same cookie-only params as getParams: the header is added only when sessionId is
	 * not null.
	 */
	private RequestParams getCountParams(){
		RequestParams params = new RequestParams();
		if(sessionId != null){
			params.addHeader("Cookie", "JSESSIONID="+sessionId);
		}
		return params;
	}

	/**
	 * Cancels each outstanding request so its callback does not update views after the fragment is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myDataRequest != null){
			myDataRequest.cancel();
			myDataRequest = null;
		}
		if(weiXinInfoRequest != null){
			weiXinInfoRequest.cancel();
			weiXinInfoRequest = null;
		}
		if(countsRequest != null){
			countsRequest.cancel();
			countsRequest = null;
		}
		if(tokenRequest != null){
			tokenRequest.cancel();
			tokenRequest = null;
		}
		// Cancelling the timer drops a settings launch that is still waiting for its 200 ms delay.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
}

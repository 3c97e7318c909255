/*
 * Shows the signed-in user's collected products in a swipe list, fetched from the server with the
 * stored session cookie. At create time the list gets a swipe menu with one delete action and a
 * tap handler, the session id is read from preferences, and submitCollect(0) loads the list.
 * Deleting a row, returning from login (request 520) or returning from the detail screen (request
 * 521) all read the session id again and call submitCollect(1). The count argument only decides
 * how a "please-login" reply is handled: on the first load it opens the login screen directly, and
 * later it shows a confirmation dialog instead.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;
import com.seltanix.BaseApplication;
import com.seltanix.R;
import com.seltanix.adapter.MyCollectAdapter;
import com.seltanix.bean.CollectProduct;
import com.seltanix.bean.QueryProductCollect;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectShoppingActivity extends AppCompatActivity {

	private HttpUtils httpUtils;

	/**
	 * Both handlers are kept only so that onDestroy can cancel a request that is still in flight.
	 */
	private HttpHandler<String> queryCollectRequest;
	private HttpHandler<String> cancelCollectRequest;

	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.collect_null)
	private ImageView ivImg;
	@ViewInject(R.id.collect_info)
	private TextView tvName;
	@ViewInject(R.id.collect_btn)
	private Button bt;
	private AlertDialog iosdialog;
	/**
	 * Read from the "usrInfo" preferences by sharedPreferences(), which defaults it to an empty
	 * string; an empty value means no Cookie header is sent.
	 */
	private String sessionId=null;

	@ViewInject(R.id.lv_collect)
	private SwipeMenuListView listViewCollect;
	/**
	 * Replaced on every successful query and indexed by list position in both click handlers, so
	 * it has to stay in the same order as the adapter built from it.
	 */
	private List<QueryProductCollect> mCollectProduct;
	private MyCollectAdapter myAdapter;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_shopping);
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView(){
		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		dialog =new LoadingDialog(this,R.style.progress_dialog,"加载中...");
		// Not cancelable, so the user cannot dismiss the spinner while a query is running; it is
		// only dismissed by the request callbacks.
		dialog.setCancelable(false);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// A 90dp-wide delete button, converted to pixels for the current screen density.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listViewCollect.setMenuCreator(creator);

		listViewCollect.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item, because the creator adds exactly one menu item per
				// row.
				switch (index) {
				case 0:
					// 删除收藏
					RequestParams params = new RequestParams();
					if(!"".equals(sessionId)){
						params.addHeader("Cookie","JSESSIONID="+sessionId);
					}
					// The server identifies the row to remove by product id, taken from the entry
					// at the swiped position.
					params.addBodyParameter("productId",mCollectProduct.get(position).getProductId()+"");
					cancelCollectRequest=httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/pcollect/cancelProductCollect", params,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
								CustomToast.show(getApplicationContext(),
										getResources().getString(R.string.network_null));
							} else {
								CustomToast.show(getApplicationContext(),
										getResources().getString(R.string.network_out_of_date));
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String resultCode=responseInfo.result;
							try {
								JSONObject object=new JSONObject(resultCode);
								String collectCode=object.getString("cancelProductCollect");
								// The reply is a JSON object whose "cancelProductCollect" field
								// carries a status word; status words not matched here are ignored
								// silently.
								if( collectCode.equals("please-login")){
									showiosdialog();
								}else if(collectCode.equals( "cancel-success")){
									CustomToast.show(getApplicationContext(),"删除收藏成功");
									// After a delete succeeds, the list is reloaded rather than
									// edited locally; count 1 makes a login-expired reply show the
									// dialog instead of jumping straight to login.
									submitCollect(1);
								}else if(collectCode.equals( "cancel-fails")){
									CustomToast.show(getApplicationContext(),"删除收藏失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					break;
				}
			}
		});

		/** 商品的点击事件 **/
		listViewCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(CollectShoppingActivity.this,
						GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("productId", mCollectProduct.get(position)
						.getProductId());
				bundle.putInt("ptypeId", mCollectProduct.get(position)
						.getPtypeId());
				bundle.putInt("clothingId", mCollectProduct.get(position)
						.getClothingId());
				bundle.putString("productNo", mCollectProduct.get(position)
						.getProductNo());

				if (mCollectProduct.get(position).getAccessoryId() != 0) {
					bundle.putInt("accessoryId", mCollectProduct.get(position)
							.getAccessoryId());
				} else {
					bundle.putInt("accessoryId", 0);
				}
				intent.putExtras(bundle);
				// Request code 521 lets onActivityResult refresh the list when the detail screen
				// returns RESULT_OK, for example after the product was uncollected there.
				startActivityForResult(intent,521);
			}
		});
		sharedPreferences();
		submitCollect(0);
	}

	/**
	 * The login button starts LoginActivity with code 520, and cancel closes this screen. Because
	 * the dialog is not cancelable, the user has to pick one of the two.
	 */
	private void showiosdialog() {
		iosdialog=new AlertDialog(CollectShoppingActivity.this);
		iosdialog.builder().setTitle("提示").setMsg("请登录").
				setPositiveButton("登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(getApplicationContext(),
								LoginActivity.class),520);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iosdialog.setCancelable(false);
		iosdialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes re-read the session id first, since a login may have stored a new
		// JSESSIONID, and then reload with count 1.
		if(requestCode==520&&resultCode==RESULT_OK){
			sharedPreferences();
			submitCollect(1);
		}else if(requestCode==521&&resultCode==RESULT_OK){
			sharedPreferences();
			submitCollect(1);
		}
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates; at density 2.0,
	 * 90dp gives 180px, and at 1.5 it gives 135px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	private void sharedPreferences() {
		SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
		if(sp!=null){
			sessionId=sp.getString("JSESSIONID", "");
		}
	}

	private RequestParams getParamsCollect() {
		RequestParams params = new RequestParams();
		if(!"".equals(sessionId)){
			params.addHeader("Cookie","JSESSIONID="+sessionId);
		}
		return params;
	}

	/**
	 * A count of 0 marks the first load from initView, and any other value marks a reload; the
	 * value only affects the "please-login" branch in onSuccess.
	 */
	public void submitCollect(final int count) {
		queryCollectRequest=httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/pcollect/queryProductCollect", getParamsCollect(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
					CustomToast.show(getApplicationContext(),
							getResources().getString(R.string.network_null));
				} else {
					CustomToast.show(getApplicationContext(),
							getResources().getString(R.string.network_out_of_date));
				}
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Showing a dialog on a finishing activity can fail, so the spinner is skipped in
				// that case.
				if(!isFinishing()){
					dialog.show();}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultCode=responseInfo.result;
				try {
					JSONObject object=new JSONObject(resultCode);
					String collectCode=object.getString("queryProductCollect");
					if( collectCode.equals("please-login")){
						// On the first load the login screen opens directly with no prompt. After
						// a delete or a return from another screen, the user is asked first
						// through showiosdialog.
						if(count==0){
						startActivityForResult(new Intent(getApplicationContext(),
								LoginActivity.class),520);}
						else{
                           showiosdialog();
						}
						listViewCollect.setVisibility(View.GONE);
					}else if( collectCode.equals("collect-null")){
							// "collect-null" means the user has no collected products, so the list
							// is hidden and the empty-state image, text and button are shown.
							listViewCollect.setVisibility(View.GONE);
							ivImg.setVisibility(View.VISIBLE);
							tvName.setVisibility(View.VISIBLE);
							bt.setVisibility(View.VISIBLE);
					}else {
						listViewCollect.setVisibility(View.VISIBLE);
						ivImg.setVisibility(View.GONE);
						tvName.setVisibility(View.GONE);
						bt.setVisibility(View.GONE);
						// Any other status word is treated as data: the whole reply is parsed with
						// fastjson into CollectProduct, and a new adapter is created for the fresh
						// list.
						CollectProduct mCollect = com.alibaba.fastjson.JSONObject.parseObject(
								responseInfo.result, CollectProduct.class);
						mCollectProduct = mCollect.getQueryProductCollect();
						myAdapter = new MyCollectAdapter(mCollectProduct,
								CollectShoppingActivity.this, bitmapUtils);
						listViewCollect.setAdapter(myAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after every branch, including a JSONException caught above, so the
				// spinner never stays up after a reply arrives.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	// 收藏为空时跳转到首页
	public void collectBtn(View v){
		// Opens MainActivity with a "homeFragment" extra of 1 so the user can go and browse when
		// the list is empty.
		Intent intent=new Intent(CollectShoppingActivity.this,MainActivity.class);
		intent.putExtra("homeFragment",1);
		startActivity(intent);
	}

	public void clickButton(View v)
	{
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both requests here keeps their callbacks from working on this screen after it
		// is gone.
		if (queryCollectRequest !=null)
		{
			queryCollectRequest.cancel();
			queryCollectRequest=null;
		}
		if ( cancelCollectRequest!=null)
		{
			cancelCollectRequest.cancel();
			cancelCollectRequest=null;
		}
	}
}

/*
 * Lets a signed-in user rate and review each product of one order, add up to five uploaded photos
 * per product, and score the shop on four criteria. On create it reads the saved session id and
 * posts the order id from the intent. The reply fills the shared product list, and initMap then
 * resets the per-product state: photo paths, bitmaps, descriptions and ratings, all indexed by
 * list position. Adapter callbacks and photo uploads write into that state, and the submit button
 * validates it and posts one serialized string. initMap must run before any adapter callback or
 * submit, because the arrays stay null until data has loaded.
 */
package com.seltanix.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.BaseApplication;
import com.seltanix.R;
import com.seltanix.adapter.MyCommentAdapter;
import com.seltanix.adapter.MyPhotoGridViewAdapter;
import com.seltanix.bean.CommentProduct;
import com.seltanix.bean.EvaluteOrder;
import com.seltanix.bean.SellUploadImg;
import com.seltanix.utils.FileUtils;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.ListViewForScrollView;
import com.seltanix.view.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论界面
 */
public class CommentActivity extends AppCompatActivity implements
		MyCommentAdapter.PhoneListener, MyCommentAdapter.CommentListener,
		MyCommentAdapter.RatingBarListener, View.OnClickListener,
		RatingBar.OnRatingBarChangeListener, MyCommentAdapter.GridViewListener, MyCommentAdapter.GridViewLongListener {
	@ViewInject(R.id.comment_listview)
	private ListViewForScrollView lv;
	private MyCommentAdapter adapter;
	/**
	 * Same list instance handed to the adapter; reloads clear and refill it in place so the
	 * adapter keeps seeing it.
	 */
	private List<CommentProduct> datas = new ArrayList<>();
	private TextView phoneTv;
	private GridView gridView;
	private BitmapUtils bitmapUtils;
	/**
	 * bitmap carries the most recently decoded photo from onActivityResult to the upload
	 * callbacks; cameraIcon is handed to every photo grid adapter.
	 */
	private Bitmap cameraIcon, bitmap = null;
	/**
	 * Product index of the grid whose add-photo slot was last tapped; the upload success callback
	 * reads it when the reply arrives, not when the upload starts.
	 */
	int position;
	private LoadingDialog ldialog, udialog;
	private HttpHandler<String> orderRequest, uploadRequest;
	private Dialog dialog;
	private Button albumbtn, phonebtn, cancelbtn;
	private File file;
	private Intent intent;
	/**
	 * First holds the camera's target file, then is overwritten with the path
	 * FileUtils.getImageFile returns, which is the file actually uploaded.
	 */
	private String imgPath = null;
	private HttpUtils httpUtils;
	/**
	 * The last lists created in initMap; the same instances are also stored in the two maps.
	 */
	List<String> imagePaths;
	List<Bitmap> imageBitmaps;
	/**
	 * Each shop grade is 0 until its bar is set, and OnClick will not submit while any of them is
	 * 0.
	 */
	private int desGrade = 0;// 描述相符评分
	private int serGrade = 0;// 服务评分
	private int delGrade = 0;// 发货速度评分
	private int flowGrade = 0;// 物流评分
	/**
	 * Null until sharedPreferences runs, and an empty string when no login was saved.
	 */
	private String sessionId = null;

	@ViewInject(R.id.delivery_number)
	private RatingBar delBar;// 发货速度评分
	@ViewInject(R.id.flow_number)
	private RatingBar flowBar;// 物流评分
	@ViewInject(R.id.describe_number)
	private RatingBar desBar;// 描述相符评分
	@ViewInject(R.id.service_number)
	private RatingBar serBar;// 服务评分
	@ViewInject(R.id.comment_shopper_layout)
	private RelativeLayout commentlayout;// 整屏布局
	@ViewInject(R.id.sumbit_comment)
	private Button commentBtn;// 发表评论按钮
	@ViewInject(R.id.comment_bottom_layout)
	private RelativeLayout layout;
	
	/**
	 * Shared by all three dialogs; each show method replaces it.
	 */
	private AlertDialog iosdialog;
	
	/**
	 * Keyed by product position 0..datas.size()-1. Server image paths and local bitmaps are
	 * appended and removed together, so index n of both lists is the same photo.
	 */
	Map<Integer, List<String>> imagePathsMap = new HashMap<Integer, List<String>>();
	Map<Integer, List<Bitmap>> bitmapsMap = new HashMap<Integer, List<Bitmap>>();
	
	/**
	 * descriptions and ratings are indexed like datas; 0 in ratings means the product is not yet
	 * rated.
	 */
	String[] descriptions;
	int[] ratings;
	
	/**
	 * Both indexes keep their value between clicks; the loops in OnClick only overwrite them when
	 * they find a match.
	 */
	private int ratingIndex = 0;
	private int descIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);
		initView();
		sharedPreferences();
		initDatas(0);
	}

	/**
	 * 得到保存的登录成功信息
	 */
	private void sharedPreferences() {
		// getString falls back to "", which getOrderParams treats as no session.
		SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE); // 得到usrInfo中保存的登录信息
		if (sp != null) {
			sessionId = sp.getString("JSESSIONID", ""); // 获取sessionId值
		}
		
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// One HttpUtils instance sends the order query, the uploads and the submission.
		httpUtils = new HttpUtils();
		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
		// 初始化dialog
		ldialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
		ldialog.setCanceledOnTouchOutside(false);
		udialog = new LoadingDialog(this, R.style.progress_dialog, "上传中...");
		udialog.setCanceledOnTouchOutside(false);
		cameraIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.camera);
		// The activity registers itself for all five adapter callbacks, so per-item taps, text and
		// ratings land in the maps and arrays here.
		adapter = new MyCommentAdapter(getApplicationContext(),
				datas, bitmapUtils);
		adapter.setListener(this);
		adapter.setCommentListener(this);
		adapter.setBarListener(this);
		adapter.setGridViewListener(this);
		adapter.setGridViewLongListener(this);
		// All four shop bars report to onRatingChanged, which tells them apart by view id.
		desBar.setOnRatingBarChangeListener(this);
		serBar.setOnRatingBarChangeListener(this);
		desBar.setOnRatingBarChangeListener(this);
		delBar.setOnRatingBarChangeListener(this);
		flowBar.setOnRatingBarChangeListener(this);
		lv.setAdapter(adapter);// 将数据和适配器关联起来
	}

	/**
	 * 该商品已评价过
	 */
	private void showiosdialog() {
		// Its only button finishes the activity, and being non-cancelable the dialog cannot be
		// dismissed otherwise.
		iosdialog = new AlertDialog(this);
		iosdialog.builder().setTitle("提示").setMsg("该商品您已评价过了！").setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		iosdialog.show();
		iosdialog.setCancelable(false);
	}
	
	/**
	 * 请登陆
	 */
	private void loginiosdialog() {
		iosdialog = new AlertDialog(this);
		iosdialog.builder().setTitle("提示").setMsg("请登录").setPositiveButton("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 520 makes onActivityResult reload the data once login returns
				// RESULT_OK.
				startActivityForResult(new Intent(getApplicationContext(),LoginActivity.class), 520);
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
	
	/**
	 * 初始化数据
	 */
	private void initDatas(final int count) {
		// count chooses how a "please-login" reply is handled: 0 on the first load opens
		// LoginActivity directly, 1 after returning from login asks through a dialog instead.
		orderRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.mall.example/evaluate/queryEvaluateOrderId", getOrderParams(),new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (!isFinishing()) {
							ldialog.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The whole body is compared as text; any other body goes on to JSON
						// parsing.
						if(responseInfo.result.equals("{\"evaluateOrder\":\"please-login\"}")){
							//请登录
							if (count == 0) {
								startActivityForResult(new Intent(
										getApplicationContext(),
										LoginActivity.class), 520);
							}else{
								loginiosdialog();
							}
						}else{
						try {
							// Only the first element of evaluateOrder is read; its orderProduct
							// array supplies the products.
							JSONObject js = new JSONObject(responseInfo.result).getJSONArray("evaluateOrder").getJSONObject(0);
							EvaluteOrder order = com.alibaba.fastjson.JSONObject.parseObject(js.toString(), EvaluteOrder.class);
							// An evaluateStatus of 0 means the order was already reviewed, so the
							// dialog appears and the form stays hidden.
							if(order.getEvaluateStatus() == 0){
								showiosdialog();
							}else{
								layout.setVisibility(View.VISIBLE);
								JSONArray ar = js.getJSONArray("orderProduct");
								List<CommentProduct> list = com.alibaba.fastjson.JSONArray.parseArray(ar.toString(),CommentProduct.class);
								// The list is refilled before initMap, because initMap sizes every
								// per-product structure from datas.size().
								if (!datas.isEmpty()) {
									datas.clear();
								}
								datas.addAll(list);
								// 初始化imagePaths
								initMap();
								adapter.notifyDataSetChanged();
								commentlayout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
							}
						// Runs after both the login branch and the parse branch, including when a
						// JSONException was caught.
						if (ldialog != null && ldialog.isShowing()) {
							ldialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Shows the no-network message when no connection is available, and the
						// other network message otherwise.
						if(!NetWorkUtils.isNetworkAvailable(getApplication())){
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
						}else{
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
						}
						if (ldialog != null && ldialog.isShowing()) {
							ldialog.dismiss();
						}
					}
				});
	}

	/**
	 * 获取初始化数据所需参数
	 */
	private RequestParams getOrderParams() {
		RequestParams params = new RequestParams();
		// The cookie header is only sent when a session id was saved.
		if (!"".equals(sessionId) && sessionId != null) {// 判断sessionId是否存在
			params.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		// The order id comes from the launching intent and is 0 when the extra is absent.
		params.addBodyParameter("orderId",String.valueOf(getIntent().getIntExtra("orderId", 0)));
		return params;
	}

	/**
	 * 返回按钮
	 * @param view
	 */
	public void clickButton(View view) {
		finish();
	}

	/**
	 * 销毁Activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests so their callbacks do not run against a destroyed activity.
		if (orderRequest != null) {
			orderRequest.cancel();
			orderRequest = null;
		}
		if (uploadRequest != null) {
			uploadRequest.cancel();
			uploadRequest = null;
		}
	}

	/**
	 * 为每个商品初始化图片列表、描述和评分
	 */
	private void initMap(){
		// Gives each product a fresh empty list in both maps. For example, 3 products yield keys
		// 0, 1 and 2 with empty lists, descriptions ["", "", ""] and ratings [0, 0, 0].
		if(!imagePathsMap.isEmpty()){
			imagePathsMap.clear();
		}
		if(!bitmapsMap.isEmpty()){
			bitmapsMap.clear();
		}
		for(int i=0;i<datas.size();i++){
			imagePaths = new ArrayList<String>();
			imagePathsMap.put(i, imagePaths);
			imageBitmaps = new ArrayList<Bitmap>();
			bitmapsMap.put(i, imageBitmaps);
		}
		descriptions = new String[datas.size()];
		for(int i=0;i<datas.size();i++){
			descriptions[i] = "";
		}
		ratings = new int[datas.size()];
		for(int i=0;i<datas.size();i++){
			ratings[i] = 0;
		}
	}
	@Override
	public void getphoneImage(TextView phoneTv, GridView gridView, int position) {
		// The views and the index are kept in fields because the upload callback needs them later
		// to append the photo and redraw that item's grid.
		this.position = position;
		this.phoneTv = phoneTv;
		this.gridView = gridView;
		// The limit is checked on the bitmap count: 5 photos give a toast, and 0 to 4 open the
		// chooser.
		if (bitmapsMap.get(position).size() == 5) {
			CustomToast.show(getApplicationContext(), "暂时只能上传五张图片");
		} else {
			showDialog();
		}
	}

	/**
	 * 显示选择图片来源的dialog
	 */
	private void showDialog() {
		// Builds a full-width chooser; setting wl.y to the screen height places it at the bottom
		// of the screen.
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		phonebtn = (Button) view.findViewById(R.id.photograph);
		albumbtn = (Button) view.findViewById(R.id.photo_album);
		cancelbtn = (Button) view.findViewById(R.id.cancel_btn);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		phonebtn.setOnClickListener(this);
		albumbtn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		dialog.show();
	}

	/**
	 * 判断SD卡是否存在
	 */
	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts as usable external storage.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		// On the camera button, a missing CAMERA permission triggers a request with code 100; the
		// chooser stays open until onRequestPermissionsResult dismisses it.
		switch (v.getId()) {
		case R.id.photograph:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// 还没有给予权限
				// 申请权限。
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						100);
			} else {
				// 已经给过权限
				if (hasSdcard()) { // 判断SD卡是否存在
					// 临时存放照片的文件
					imgPath = Environment.getExternalStorageDirectory()
							+ File.separator + "app_comment.jpg";
					file = new File(imgPath);
				} else {
					// 临时存放照片的文件
					imgPath = Environment.getDataDirectory()
							+ File.separator + "app_comment.jpg";
					file = new File(imgPath);
				}
				Uri uri = Uri.fromFile(file);
				// 启动系统相机
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 创建Intent对象
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 15); // 打开相机
				dialog.dismiss(); // 消失dialog
			}
			break;
		case R.id.photo_album:
			// The gallery returns a content Uri in the result intent, which onActivityResult turns
			// into a file path.
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 16); // 打开相册
			dialog.dismiss(); // 消失dialog
			break;
		case R.id.cancel_btn:
			dialog.dismiss(); // 消失dialog
			break;
		default:
			break;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100:
				// After a grant this repeats the camera launch from onClick; after a denial it
				// only closes the chooser.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 授权成功，启动相机
					if (hasSdcard()) { // 判断SD卡是否存在
						// 临时存放照片的文件
						imgPath = Environment.getExternalStorageDirectory()
								+ File.separator + "app_comment.jpg";
						file = new File(imgPath);
					} else {
						// 临时存放照片的文件
						imgPath = Environment.getDataDirectory()
								+ File.separator + "app_comment.jpg";
						file = new File(imgPath);
					}
					Uri uri = Uri.fromFile(file);
					// 启动系统相机
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 创建Intent对象
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 15); // 打开相机
					dialog.dismiss(); // 消失dialog
				} else {
					// 用户拒绝授权
					dialog.dismiss(); // 消失dialog
				}
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result is decoded from the temporary file, re-saved through
		// FileUtils.getImageFile and uploaded, and then the temporary capture is deleted.
		if (requestCode == 15 && resultCode == RESULT_OK) {// 照相
			bitmap = FileUtils.getBitmap(imgPath, getApplicationContext());
			imgPath = FileUtils.getImageFile(bitmap);
			upload(imgPath, 15); // 图片上传
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 16 && resultCode == RESULT_OK && data != null) {// 相册
			// Only the gallery branch checks for a null intent, since camera results are read from
			// imgPath.
			Uri selectedImage = data.getData();
			imgPath = FileUtils.getPath(getApplicationContext(), selectedImage);
			bitmap = FileUtils.getBitmap(imgPath, getApplicationContext());
			imgPath = FileUtils.getImageFile(bitmap);
			upload(imgPath, 16); // 图片上传
		} else if(requestCode == 520 && resultCode == RESULT_OK){
			// After a successful login the session id is read again and the data reloaded with
			// count 1.
			sharedPreferences();
			initDatas(1);
		}
	}

	/**
	 * 获得上传图片的数据
	 *
	 * @param path 图片绝对路径
	 */
	public RequestParams uploadImg(String path) {
		RequestParams params = new RequestParams();
		// The image is sent as a multipart file part named "file".
		params.addBodyParameter("file", new File(path));
		return params;
	}

	/**
	 * 上传图片
	 *
	 * @param path 绝对路径
	 */
	public void upload(String path , final int requestCode) {
		// The callbacks read position, bitmap, gridView and phoneTv as they are when the reply
		// arrives.
		uploadRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.mall.example/evaluate/upload",
				uploadImg(path),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// Only the reference is dropped; the bitmap is not recycled here.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap = null;
						}
						if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
						}else{
							CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
						}
						if (udialog != null && udialog.isShowing()) {
							udialog.dismiss();
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// The upload dialog appears when progress is first reported, not when the
						// request starts.
						super.onLoading(total, current, isUploading);
						if (!isFinishing()) {
							udialog.show();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SellUploadImg img = com.alibaba.fastjson.JSONObject.parseObject(
								responseInfo.result, SellUploadImg.class);
						// On success the server path and the bitmap go to the same index of both
						// lists, which keeps them aligned. The grid then gets a new adapter and
						// the counter shows, for example, "3/5".
						if (img.getUpload().equals("success")) {
							CustomToast.show(getApplicationContext(), "图片上传成功");
								imagePathsMap.get(position).add(img.getImagesPath());
								bitmapsMap.get(position).add(bitmap);
								gridView.setAdapter(new MyPhotoGridViewAdapter(bitmapsMap.get(position), getApplicationContext(), cameraIcon));
								phoneTv.setText(bitmapsMap.get(position).size() + "/5");
						}else{
							CustomToast.show(getApplicationContext(), "图片上传失败");
						}
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap = null;
						}
						if (udialog != null && udialog.isShowing()) {
							udialog.dismiss();
						}
					}
				});
	}

	/**
	 * 装配订单信息
	 * @return 订单信息
	 */
	private String itemOrder(){
		// Builds a JSON-like string from Map.toString output, with "=" turned into ":" at the end.
		// String values are wrapped in quotes beforehand, so {wholeGrade=4, labeling=""} becomes
		// {wholeGrade:4, labeling:""}. Keys stay unquoted, and HashMap decides the key order.
		Map<String,String> orderMap = new HashMap<String, String>();
		List<Map<String,String>> list = new ArrayList<Map<String, String>>();
		for(int i=0;i<datas.size();i++){
			Map<String,String> map = new HashMap<String, String>();
			map.put("orderProductId", String.valueOf(datas.get(i).getOrderProductId()));
			map.put("wholeGrade", String.valueOf(ratings[i]));
			map.put("labeling", "\"\"");
			// 评论内容按JSON字符串编码，其中的"="写成JSON转义，以免被下面的replaceAll("=", ":")改掉
			map.put("myidea", com.alibaba.fastjson.JSON.toJSONString(descriptions[i]).replace("=", "\\u003d"));
			// The five fixed image keys take the first n paths in order. For example, 2 paths fill
			// eimagesPath and eimagesTwo and leave the other three as "".
			switch(imagePathsMap.get(i).size()){
				case 0:
					map.put("eimagesPath", "\"\"");
					map.put("eimagesTwo", "\"\"");
					map.put("eimagesThree", "\"\"");
					map.put("eimagesFour", "\"\"");
					map.put("eimagesFive", "\"\"");
					break;
				case 1:
					map.put("eimagesPath", "\"" 
												+ imagePathsMap.get(i).get(0)
													+"\"");
					map.put("eimagesTwo", "\"\"");
					map.put("eimagesThree", "\"\"");
					map.put("eimagesFour", "\"\"");
					map.put("eimagesFive", "\"\"");
					break;
				case 2:
					map.put("eimagesPath", "\"" 
							+ imagePathsMap.get(i).get(0) 
							+"\"");
					map.put("eimagesTwo", "\"" 
							+ imagePathsMap.get(i).get(1) 
							+"\"");
					map.put("eimagesThree", "\"\"");
					map.put("eimagesFour", "\"\"");
					map.put("eimagesFive", "\"\"");
					break;
				case 3:
					map.put("eimagesPath", "\"" 
							+ imagePathsMap.get(i).get(0) 
							+"\"");
					map.put("eimagesTwo", "\"" 
							+ imagePathsMap.get(i).get(1) 
							+"\"");
					map.put("eimagesThree", "\"" 
							+ imagePathsMap.get(i).get(2) 
							+"\"");
					map.put("eimagesFour", "\"\"");
					map.put("eimagesFive", "\"\"");
					break;
				case 4:
					map.put("eimagesPath", "\"" 
							+ imagePathsMap.get(i).get(0) 
							+"\"");
					map.put("eimagesTwo", "\"" 
							+ imagePathsMap.get(i).get(1) 
							+"\"");
					map.put("eimagesThree", "\"" 
							+ imagePathsMap.get(i).get(2) 
							+"\"");
					map.put("eimagesFour", "\"" 
							+ imagePathsMap.get(i).get(3) 
							+"\"");
					map.put("eimagesFive", "\"\"");
					break;
				case 5:
					map.put("eimagesPath", "\"" 
							+ imagePathsMap.get(i).get(0) 
							+"\"");
					map.put("eimagesTwo", "\"" 
							+ imagePathsMap.get(i).get(1) 
							+"\"");
					map.put("eimagesThree", "\"" 
							+ imagePathsMap.get(i).get(2) 
							+"\"");
					map.put("eimagesFour", "\"" 
							+ imagePathsMap.get(i).get(3) 
							+"\"");
					map.put("eimagesFive", "\"" 
							+ imagePathsMap.get(i).get(4) 
							+"\"");
					break;
			}
			list.add(map);
		}
		// list.toString gives "[{...}, {...}]", and those nested "=" are converted by the same
		// final replaceAll.
		orderMap.put("items", list.toString());
		orderMap.put("describeMatch", String.valueOf(desGrade));
		orderMap.put("serviceAttitude", String.valueOf(serGrade));
		orderMap.put("deliverySpeed", String.valueOf(delGrade));
		orderMap.put("logisticsService", String.valueOf(flowGrade));
		// Uses the same intent order id as the initial query; evaluateChannel is always 2.
		orderMap.put("orderId", String.valueOf(getIntent().getIntExtra("orderId", 0)));
		orderMap.put("evaluateChannel", String.valueOf(2));
		return orderMap.toString().replaceAll("=", ":");
	}
	
	/**
	 * 添加评论
	 * @return 评论信息
	 */
	private RequestParams addComment(){
		RequestParams params = new RequestParams();
		// The cookie is added even when sessionId is empty, unlike in getOrderParams.
		params.addHeader("Cookie","JSESSIONID=" + sessionId);
		params.addBodyParameter("evaluateJson", itemOrder());
		return params;
	}
	
	/**
	 * 发表评论
	 * @param view
	 */
	@OnClick({R.id.sumbit_comment})
	public void OnClick(View view){
		// Finds the first product with no rating, then the first description of 1 to 9 characters,
		// since an empty description is allowed. With no match an index keeps its old value, and
		// the checks below simply test that element again.
		for(int i=0;i<datas.size();i++){
			if(ratings[i] == 0){
				ratingIndex = i;
				break;
			}
		}
		for(int i = 0;i<datas.size();i++){
			if(!"".equals(descriptions[i])&&descriptions[i].length() < 10){
				descIndex = i;
				break;
			}
		}
		// Checks run in this order: description length, product rating, then the four shop grades.
		// For example, ratings [4, 0] with descriptions ["good", ""] report the text of product 1
		// before the missing rating of product 2.
		if(!"".equals(descriptions[descIndex])&&descriptions[descIndex].length() < 10){
			CustomToast.show(getApplicationContext(), "第"+(descIndex+1)+"个商品描述不可少于10个字符");
		}else if (ratings[ratingIndex] == 0) {
			CustomToast.show(getApplicationContext(),
					"请为第" + (ratingIndex + 1) + "个商品打分");
		}else if(desGrade == 0){
			CustomToast.show(getApplicationContext(), "请为描述相符打分");
		}else if(serGrade == 0){
			CustomToast.show(getApplicationContext(), "请为服务态度打分");
		}else if(delGrade == 0){
			CustomToast.show(getApplicationContext(), "请为发货速度打分");
		}else if(flowGrade == 0){
			CustomToast.show(getApplicationContext(), "请为物流服务打分");
		}else{
			subcomment();
		}
	}
	
	/**
	 * 发表评论（联网请求）
	 */
	private void subcomment(){
		// Only this exact reply body counts as success; on success RESULT_OK is returned to the
		// caller and the activity finishes.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.mall.example/evaluate/addEvaluate", addComment(), new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result.equals("{\"addEvaluate\":\"add-success\"}")){
					CustomToast.show(getApplicationContext(), "发表评论成功");
					setResult(RESULT_OK);
					finish();
				}else{
					CustomToast.show(getApplicationContext(), "发表评论失败");
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				if(!NetWorkUtils.isNetworkAvailable(getApplication())){
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
				}else{
					CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
				}
			}
		});
	}

	@Override
	public void commentEdit(String s, int position) {
		// Called by the adapter as text changes, with the product's list position.
		descriptions[position] = s;
	}

	@Override
	public void commentRatingBar(int ratingBar, int position) {
		ratings[position] = ratingBar;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {

		// The cast drops fractions, so a rating of 3.5 is stored as 3.
		switch (ratingBar.getId()) {
		case R.id.describe_number:
			desGrade = (int) rating;
			break;
		case R.id.service_number:
			serGrade = (int) rating;
			break;
		case R.id.delivery_number:
			delGrade = (int) rating;
			break;
		case R.id.flow_number:
			flowGrade = (int) rating;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示删除图片确认dialog
	 */
	private void showiosdialog(final int position,final int pos,final TextView phoneTv,final GridView gridView) {
		// Removing the same index from both lists keeps paths and bitmaps paired, and the grid and
		// counter are then rebuilt from the bitmap list.
		iosdialog = new AlertDialog(this);
		iosdialog.builder().setTitle("提示").setMsg("确认要删除该图片吗？").setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmapsMap.get(position).remove(pos);
				imagePathsMap.get(position).remove(pos);
				phoneTv.setText(bitmapsMap.get(position).size() + "/5");
				gridView.setAdapter(new MyPhotoGridViewAdapter(bitmapsMap.get(position), getApplicationContext(), cameraIcon));
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		});
		iosdialog.show();
	}
	

	@Override
	public void gridviewListener(int position, int pos) {
		// Passes that product's server image paths along with the tapped index, so the preview
		// opens on that photo.
		Intent intent = new Intent(getApplicationContext(), PicturePreviewActivity.class);
		intent.putExtra("url", (Serializable) imagePathsMap.get(position));
		intent.putExtra("position", pos);
		startActivity(intent);
	}

	@Override
	public void gridviewLongListener(int position, int pos, TextView phoneTv, GridView gridView) {
		// A long press asks for confirmation before the photo is removed from that product's
		// lists.
		showiosdialog(position, pos, phoneTv, gridView);
	}
}

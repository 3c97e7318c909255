/*
 * Drives an after-sales request screen for one ordered product: on each resume it loads the stored
 * session cookie, posts the order and product ids from the launching intent, and fills the header
 * views from the first record of the returned list. The user picks a return quantity bounded by
 * that record's remaining applicable count, writes a description of at least 10 characters, and
 * may attach up to five photos from the camera or the gallery. Each photo is uploaded as soon as
 * it is picked. The server path it returns goes into imgNames, next to its thumbnail in maps,
 * while bitmaps mirrors those thumbnails plus a trailing camera placeholder for the grid.
 * Submitting posts quantity, description, image paths and amount, and on success opens the
 * confirmation screen.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.seltanix.BaseApplication;
import com.seltanix.R;
import com.seltanix.adapter.MyPhotoGridViewAdapter;
import com.seltanix.bean.SellProduct;
import com.seltanix.bean.SellUploadImg;
import com.seltanix.utils.FileUtils;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;
import com.seltanix.view.SelectedGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 申请售后页面
public class ApplySellServiceActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Grid adapter built over bitmaps and the placeholder bmp; it must be notified after every
     * change to bitmaps so the grid redraws.
     */
    private MyPhotoGridViewAdapter adapter;
    @ViewInject(R.id.gridView1)
    private SelectedGridView gridView;
    /**
     * Parsed applyList from the server, of which only element 0 is ever read. It stays null until
     * the first load succeeds, which is why OnClick ignores taps before then.
     */
    private List<SellProduct> datas;
    @ViewInject(R.id.order_number)
    private TextView order;
    @ViewInject(R.id.order_time)
    private TextView timeView;
    @ViewInject(R.id.aftersell_shopname)
    private TextView shopName;
    @ViewInject(R.id.sell_goods_img)
    private ImageView imageView;
    @ViewInject(R.id.product_name)
    private TextView goodsName;
    @ViewInject(R.id.product_price)
    private TextView price;
    @ViewInject(R.id.product_number)
    private TextView number;
    @ViewInject(R.id.sellgoods_number)
    private TextView numTv;
    private BitmapUtils bitmapUtils;
    private HttpUtils httpUtils;
    /**
     * Handles of the three requests, kept so onDestroy can cancel any that are still running.
     */
    private HttpHandler<String> productRequest, submitRequest, uploadRequest;
    private Intent intent;
    /**
     * Camera request code saved by showDialog so onRequestPermissionsResult can launch the camera
     * with the same code once permission is granted.
     */
    private int requestone;
    private Button phonebtn;
    private Button albumbtn;
    private Button cancelbtn;
    private Dialog dialog;
    /**
     * Camera placeholder tile. The grid code recognises it by reference equality, so this exact
     * instance must be the one appended to bitmaps.
     */
    private Bitmap bmp;
    @ViewInject(R.id.sell_phone_number)
    private TextView tv;
    /**
     * Index of the last tapped grid tile. When the placeholder was tapped it equals the number of
     * photos already uploaded, and the upload callback uses it to rebuild bitmaps.
     */
    private int position = 0;
    /**
     * Grid contents: uploaded thumbnails in upload order, followed by bmp while fewer than five
     * photos exist.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private AlertDialog iosdialog;
    /**
     * loadingDialog covers the product load and udialog covers image uploads; both ignore taps
     * outside them.
     */
    private LoadingDialog loadingDialog, udialog;
    @ViewInject(R.id.edit_info)
    private EditText editText;
    @ViewInject(R.id.add)
    private Button add;
    @ViewInject(R.id.reduce)
    private Button reduce;
    /**
     * Taken from the loaded record and sent back on submit; it stays 0 until a load succeeds.
     */
    private int orderProductId = 0;
    /**
     * JSESSIONID read from preferences in onResume; it is an empty string when nothing is stored.
     */
    private String sessionId = null;
    /**
     * Quantity to return. It starts at 1 and is kept in step with numTv by the add and reduce
     * buttons.
     */
    private int quautity = 1;

    /**
     * Path of the image being processed: first the capture target or the gallery file, then
     * replaced by the path FileUtils.getImageFile returns, which is what gets uploaded.
     */
    private String imgPath = "";
    /**
     * Camera capture target, kept apart from imgPath so the raw capture can still be deleted after
     * imgPath is reassigned.
     */
    private File file;
    /**
     * Thumbnail of the image being uploaded; on upload success it is appended to maps, and
     * afterwards the field reference is cleared.
     */
    private Bitmap bitmap = null;
    /**
     * maps and imgNames are parallel: index i holds the thumbnail and the server path of the same
     * uploaded photo, and the two lists are always added to and removed from together.
     */
    private List<Bitmap> maps = new ArrayList<Bitmap>();
    private List<String> imgNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_sell_service);
        ViewUtils.inject(this);
        // Only the views are built here. The network load runs from onResume, so it repeats each
        // time the screen comes back, for example after the login screen.
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        udialog = new LoadingDialog(this, R.style.progress_dialog, "上传中...");
        udialog.setCanceledOnTouchOutside(false);
        loadingDialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        // Decoded once and used both as the first grid item and as the adapter's placeholder
        // argument, so the grid starts as a single camera tile.
        bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.camera);
        bitmaps.add(bmp);
        adapter = new MyPhotoGridViewAdapter(bitmaps, getApplicationContext(),bmp);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setAdapter(adapter);
    }

    /**
     * 请求网络数据
     */
    private void initData() {
        // Posts the order ids. onStart shows the loading dialog only while the activity is not
        // finishing, so no dialog is shown on a screen that is closing.
        productRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.mall.example/asserve/applyList",
                getOrderProductParams(),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!isFinishing()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Uses the connectivity check to choose between the no-network message and
                        // the general failure message; the loading dialog is dismissed either way.
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                        } else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {

                        // The server signals "login required" and "empty list" with these exact
                        // bodies, so the raw text is compared before any JSON parsing. Any other
                        // body is parsed as an object holding an applyList array.
                        if (arg0.result.equals("{\"applyList\":\"please-login\"}")) {
                            logindialog();
                        } else if (arg0.result.equals("{\"applyList\":\"null\"}")) {
                            CustomToast.show(getApplicationContext(), "暂无售后列表");
                        }else{
                            try {
                                JSONObject jsonObject = new JSONObject(arg0.result);
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("applyList");
                                // The array is re-serialised and mapped onto SellProduct objects
                                // with fastjson; only the first record drives the screen.
                                datas = com.alibaba.fastjson.JSONArray.parseArray(
                                        jsonArray.toString(), SellProduct.class);
                                // An applyNum of zero or less means every unit has already been
                                // claimed, so a non-cancelable dialog closes the screen.
                                if(datas.get(0).getApplyNum() <= 0){
                                    showiosdialog();
                                }else{
                                    order.setText("订单号：" + datas.get(0).getOrderNo());
                                    timeView.setText("下单时间：" + datas.get(0).getOrderTime());
                                    shopName.setText(datas.get(0).getSellerShopName());
                                    bitmapUtils.display(imageView, "http://www.mall.example/" + datas.get(0).getOrderImages());
                                    goodsName.setText(datas.get(0).getProductName());
                                    // Two decimals are always shown, so a price of 12.5 displays
                                    // as 12.50.
                                    price.setText("￥"
                                            + String.format("%.2f", datas.get(0).getPrice()));
                                    number.setText("数量：" + datas.get(0).getQuantity());
                                    // Saved for getSellInfoParams, which sends this value rather
                                    // than the intent extra.
                                    orderProductId = datas.get(0).getOrderProductId();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached after every success branch, including the login and empty-list
                        // cases, so the loading dialog never stays up after a response.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still held so none keeps running after the screen is gone. Each
        // handle is nulled after its cancel.
        if (productRequest != null) {
            productRequest.cancel();
            productRequest = null;
        }
        if(submitRequest != null){
            submitRequest.cancel();
            submitRequest = null;
        }
        if(uploadRequest != null){
            uploadRequest.cancel();
            uploadRequest = null;
        }
    }

    /**
     * Shown when nothing remains to claim. Back and outside taps cannot dismiss it, so its button,
     * which finishes the activity, is the only way out.
     */
    private void showiosdialog() {
        iosdialog = new AlertDialog(ApplySellServiceActivity.this);
        iosdialog.builder().setTitle("提示").setMsg("您已申请完该商品的全部数量！")
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        iosdialog.setCancelable(false);
        iosdialog.show();
    }

    /**
     * Login prompt. The positive button opens LoginActivity without finishing this one, so
     * onResume reloads the data with the new session when the user returns. The negative button
     * closes the screen.
     */
    private void logindialog() {
        iosdialog = new AlertDialog(ApplySellServiceActivity.this);
        iosdialog.builder().setTitle("提示").setMsg("请登录")
                .setPositiveButton("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(),
                                LoginActivity.class));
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
     * The Cookie header is added only for a non-empty session. Missing intent extras are sent as
     * -1.
     */
    public RequestParams getOrderProductParams() {
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId) && sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("orderId",
                String.valueOf(getIntent().getIntExtra("orderId", -1)));
        params.addBodyParameter("orderProductId", String.valueOf(getIntent()
                .getIntExtra("orderProductId", -1)));
        return params;
    }

    /**
     * Reads the stored JSESSIONID, defaulting to an empty string. It must run before initData
     * builds its request, which is why onResume calls it first.
     */
    private void sharedPreferences() {
        SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
        if (sp != null) {
            sessionId = sp.getString("JSESSIONID", "");
        }
    }

    public void clickButton(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences();
        initData();
    }

    @OnClick({R.id.sumbit_sell, R.id.add, R.id.reduce})
    public void OnClick(View v) {
        // Before the product list loads there is no applyNum to check against, so all three
        // buttons do nothing.
        if (datas == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.add:
                // Increments only while the displayed value is below applyNum, and switches the
                // add button to its max image on reaching it. Example: applyNum 3 and display 2
                // gives 3 with addmax1, and further taps do nothing.
                if (Integer.parseInt(numTv.getText().toString()) < datas.get(0)
                        .getApplyNum()) {
                    quautity++;
                    numTv.setText(String.valueOf(quautity));
                    reduce.setBackgroundResource(R.drawable.reduce);
                    add.setBackgroundResource(R.drawable.add);
                    if (Integer.parseInt(numTv.getText().toString()) == datas
                            .get(0).getApplyNum()) {
                        add.setBackgroundResource(R.drawable.addmax1);
                    }
                }
                break;
            case R.id.reduce:
                // Decrements only above 1. At 1 the count stays and the reduce button shows its
                // disabled image. Example: 2 becomes 1 with the normal image; the next tap leaves
                // 1 and switches to unreduce.
                if (Integer.parseInt(numTv.getText().toString()) > 0
                        && quautity != 1) {
                    numTv.setText(String.valueOf(--quautity));
                    reduce.setBackgroundResource(R.drawable.reduce);
                } else if (quautity == 1) {
                    reduce.setBackgroundResource(R.drawable.unreduce);
                }
                // Any value below applyNum restores the normal add image, undoing the max image
                // set by the add branch.
                if (Integer.parseInt(numTv.getText().toString()) < datas.get(0)
                        .getApplyNum()) {
                    add.setBackgroundResource(R.drawable.add);
                }
                break;
            case R.id.sumbit_sell:
                // The description must be non-empty and at least 10 characters long, counted with
                // String.length.
                if ("".equals(editText.getText().toString())) {
                    CustomToast.show(getApplicationContext(), "请描述问题内容");
                    return;
                }
                if (editText.getText().toString().length() < 10) {
                    CustomToast.show(getApplicationContext(),
                            "描述问题少于10个字符");
                    return;
                }
                // The quantity must not exceed the remaining applyNum; otherwise the remaining
                // count is shown instead of submitting.
                if (quautity <= datas.get(0).getApplyNum()
                        && !"".equals(editText.getText().toString())) {
                    submitSellInfo();
                } else {
                    CustomToast.show(getApplicationContext(), "剩余可申请的数量为："
                            + datas.get(0).getApplyNum());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交申请
     */
    public void submitSellInfo() {
        // On success only two exact bodies are acted on: a login request opens LoginActivity, and
        // add-success opens SubmitSellActivity and finishes this screen. Any other body leaves the
        // screen as it is.
        submitRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.mall.example/asserve/addReturnGoods",
                getSellInfoParams(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                        } else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (arg0.result.equals("{\"addReturnGoods\":\"please-login\"}")) {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        } else if (arg0.result.equals("{\"addReturnGoods\":\"add-success\"}")) {
                            startActivity(new Intent(getApplicationContext(), SubmitSellActivity.class));
                            finish();
                        }
                    }
                });
    }

    /**
     * Reads datas, orderProductId, quautity, editText and imgNames, so it relies on the product
     * load having succeeded and on the checks in OnClick.
     */
    public RequestParams getSellInfoParams() {
        RequestParams params = new RequestParams();
        if (!"".equals(sessionId)) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("orderProductId", String.valueOf(orderProductId));
        params.addBodyParameter("productId",
                String.valueOf(datas.get(0).getProductId()));
        params.addBodyParameter("rgoodsNumber", String.valueOf(quautity));
        params.addBodyParameter("rgoodsProblem", editText.getText().toString());
        // The server takes five fixed image fields. The first imgNames.size() fields are filled in
        // upload order and the rest are sent empty. Example: two uploads fill rgimagesPath and
        // rgimagesTwo and leave the other three blank.
        switch (imgNames.size()){
            case 0:
                params.addBodyParameter("rgimagesPath", "");
                params.addBodyParameter("rgimagesTwo", "");
                params.addBodyParameter("rgimagesThree", "");
                params.addBodyParameter("rgimagesFour", "");
                params.addBodyParameter("rgimagesFive", "");
                break;
            case 1:
                params.addBodyParameter("rgimagesPath", imgNames.get(0));
                params.addBodyParameter("rgimagesTwo", "");
                params.addBodyParameter("rgimagesThree", "");
                params.addBodyParameter("rgimagesFour", "");
                params.addBodyParameter("rgimagesFive", "");
                break;
            case 2:
                params.addBodyParameter("rgimagesPath", imgNames.get(0));
                params.addBodyParameter("rgimagesTwo", imgNames.get(1));
                params.addBodyParameter("rgimagesThree", "");
                params.addBodyParameter("rgimagesFour", "");
                params.addBodyParameter("rgimagesFive", "");
                break;
            case 3:
                params.addBodyParameter("rgimagesPath", imgNames.get(0));
                params.addBodyParameter("rgimagesTwo", imgNames.get(1));
                params.addBodyParameter("rgimagesThree", imgNames.get(2));
                params.addBodyParameter("rgimagesFour", "");
                params.addBodyParameter("rgimagesFive", "");
                break;
            case 4:
                params.addBodyParameter("rgimagesPath", imgNames.get(0));
                params.addBodyParameter("rgimagesTwo", imgNames.get(1));
                params.addBodyParameter("rgimagesThree", imgNames.get(2));
                params.addBodyParameter("rgimagesFour", imgNames.get(3));
                params.addBodyParameter("rgimagesFive", "");
                break;
            case 5:
                params.addBodyParameter("rgimagesPath", imgNames.get(0));
                params.addBodyParameter("rgimagesTwo", imgNames.get(1));
                params.addBodyParameter("rgimagesThree", imgNames.get(2));
                params.addBodyParameter("rgimagesFour", imgNames.get(3));
                params.addBodyParameter("rgimagesFive", imgNames.get(4));
                break;
        }

        // The amount is quantity times unit price as a double, so 2 units at 15.5 send 31.0.
        params.addBodyParameter("rgoodsAmount", String.valueOf(quautity * datas.get(0).getPrice()));
        return params;
    }

    /**
     * 显示弹出窗口
     */
    private void showDialog(int requestone, int requesttwo) {
        // Stored in a field for the permission callback, which has no other way to learn the
        // camera request code.
        this.requestone = requestone;
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        phonebtn = (Button) view.findViewById(R.id.photograph);
        albumbtn = (Button) view.findViewById(R.id.photo_album);
        cancelbtn = (Button) view.findViewById(R.id.cancel_btn);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Full width, with y set to the display height, pushes the chooser window to the bottom
        // edge across the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);

        phonebtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this only requests it with code 100. The camera is
                // then launched from onRequestPermissionsResult, and the chooser stays open until
                // then.
                if (ContextCompat.checkSelfPermission(ApplySellServiceActivity.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 申请相机权限
                    ActivityCompat.requestPermissions(ApplySellServiceActivity.this,
                            new String[]{Manifest.permission.CAMERA},100);
                } else {
                    // The capture target has a fixed file name, on external storage when it is
                    // mounted and otherwise under the data directory, so each capture overwrites
                    // the previous one.
                    if(hasSdcard()){
                        imgPath = Environment.getExternalStorageDirectory() +
                                File.separator + "app_after_sell.jpg";
                        file = new File(imgPath);
                    }else{
                        imgPath = Environment.getDataDirectory() +
                                File.separator + "app_after_sell.jpg";
                        file = new File(imgPath);
                    }

                    Uri uri = Uri.fromFile(file);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to this file, so
                    // onActivityResult reads imgPath rather than the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, requestone);
                    dialog.dismiss();
                }

            }
        });
        albumbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any openable image type is accepted; onActivityResult turns the returned content
                // Uri into a file path.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, requesttwo);
                dialog.dismiss();
            }
        });
        cancelbtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard(){
        // True only when the state is exactly MEDIA_MOUNTED, so read-only media counts as not
        // mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 100 this repeats the camera launch from showDialog, using the requestone and
        // dialog fields that showDialog set. A denial only closes the chooser.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: // 照相请求码
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 授权成功
                    if(hasSdcard()){
                        imgPath = Environment.getExternalStorageDirectory() +
                                File.separator + "app_after_sell.jpg";
                        file = new File(imgPath);
                    }else{
                        imgPath = Environment.getDataDirectory() +
                                File.separator + "app_after_sell.jpg";
                        file = new File(imgPath);
                    }

                    Uri uri = Uri.fromFile(file);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, requestone);
                    dialog.dismiss();
                } else {// 授权失败
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * 上传图片
     * @param imgPath
     * @param requestcode
     */
    public void upload(String imgPath, final int requestcode) {
        // The request code is passed into the callback so the result is handled as camera (40) or
        // gallery (41); the two branches do the same work.
        uploadRequest = httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://www.mall.example/asserve/upload",
                uploadImg(imgPath),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if(!NetWorkUtils.isNetworkAvailable(getApplicationContext())){
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_null));
                        }else {
                            CustomToast.show(getApplicationContext(), getResources().getString(R.string.network_out_of_date));
                        }
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap = null;
                        }
                        if (udialog != null && udialog.isShowing()) {
                            udialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        if(!isFinishing()){
                            udialog.show();
                        }

                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // The body is mapped to SellUploadImg, and the photo is recorded only when
                        // its upload value is success.
                        SellUploadImg img = com.alibaba.fastjson.JSONObject
                                .parseObject(arg0.result, SellUploadImg.class);
                        if (img.getUpload().equals("success")) {
                            int num = 0;
                            switch (requestcode) {
                                case 40: // 拍照
                                    // maps and imgNames grow together, then bitmaps is rebuilt
                                    // from maps. position, the index of the tapped placeholder and
                                    // so the photo count before this upload, decides how many
                                    // thumbnails are copied.
                                    maps.add(bitmap);
                                    imgNames.add(img.getImagesPath());
                                    if(!bitmaps.isEmpty()){
                                        bitmaps.clear();
                                    }
                                    // Example: with two photos the placeholder sits at index 2, so
                                    // position 2 copies maps 0 to 2 and appends bmp. At position 4
                                    // the fifth photo fills the grid and no placeholder is added.
                                    if(position == 0){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(bmp);
                                    } else if(position == 1){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(bmp);
                                    } else if(position == 2){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(maps.get(2));
                                        bitmaps.add(bmp);
                                    } else if(position == 3){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(maps.get(2));
                                        bitmaps.add(maps.get(3));
                                        bitmaps.add(bmp);
                                    } else if(position == 4){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(maps.get(2));
                                        bitmaps.add(maps.get(3));
                                        bitmaps.add(maps.get(4));
                                    }
                                    // The counter shows the number of uploaded photos out of five.
                                    num = maps.size();
                                    tv.setText(num + "/5");
                                    adapter.notifyDataSetChanged();
                                    CustomToast.show(getApplicationContext(), "图片上传成功");
                                    break;
                                case 41: // 从相册中选择
                                    // Same rebuild as the camera branch, driven by the same
                                    // position.
                                    maps.add(bitmap);
                                    imgNames.add(img.getImagesPath());
                                    if(!bitmaps.isEmpty()){
                                        bitmaps.clear();
                                    }
                                    if(position == 0){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(bmp);
                                    } else if(position == 1){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(bmp);
                                    } else if(position == 2){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(maps.get(2));
                                        bitmaps.add(bmp);
                                    } else if(position == 3){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(maps.get(2));
                                        bitmaps.add(maps.get(3));
                                        bitmaps.add(bmp);
                                    } else if(position == 4){
                                        bitmaps.add(maps.get(0));
                                        bitmaps.add(maps.get(1));
                                        bitmaps.add(maps.get(2));
                                        bitmaps.add(maps.get(3));
                                        bitmaps.add(maps.get(4));
                                    }
                                    num = maps.size();
                                    tv.setText(num + "/5");
                                    adapter.notifyDataSetChanged();
                                    CustomToast.show(getApplicationContext(), "图片上传成功");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            CustomToast.show(getApplicationContext(), "图片上传失败");
                        }
                        // Only the field reference is cleared; the bitmap object itself stays in
                        // maps and in the grid.
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap = null;
                        }
                        if (udialog != null && udialog.isShowing()) {
                            udialog.dismiss();
                        }
                    }
                });
    }

    public RequestParams uploadImg(String imgPath) {
        RequestParams params = new RequestParams();
        // Sends the image as a multipart part named file.
        params.addBodyParameter("file", new File(imgPath));
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40 && resultCode == RESULT_OK) {
            // Camera result: the capture at imgPath is decoded, and FileUtils.getImageFile yields
            // the path that is uploaded. The raw capture is then deleted; file still points at it
            // because only imgPath was reassigned.
            bitmap = FileUtils.getBitmap(imgPath, getApplicationContext());
            imgPath = FileUtils.getImageFile(bitmap);
            upload(imgPath,40);
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 41 && resultCode == RESULT_OK && null != data) {
            // Gallery result: the content Uri is resolved to a path, decoded and rewritten the
            // same way before upload, and the picked file is left in place.
            Uri selectedImage = data.getData();
            imgPath = FileUtils.getPath(getApplicationContext(), selectedImage);
            bitmap = FileUtils.getBitmap(imgPath, getApplicationContext());
            imgPath = FileUtils.getImageFile(bitmap);
            upload(imgPath,41);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped index is stored before branching because the upload callback relies on it
        // later.
        this.position = position;
        // A tap on the placeholder opens the camera or gallery chooser. A tap on a photo opens the
        // preview with all server paths and the tapped index; the two line up because photos come
        // first in bitmaps.
        if (bitmaps.get(position) == bmp && bitmaps.size() <= 5) { //点击加号
            showDialog(40, 41);
        }else{
            Intent intent = new Intent(getApplicationContext(), PicturePreviewActivity.class);
            intent.putExtra("url", (Serializable)imgNames);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press offers deletion only for photos and ignores the placeholder. Returning true
        // consumes the event, so no item click follows.
        if(bitmaps.get(position) != bmp){
            showiosdialog(position);
        }
        return true;
    }

    /**
     * 删除弹出框
     * @param position 要删除图片的索引
     */
    private void showiosdialog(final int position) {
        iosdialog = new AlertDialog(ApplySellServiceActivity.this);
        iosdialog.builder().setTitle("提示").setMsg("确认要删除该图片吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same index from all three lists, which works because photos
                        // occupy the leading indices of bitmaps. If maps drops to 4, the grid had
                        // been full with no placeholder, so bmp is appended again; deleting one of
                        // five photos leaves four plus the camera tile.
                        bitmaps.remove(position);
                        maps.remove(position);
                        imgNames.remove(position);
                        if(maps.size() == 4){
                            bitmaps.add(bmp);
                        }
                        int count = maps.size();
                        tv.setText(count + "/5");
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iosdialog.show();
    }

}

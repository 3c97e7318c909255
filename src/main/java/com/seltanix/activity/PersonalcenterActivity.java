/*
 * Shows and edits the signed-in user's profile: nickname, sex, birth date and avatar. onCreate
 * reads a session id and a login flag from preferences, then loads the profile from one of two
 * endpoints depending on that flag. Edits come back through onActivityResult under request codes
 * 13 to 18. The avatar path runs from a bottom dialog, to the camera (15) or gallery (16), to the
 * system crop (18 or 17), to an upload whose server path is kept in imgPath. The confirm button
 * then posts either an add or an update, chosen by the hasMyData flag that checkUserInfo sets, and
 * every pending HTTP handle is cancelled in onDestroy.
 */
package com.seltanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltanix.BaseApplication;
import com.seltanix.R;
import com.seltanix.bean.PersonData;
import com.seltanix.utils.FileUtils;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.AlertDialog;
import com.seltanix.view.CustomToast;
import com.seltanix.view.LoadingDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersonalcenterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Clickable rows; initView registers this activity as their listener, so taps land in onClick.
     */
    private RelativeLayout alternicknameLayout;
    private RelativeLayout altersexLayout;
    private RelativeLayout  alterbirthdateLayout;
    private RelativeLayout alterpersonaliconLayout;
    /**
     * These views hold the values on screen, and alterPersonnalDatas reads its body straight from
     * their text.
     */
    private TextView nameView;
    private TextView sexView;
    private TextView dateView;
    private CircularImageView headImg;
    /**
     * Shared image loader taken from the application's global configuration, used to fetch remote
     * avatars into headImg.
     */
    private BitmapUtils bitmapUtils;
    private HttpUtils httpUtils;
    /**
     * ldialog covers the profile load and udialog covers the avatar upload; both ignore taps
     * outside.
     */
    private LoadingDialog ldialog;
    private LoadingDialog udialog;
    private Button ensure;

    /**
     * Bottom sheet built anew by each showDialog call; the camera and album branches call dismiss
     * on it, so they assume showDialog has already run.
     */
    private Dialog dialog ; 
    private Button photobtn;
    private Button albumbtn;
    private Button cancelbtn;

    /**
     * Login prompt, recreated on each showiosdialog call.
     */
    private AlertDialog iosdialog;

    /**
     * Read from preferences with default -1; only 0 and 1 trigger a profile load in onCreate.
     */
    private  int loginflag;

    /**
     * One pattern both formats picker results and parses dateView text, so a birth date shown in
     * another format makes the parse fail.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy年MM月dd日");  
    /**
     * Set only by the date picker and sent by getMyDataParams; it stays null until a date is
     * picked.
     */
    private String birthday = null;  
    /**
     * Starts true and only checkUserInfo sets it false, on a "new-register" reply; ensurealter
     * uses it to choose add or update.
     */
    private Boolean hasMyData = true;
    private Intent intent = null;
    private Uri selectedImage;
    private Bitmap bitmap = null;
    /**
     * Target file for the camera shot and for every crop result; it is saved in
     * onSaveInstanceState so a recreated activity can still find it.
     */
    private File tempFile;
    /**
     * Holds the server image path from the profile or the upload reply, and briefly the local file
     * path between getImageFile and upload.
     */
    private String imgPath = ""; 
    private SlideDateTimeListener listener ;

    /**
     * Filled only from the editor activities' results (codes 13 and 14) and sent by
     * getMyDataParams; they stay null if never edited.
     */
    private String name  = null;
    private String sex  = null;

    private final static String URL_Head = "https://www.shop.example/mydata/upload";
    private final static String URL_query = "https://www.shop.example/user/queryUserName";

    /**
     * sharedPreferences gives it "" when the key is missing, so the null checks before adding the
     * cookie pass in that case and send an empty JSESSIONID.
     */
    private String sessionId = null;
    /**
     * Handles to in-flight requests, kept so onDestroy can cancel whichever ones are still
     * pending.
     */
    private HttpHandler<String> weiXinInfoRequest;
    private HttpHandler<String> uploadRequest;
    private HttpHandler<String> userInfoRequest;
    private HttpHandler<String> addDataRequest;
    private HttpHandler<String> alterDataRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter);
        // initView must run first because the queries below use httpUtils, the dialogs and the
        // views it creates, and sharedPreferences must run before them to fill sessionId.
        initView();
        sharedPreferences();
        //界面被系统重建时(如拍照、裁剪时), 取回拍照和裁剪用的文件
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }

        // Flag 0 loads the stored profile and flag 1 loads through queryWeiXinInfo; any other
        // value, including the default -1, leaves the screen unfilled.
        if(loginflag==0 ){
            checkUserInfo();
        }else if(loginflag==1){
            queryWeiXinInfo();
        }



    }
    //查询微信的用户信息
    private void queryWeiXinInfo() {
        RequestParams params = new RequestParams();
        // Unlike the other requests, this one adds the cookie without a null check.
        params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        weiXinInfoRequest= httpUtils.send(HttpRequest.HttpMethod.POST,URL_query,params,new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The whole body is compared to one exact literal, so a not-logged-in reply with
                // any other spacing or key order would be parsed as a profile.
                if(!responseInfo.result.equals("{\"queryUserName\":\"please-login\"}")){
                    try {
                        JSONObject json=new JSONObject(responseInfo.result);
                        nameView.setText(json.getString("myNickname"));

                        if(!"".equals(json.getString("myImages"))){

                            if(json.getString("myImages").startsWith("http://wx")){

                                bitmapUtils.display(headImg,json.getString("myImages"));
                            }else {

                                bitmapUtils.display(headImg, "http://www.shop.example/"+json.getString("myImages"));

                            }


                        }else {
                            headImg.setImageDrawable(getResources().getDrawable(R.drawable.user));
                        }
                        

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Dismissal sits outside the try, so the loading dialog closes even when the JSON
                // is missing a key.
                if (ldialog != null && ldialog.isShowing()) {
                    ldialog.dismiss();
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // The toast tells "no network" apart from every other failure by checking
                // connectivity at failure time.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(
                            getApplicationContext(),
                            getResources().getString(R.string.network_null));
                } else {
                    CustomToast
                            .show(getApplicationContext(), getResources()
                                    .getString(R.string.network_out_of_date));

                }
                if (ldialog != null && ldialog.isShowing()) {
                    ldialog.dismiss();
                }

            };
        });

    }

    private void initView() {
        // Creates the HTTP client and both progress dialogs that every later request relies on.
        httpUtils=new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        ldialog = new LoadingDialog(this, R.style.progress_dialog, "加载中...");
        ldialog.setCanceledOnTouchOutside(false);

        udialog = new LoadingDialog(this, R.style.progress_dialog, "上传中...");
        udialog.setCanceledOnTouchOutside(false);

        ensure=(Button) findViewById(R.id.ensure_btn);
        alternicknameLayout=(RelativeLayout) findViewById(R.id.personal_alter_nickname);
        altersexLayout=(RelativeLayout) findViewById(R.id.personal_alter_sex);
        alterbirthdateLayout=(RelativeLayout) findViewById(R.id.personal_alter_date);
        alterpersonaliconLayout=(RelativeLayout) findViewById(R.id.personal_name_icon);

        nameView=(TextView) findViewById(R.id.personal_name);
        sexView=(TextView) findViewById(R.id.personal_sex);
        dateView=(TextView) findViewById(R.id.personal_date);
        headImg=(CircularImageView) findViewById(R.id.personal_userhead_img);

        // The picker result is formatted with mFormatter into birthday and dateView; for example,
        // 3 May 1990 becomes "1990年05月03日".
        listener = new SlideDateTimeListener() {
           
            @Override
            public void onDateTimeSet(Date date) {
                birthday = mFormatter.format(date);  
                dateView.setText(birthday); 

            }
            
            @Override
            public void onDateTimeCancel() {

            }
        };
        
        alternicknameLayout.setOnClickListener(this);
        altersexLayout.setOnClickListener(this);
        alterbirthdateLayout.setOnClickListener(this);
        alterpersonaliconLayout.setOnClickListener(this);
    }

    
    
    @Override
    public void onClick(View v) {
        // Handles both the four profile rows and the three dialog buttons, because showDialog
        // registers this activity as their listener too.
        switch (v.getId()) {
            case R.id.personal_name_icon:
                showDialog();  
                break;
            case R.id.personal_alter_nickname:
                // The current nickname is passed for editing, and the reply arrives as request
                // code 13 in onActivityResult.
                intent = new Intent(getApplicationContext(),AlterNickeNameActivity.class);
                intent.putExtra("name", nameView.getText());
                startActivityForResult(intent,13);
                break;
            case R.id.personal_alter_sex:
            	// The sex editor replies under request code 14.
            	intent = new Intent(getApplicationContext(),AlterSexActivity.class);
            	intent.putExtra("sex", sexView.getText());
                startActivityForResult(intent,14);
                break;
            case R.id.personal_alter_date:
                try {
                	// When a date is shown, the picker opens on it with no upper limit; if parsing
                	// fails, the exception is caught and no picker appears. With no date, the
                	// picker opens capped at today.
                	if(!TextUtils.isEmpty(dateView.getText())){
                	Date birthDay=mFormatter.parse(dateView.getText().toString());
              
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(listener)
                    .setInitialDate(birthDay)
                    .build()
                    .show();
                	}else{
                	new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(listener)
                   .setMaxDate(new Date())
                    .build()
                    .show();
                	}
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.photograph:

                // Without camera permission it asks under request code 100, and
                // onRequestPermissionsResult repeats the launch steps below once permission is
                // granted.
                if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    //缺少权限
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 100);
                }else {

                    //判断是否有SD卡
                    if(hasSdcard()){
                        // Uses the external storage root when it is mounted, otherwise the data
                        // directory; the fixed name "app_head.jpg" means each new shot overwrites
                        // the last.
                        imgPath = Environment.getExternalStorageDirectory() + File.separator  
                                + "app_head.jpg";  

                        tempFile = new File(imgPath);
                    }
                    else{
                        imgPath = Environment.getDataDirectory()+File.separator+"app_head.jpg";
                        tempFile = new File(imgPath);
                    }
                    //启动拍照
                    Uri uri=Uri.fromFile(tempFile);

                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                    startActivityForResult(intent,15);
                    dialog.dismiss();

                }

                break;
            case R.id.photo_album:  
                // Lets the user pick an openable image; the chosen Uri comes back in the result
                // intent under code 16.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
               startActivityForResult(intent, 16); 
                dialog.dismiss(); 
                break;
            case R.id.cancel_btn:  
                if( dialog != null && dialog.isShowing() ){  
                    dialog.dismiss();  
                }  
                break;  
            default:  
                break;  
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the camera request in onClick. An empty grantResults array, as from a
        // cancelled request, counts as denied, and denial only closes the chooser.
        if(requestCode==100){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //判断是否有SD卡
                if(hasSdcard()){
                    imgPath = Environment.getExternalStorageDirectory() + File.separator
                            + "app_head.jpg";

                    tempFile = new File(imgPath);
                }
                else{
                    imgPath = Environment.getDataDirectory()+File.separator+"app_head.jpg";
                    tempFile = new File(imgPath);
                }
                //启动拍照
                Uri uri=Uri.fromFile(tempFile);

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                startActivityForResult(intent,15);
                dialog.dismiss();


            }else{

                dialog.dismiss();
            }


        }



    }

    /**
     * Closes the screen without saving anything.
     */
    public void clickButton(View v) {
        finish();
    }

    private void showDialog(){  
        // Builds a fresh dialog each time, replacing the dialog and button fields with the new
        // instances.
        LayoutInflater inflater = getLayoutInflater();  
        // 引入窗口配置文件  
        View view = inflater.inflate(R.layout.photo_choose_dialog, null);  

        // 初始化控件  
        photobtn= (Button) view.findViewById(R.id.photograph);  
        albumbtn= (Button) view.findViewById(R.id.photo_album);  
        cancelbtn= (Button) view.findViewById(R.id.cancel_btn);  


        // 创建对话框  
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);  

        // 设置对话框内容  
        dialog.setContentView(view, new ViewGroup.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT,  
                ViewGroup.LayoutParams.WRAP_CONTENT));  

        // 获取窗体  
        Window window = dialog.getWindow();  
        // 设置窗体动画  
        window.setWindowAnimations(R.style.main_menu_animstyle);  
        //获取显示窗体的参数  
        WindowManager.LayoutParams wl = window.getAttributes();  
        //设置窗口X位置  
        wl.x = 0;  
        //设置窗口Y位置  
        wl.y = getWindowManager().getDefaultDisplay().getHeight();  
        //设置窗口的宽度  
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置窗口的高度  
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;      
        // Applies the edited layout parameters so the full-width placement takes effect before
        // show.
        dialog.onWindowAttributesChanged(wl);  
        // 设置点击外围解散  
        dialog.setCanceledOnTouchOutside(true);  
        // Routes the three buttons to this activity's onClick cases R.id.photograph,
        // R.id.photo_album and R.id.cancel_btn.
        photobtn.setOnClickListener(this);  
        albumbtn.setOnClickListener(this);  
        cancelbtn.setOnClickListener(this);  
        dialog.show();  
    }  

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with a non-OK code, or a missing intent where one is required, match no branch
        // and are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 13 && resultCode == Activity.RESULT_OK && data != null){
            // Code 13 updates both the field sent by addPersonnalDatas and the view sent by
            // alterPersonnalDatas.
            name = data.getStringExtra("name");
            nameView.setText(name);
        }else if(requestCode == 14 && resultCode == Activity.RESULT_OK && data != null){
            sex = data.getStringExtra("sex");
            sexView.setText(sex);
        }else if(requestCode == 15 && resultCode == Activity.RESULT_OK){

            // Code 15: the camera has written into tempFile, and crop reads and writes that same
            // file, replying under code 18.
            crop(Uri.fromFile(tempFile),18);

        }else if(requestCode == 16 && resultCode == Activity.RESULT_OK && data != null){

            // Code 16: the gallery Uri is the crop input, while tempFile is pointed at crop.jpg
            // first because crop writes its output to tempFile; the reply comes under code 17.
            selectedImage = data.getData();  
            //裁剪结果写入自己的文件, 不覆盖相册里的原图
            tempFile = new File(FileUtils.getImagePath(), "crop.jpg");

            crop(selectedImage,17);

        }else if(requestCode == 17 && resultCode == Activity.RESULT_OK){

            // Codes 17 and 18 both decode the cropped tempFile, pass the bitmap to
            // FileUtils.getImageFile, and upload the path it returns; the bitmap is kept in the
            // field so upload can show it on success.
            bitmap = FileUtils.getBitmap(tempFile.getPath(), getApplicationContext());

            imgPath = FileUtils.getImageFile(bitmap);

            upload(imgPath);

        }else if(requestCode == 18 && resultCode == Activity.RESULT_OK){

            bitmap = FileUtils.getBitmap(tempFile.getPath(), getApplicationContext());

            imgPath = FileUtils.getImageFile(bitmap);

            upload(imgPath);
            // Only the camera flow deletes tempFile, and the upload uses the path returned by
            // getImageFile rather than tempFile.
            try {  
                tempFile.delete();  
            } catch (Exception e) {  
                e.printStackTrace();  
            } 
        }

    }
    /**
     * Chooses add or update by hasMyData and checks the nickname text against the empty string
     * first. An empty nickname raises a toast for a new user but is silently skipped for an
     * existing one.
     */
    public void ensurealter(View v){

        if(!hasMyData){
            if(!"".equals(nameView.getText())){
            addPersonnalDatas();
            }else {
                CustomToast.show(getApplicationContext(),"昵称不能为空");
            }
        }else {
            if(!"".equals(nameView.getText())){
            alterPersonnalDatas();
            }
        }

    }
    /**
     * Sends the visible text of the three views rather than the name, sex and birthday fields. The
     * avatar is sent only when imgPath starts with "upload", so a server path like "upload/x.jpg"
     * goes out while "" or a local file path is left off, and the remaining keys get fixed empty
     * or zero values.
     */
    public void alterPersonnalDatas(){
        RequestParams params = new RequestParams();
        if(sessionId != null){
            params.addHeader("Cookie", "JSESSIONID="+sessionId);
        }
        if(imgPath.startsWith("upload")){
            params.addBodyParameter("myImages", imgPath);
        }
        params.addBodyParameter("myNickname", nameView.getText().toString());
        params.addBodyParameter("mySex", sexView.getText().toString());
        params.addBodyParameter("myBirth",  dateView.getText().toString());
        params.addBodyParameter("realName",  "");
        params.addBodyParameter("currentAddress",  "");
        params.addBodyParameter("man",  String.valueOf(0));
        params.addBodyParameter("woman",  String.valueOf(0));
        params.addBodyParameter("shoes",  String.valueOf(0));
        params.addBodyParameter("luggage",  String.valueOf(0));
        params.addBodyParameter("jewelry",  String.valueOf(0));
        alterDataRequest= httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mydata/updateJudgeMyLike", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed update only shows a toast; the screen stays open so the user can retry.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(
                            getApplicationContext(),
                            getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources()
                            .getString(R.string.network_out_of_date));
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String josn = responseInfo.result;
                try {

                    // Reads the reply key "updateJudgeMyLike": success closes the screen,
                    // "please-login" shows the login prompt, "update-fails" shows a toast, and any
                    // other value does nothing.
                    String updateCode = new JSONObject(josn).getString("updateJudgeMyLike");
                    if(updateCode.equals("update-success")){
                        CustomToast.show(getApplicationContext(),"修改成功");

                        finish();

                    }else if(updateCode.equals("please-login")){
                        showiosdialog();

                    }else if (updateCode.equals("update-fails")) {
                        CustomToast.show(getApplicationContext(),"修改失败");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });  
    }
    /**
     * Unlike alterPersonnalDatas, the body comes from getMyDataParams, so only values changed on
     * this screen through the editors or picker are filled in.
     */
    public void addPersonnalDatas(){

        addDataRequest= httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mydata/addJudgeMyLike", getMyDataParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(
                            getApplicationContext(),
                            getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources()
                            .getString(R.string.network_out_of_date));
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String josn = responseInfo.result;
                try {

                    // Reads the key "addMyLikeProduct"; "add-success" closes the screen, and
                    // "repeated" or an unknown value leaves it as it is.
                    String updateCode = new JSONObject(josn).getString("addMyLikeProduct");
                    if(updateCode.equals("add-success")){
                        CustomToast.show(getApplicationContext(),"添加成功");
                        finish();

                    }else if(updateCode.equals("please-login")){
                        showiosdialog();

                    }else if (updateCode.equals("add-fails")) {
                        CustomToast.show(getApplicationContext(),"添加失败");

                    } else if( updateCode.equals("repeated")){
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });  
    }
    /**
     * Loads the stored profile and decides hasMyData. onStart shows ldialog unless the activity is
     * finishing, and both outcomes dismiss it.
     */
    private void checkUserInfo(){
        RequestParams params = new RequestParams();
        if(sessionId != null){
            params.addHeader("Cookie", "JSESSIONID="+sessionId);
        }

        userInfoRequest= httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/mydata/queryMyDataId",
                params,
                new RequestCallBack<String>(){
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                            CustomToast.show(
                                    getApplicationContext(),
                                    getResources().getString(R.string.network_null));
                        } else {
                            CustomToast.show(getApplicationContext(), getResources()
                                    .getString(R.string.network_out_of_date));
                        }
                        if (ldialog != null && ldialog.isShowing()) {
                            ldialog.dismiss();
                        }

                    }
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!isFinishing()) {
                            ldialog.show();
                        }

                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String josn = responseInfo.result;

                        // Exact-body matches pick out the two status replies; any other body is
                        // treated as a full profile object.
                        if(josn.equals("{\"queryMyDataId\":\"please-login\"}")){

                            showiosdialog();

                        }else if(josn.equals("{\"queryMyDataId\":\"new-register\"}")) {

                            // A new user has no stored data, so ensurealter will post an add, and
                            // the placeholder nickname fills the empty field.
                            hasMyData = false;
                            nameView.setText("昵称");

                        }else {

                            // fastjson maps the reply onto PersonData; an empty nickname shows the
                            // placeholder instead.
                            PersonData mPersonData = com.alibaba.fastjson.JSONObject.parseObject(josn,PersonData.class);//JSON反序列化
                            if("".equals(mPersonData.getMyNickname())){
                                nameView.setText("昵称");
                            }else {
                                nameView.setText(mPersonData.getMyNickname());

                            }

                            sexView.setText(mPersonData.getMySex());
                            dateView.setText(mPersonData.getMyBirth());
                            // The server's relative image path is kept so a later update resends
                            // it, since it passes the "upload" prefix test only when it has that
                            // prefix.
                            imgPath=mPersonData.getMyImages();
                            if(!"".equals(imgPath)){
                                bitmapUtils.display(headImg,"http://www.shop.example/" + imgPath);
                            }

                        }
                        if (ldialog != null && ldialog.isShowing()) {
                            ldialog.dismiss();
                        }

                    }
                });

    }

    private void showiosdialog(){
        // "Login" opens LoginActivity and leaves this screen open, while "Cancel" closes this
        // screen.
        iosdialog = new AlertDialog(this);
        iosdialog.builder()
                .setTitle("提示")
                .setMsg("请登录")
                .setPositiveButton("登录",new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                    }
                } )
                .setNegativeButton("取消",new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        iosdialog.show();

    }

    /**
     * Uses the fields filled by edits on this screen, plus imgPath, which is sent here even when
     * empty; untouched name, sex or birthday are passed as null.
     */
    private RequestParams getMyDataParams() {
        RequestParams params = new RequestParams();
        if (sessionId != null) {
            params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        }
        params.addBodyParameter("myImages", imgPath);
        params.addBodyParameter("myNickname", name);
        params.addBodyParameter("mySex", sex);
        params.addBodyParameter("myBirth", birthday);
        params.addBodyParameter("realName",  "");
        params.addBodyParameter("currentAddress",  "");
        params.addBodyParameter("man",  String.valueOf(0));
        params.addBodyParameter("woman",  String.valueOf(0));
        params.addBodyParameter("shoes",  String.valueOf(0));
        params.addBodyParameter("luggage",  String.valueOf(0));
        params.addBodyParameter("jewelry",  String.valueOf(0));
        return params;
    }
    //读取保存的登录信息
    private void sharedPreferences() {
        // Private-mode preferences; missing keys default to "" for the session and -1 for the
        // flag.
        SharedPreferences sp = this.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        if(sp != null){
            sessionId = sp.getString("JSESSIONID", "");
            loginflag = sp.getInt("loginflag",-1);

        }
    }


    /**
     * Sends the file as a multipart part named "file".
     */
    public RequestParams uploadImg(String path){
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(path));
        return params;
    }

    /**
     * Uploads the cropped image. onLoading shows udialog while progress is reported, and success
     * or failure both dismiss it and clear the bitmap field.
     */
    public void upload(String path){
        uploadRequest= httpUtils.send(HttpRequest.HttpMethod.POST, URL_Head, uploadImg(path), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
                    CustomToast.show(
                            getApplicationContext(),
                            getResources().getString(R.string.network_null));
                } else {
                    CustomToast.show(getApplicationContext(), getResources()
                            .getString(R.string.network_out_of_date));
                }  
                // Only drops the field reference; the bitmap object itself is not recycled here.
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

                if (!isFinishing()) {
                    udialog.show();
                }  
            }  
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String josn = responseInfo.result;
                PersonData mPersonData = com.alibaba.fastjson.JSONObject.parseObject(josn,PersonData.class);
                // On "success" the server path replaces the local path in imgPath, so the next add
                // or update sends the stored image. The avatar is then set from the local bitmap
                // instead of downloading it again.
                if(mPersonData.getUpload().equals("success")){
                    CustomToast.show(getApplicationContext(),"图片上传成功");
                    imgPath=mPersonData.getMyImages();
                    headImg.setImageBitmap(bitmap); //显示新头像  
                    getWindow().setBackgroundDrawable(new ColorDrawable(0xeeeeeeee));

                }else {
                    CustomToast.show(getApplicationContext(),"图片上传失败");
                }  
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap = null;
                }  
                if (udialog != null && udialog.isShowing()) {
                    udialog.dismiss();
                }  

            }  
        });  
    }
    /**
     * Asks the system crop activity for a 1:1, 250 by 250 JPEG. With return-data false the result
     * is written to EXTRA_OUTPUT, so tempFile must point to the intended output before this is
     * called; requestCode tells onActivityResult which flow finished.
     */
    private void crop(Uri uri,int requestCode){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY",250);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
        intent.putExtra("scale", true);
        startActivityForResult( intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate, because the activity can be recreated while the
        // camera or cropper is in front, and the result handlers need tempFile again.
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getPath());
        }
    }

    private boolean hasSdcard(){
        // Only MEDIA_MOUNTED counts, so read-only or missing external storage falls back to the
        // data directory.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Each pending request is cancelled so its callback does not run against views of a
       // destroyed activity; nulling the handles drops the references.
       if(weiXinInfoRequest!=null){
           weiXinInfoRequest.cancel();
           weiXinInfoRequest=null;
       }
        if(uploadRequest!=null){
            uploadRequest.cancel();
            uploadRequest=null;
        }
        if(userInfoRequest!=null){
            userInfoRequest.cancel();
            userInfoRequest=null;
        }
        if(addDataRequest!=null){
            addDataRequest.cancel();
            addDataRequest=null;
        }
        if(alterDataRequest!=null){
            alterDataRequest.cancel();
            alterDataRequest=null;
        }

    }

 
}

/*
 * Shows the details and progress of one after-sale return, identified by the "rgoodsNo" extra
 * passed in the starting Intent. Each onResume posts that number to the details endpoint; its
 * success handler fills the text fields, picks the status text and button visibility, and shows up
 * to five images, then chains the progress request, which fills the list and may lock the submit
 * button. The loading dialog appears when the details request starts and is dismissed when the
 * progress request finishes or either request fails. The submit button opens FlowInfoActivity with
 * request code 100, and a RESULT_OK reply locks the button. onDestroy cancels both requests.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.seltanix.adapter.AfterSellFlowInfoAdapter;
import com.seltanix.bean.AferSellProgress;
import com.seltanix.bean.SellDetalisInfo;
import com.seltanix.utils.NetWorkUtils;
import com.seltanix.view.CustomToast;
import com.seltanix.view.ListViewForScrollView;
import com.seltanix.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 售后详情
 *
 * */
public class AfterSellDetailsActivity extends AppCompatActivity{

    //售后单号
    @ViewInject(R.id.sell_order_number)private TextView goodsNo;
    //售后申请时间
    @ViewInject(R.id.sell_apply_time)private TextView goodsTime;
    //店铺名称
    @ViewInject(R.id.sell_shop_name)private TextView shopTv;
    //售后状态
    @ViewInject(R.id.after_sell_status)private TextView statusTv;
    //提交回寄物流单号
    @ViewInject(R.id.sumbit_sell_flow)private Button button;
    //问题描述
    @ViewInject(R.id.problem_info_show)private TextView problem;
    //是否显示多张图片，默认不显示
    @ViewInject(R.id.sell_Imgone)private ImageView imgone;
    @ViewInject(R.id.sell_Imgtwo)private ImageView imgtwo;
    @ViewInject(R.id.sell_Imgthree)private ImageView imgthree;
    @ViewInject(R.id.sell_Imgfoure)private ImageView imgfoure;
    @ViewInject(R.id.sell_Imgfive)private ImageView imgfive;
    //线
    @ViewInject(R.id.divider_line)private View view;

    //售后进度
    @ViewInject(R.id.after_sell_schedule)private ListViewForScrollView lv;
    @ViewInject(R.id.after_sell_info)private TextView tv;
    //数据集合
    private List<AferSellProgress> datas = new ArrayList<>();
    //图片控件集合
    private List<ImageView> imageViews = new ArrayList<>();
    //服务器请求
    private HttpUtils httpUtils;
    /**
     * Handles are kept so that onDestroy can cancel requests still in flight.
     */
    private HttpHandler<String> detailsRequest,progressRequest;

    //进度条
    private  LoadingDialog dialog;
    //获取上页面传递的参数
    private String rgoodsNo;
    //adapter
    private AfterSellFlowInfoAdapter adapter;

    private BitmapUtils bitmapUtils;

    /**
     * Kept from the details response so that image clicks can pass the whole subImages list to the
     * preview screen.
     */
    private SellDetalisInfo info;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sell_details);
        // Must run after setContentView, because it binds the @ViewInject fields and @OnClick
        // handler from the inflated layout, and initView uses lv right away.
        ViewUtils.inject(this);
        initView();
    }

    /**
     *
     * View 控件初始化
     *
     * */
    private void initView(){
        httpUtils = new HttpUtils();
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();

        dialog = new LoadingDialog(this,R.style.progress_dialog,"加载中...");
        dialog.setCanceledOnTouchOutside(false);

        // The same value is sent as the body parameter of both requests, through
        // getAfterSaleParams.
        rgoodsNo = getIntent().getStringExtra("rgoodsNo");

        // The adapter holds the datas list itself, so the progress handler refills datas in place
        // and then calls notifyDataSetChanged rather than building a new adapter.
        adapter = new AfterSellFlowInfoAdapter(getApplicationContext(),datas);
        lv.setAdapter(adapter);

        // The order of these additions fixes the index mapping: subImages entry i is drawn into
        // imageViews.get(i), and OnClick uses the same indices 0 to 4.
        imageViews.add(imgone);
        imageViews.add(imgtwo);
        imageViews.add(imgthree);
        imageViews.add(imgfoure);
        imageViews.add(imgfive);
    }

    @Override
    protected void onResume() {
        super.onResume();
      // Reloads on every resume, including the return from FlowInfoActivity or the picture
      // preview, so the status and progress shown are current.
      initDatas();
    }

    /**
     *
     * 初始化数据
     *
     * */
    private void initDatas(){
        detailsRequest= httpUtils.send(HttpRequest.HttpMethod.POST,"http://shop.example/asserve/queryReturnGoodsDetail", getAfterSaleParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Separates "no network" from any other failure so that the user sees a different
                // message for each.
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext()))
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                else
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Skips showing the dialog when the activity is already finishing, so it is not
                // attached to a window that is going away.
                if (!isFinishing())
                    dialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsed with fastjson into SellDetalisInfo; the return-goods part fills the four
                // text fields below.
                info = JSONObject.parseObject(responseInfo.result,SellDetalisInfo.class);
                    goodsNo.setText(info.getReturnGoodsInfo().getRgoodsNo());
                    goodsTime.setText(info.getReturnGoodsInfo().getRgoodsTime());
                    problem.setText(info.getReturnGoodsInfo().getRgoodsProblem());
                    shopTv.setText(info.getReturnGoodsInfo().getSellerShopName());

                // Status codes map to labels. Only 3, goods being sent back, shows the submit
                // button and the divider. For example, status 3 shows "商品寄回中" with the button text
                // set to submit return logistics. Codes outside 0 to 5 leave these views as they
                // already are.
                switch (info.getReturnGoodsInfo().getRgoodsStatus()){
                   case 0:
                       statusTv.setText("已取消");
                       button.setVisibility(View.GONE);
                       view.setVisibility(View.GONE);
                       break;
                   case 1:
                       statusTv.setText("审核中");
                       button.setVisibility(View.GONE);
                       view.setVisibility(View.GONE);
                       break;
                   case 2:
                       statusTv.setText("审核不通过");
                       button.setVisibility(View.GONE);
                       view.setVisibility(View.GONE);
                       break;
                   case 3:
                       statusTv.setText("商品寄回中");
                       button.setVisibility(View.VISIBLE);
                       button.setText("提交回寄物流信息");
                       view.setVisibility(View.VISIBLE);
                       break;
                   case 4:
                       statusTv.setText("退款");
                       button.setVisibility(View.GONE);
                       view.setVisibility(View.GONE);
                       break;
                   case 5:
                       statusTv.setText("已完成");
                       button.setVisibility(View.GONE);
                       view.setVisibility(View.GONE);
                       break;
               }

                // Empty entries are skipped and their views are not made visible, which keeps the
                // indices aligned. For example, ["a.jpg","","c.jpg"] shows imgone and imgthree and
                // leaves imgtwo untouched. Each path is loaded after the server prefix is added to
                // it.
                if (info.getSubImages().size() != 0){
                    for (int i=0;i<info.getSubImages().size();i++){
                        if (!info.getSubImages().get(i).equals("")){
                            bitmapUtils.display(imageViews.get(i), "http://shop.example/"+info.getSubImages().get(i));
                            imageViews.get(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
                    // Chained here so that the progress request runs only after the details
                    // response has set info.
                    afterSellProgress();
            }
        });
    }

    //参数
    private RequestParams getAfterSaleParams(){
        // A new params object on every call, holding only the return number.
        RequestParams params = new RequestParams();
        params.addBodyParameter("rgoodsNo",rgoodsNo);
        return params;
    }

    //售后进度
    private void afterSellProgress(){
        progressRequest = httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/asserve/queryAfterSaleTracke", getAfterSaleParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The server reports "no progress" with this exact body. Only an exact string
                // match takes this branch; any other body goes to the JSON parsing branch.
                if (responseInfo.result.equals("{\"queryAfterSaleTracke\":\"null\"}")){
                    tv.setText("售后进度:暂无售后进度");
                    lv.setVisibility(View.INVISIBLE);
                }else{
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo.result);
                        JSONArray jsonarray = jsonObject.getJSONArray("queryAfterSaleTracke");
                        List<AferSellProgress> list = JSON.parseArray(jsonarray.toString(), AferSellProgress.class);

                        // Cleared first so that repeated onResume reloads do not append the same
                        // steps again.
                        if (!datas.isEmpty())
                            datas.clear();
                        tv.setText("售后进度");
                        lv.setVisibility(View.VISIBLE);
                        // Walks the server list backwards, so [A,B,C] becomes datas [C,B,A]. Any
                        // step whose text starts with "售后商品已寄还" locks the button, so the submitted
                        // state survives every reload.
                        for (int i=list.size()-1;i>=0;i--){
                            datas.add(list.get(i));
                            if (list.get(i).getStrackeInfo().startsWith("售后商品已寄还")){
                                button.setText("已提交回寄物流信息");
                                button.setBackgroundResource(R.drawable.unrect_phone_code);
                                button.setEnabled(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The only dismissal on the success path, so it closes the dialog for the whole
                // chained load.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!NetWorkUtils.isNetworkAvailable(getApplicationContext()))
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_null));
                else
                    CustomToast.show(getApplicationContext(),getResources().getString(R.string.network_out_of_date));
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so that their callbacks do not update views after the activity
        // is destroyed.
        if (detailsRequest != null){
            detailsRequest.cancel();
            detailsRequest = null;
        }
        if (progressRequest != null){
            progressRequest.cancel();
            progressRequest = null;
        }
    }

    //返回
    public void backbtn(View v){
        finish();
    }

    /**
     * Bound by ViewUtils.inject to the submit button and all five image views.
     */
    @OnClick({R.id.sumbit_sell_flow,R.id.sell_Imgone,R.id.sell_Imgtwo,R.id.sell_Imgthree,R.id.sell_Imgfoure,R.id.sell_Imgfive})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.sumbit_sell_flow:
                // Request code 100 is checked in onActivityResult.
                intent = new Intent(getApplicationContext(),FlowInfoActivity.class);
                intent.putExtra("rgoodsNo",rgoodsNo);
                startActivityForResult(intent,100);
                break;
             //图片详情
            case R.id.sell_Imgone:
                // The visibility guard lets only images that onSuccess showed open the preview.
                // The full list is passed with the tapped index, so position matches the subImages
                // entry even when earlier entries were empty.
                if (imageViews.get(0).getVisibility() == View.VISIBLE){
                   intent = new Intent(getApplicationContext(), PicturePreviewActivity.class);
                   // The cast to Serializable is needed for the putExtra overload that can carry
                   // the list.
                   intent.putExtra("url",(Serializable)info.getSubImages());
                   intent.putExtra("position",0);
                   startActivity(intent);
                }
                break;
            case R.id.sell_Imgtwo:
                if (imageViews.get(1).getVisibility() == View.VISIBLE){
                    intent = new Intent(getApplicationContext(), PicturePreviewActivity.class);
                    intent.putExtra("url",(Serializable)info.getSubImages());
                    intent.putExtra("position",1);
                    startActivity(intent);
                }
                break;
            case R.id.sell_Imgthree:
                if (imageViews.get(2).getVisibility() == View.VISIBLE){
                    intent = new Intent(getApplicationContext(), PicturePreviewActivity.class);
                    intent.putExtra("url",(Serializable)info.getSubImages());
                    intent.putExtra("position",2);
                    startActivity(intent);
                }
                break;
            case R.id.sell_Imgfoure:
                if (imageViews.get(3).getVisibility() == View.VISIBLE){
                    intent = new Intent(getApplicationContext(), PicturePreviewActivity.class);
                    intent.putExtra("url",(Serializable)info.getSubImages());
                    intent.putExtra("position",3);
                    startActivity(intent);
                }
                break;
            case R.id.sell_Imgfive:
                if (imageViews.get(4).getVisibility() == View.VISIBLE){
                    intent = new Intent(getApplicationContext(), PicturePreviewActivity.class);
                    intent.putExtra("url",(Serializable)info.getSubImages());
                    intent.putExtra("position",4);
                    startActivity(intent);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Locks the button at once, in the same way as the progress handler, without waiting for
        // the reload that onResume triggers.
        if (requestCode == 100 && resultCode == RESULT_OK){
            button.setText("已提交回寄物流信息");
            button.setBackgroundResource(R.drawable.unrect_phone_code);
            button.setEnabled(false);
        }
    }
}

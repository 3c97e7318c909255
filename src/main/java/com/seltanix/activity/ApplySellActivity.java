/*
 * Shows the products of one order so the user can pick one for after-sales service, with the order
 * number, order time and shop name above the list. The intent extras decide the data source. If
 * flag is false and no position is given, it uses the serialized orderProduct and orderInfo lists.
 * If flag is true and no position is given, it uses a serialized OrderDetals. If any position is
 * given, it also uses OrderDetals but narrows the products to the one at that index. The adapter's
 * sellService callback opens the service form with the order id and the chosen product id.
 */
package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.BaseApplication;
import com.seltanix.adapter.MyApplySellAdapter;
import com.seltanix.bean.OrderDetals;
import com.seltanix.bean.OrderInfo;
import com.seltanix.bean.OrderProduct;

import java.util.List;

public class ApplySellActivity extends AppCompatActivity implements MyApplySellAdapter.AfterListener{
    @ViewInject(R.id.aftersell_shopname)
    private TextView shopName;
    @ViewInject(R.id.sell_order_listView)
    private ListView lv;
    @ViewInject(R.id.order_number)
    private TextView orderTv;
    @ViewInject(R.id.order_time)
    private TextView timeTv;
    /**
     * Selects the intent data source and, in sellService, which object supplies the order id.
     */
    private boolean flag;
    /**
     * -1 means no single product was chosen, so all products of the order are listed.
     */
    private int position=0;
    private List<OrderInfo> orderInfo;
    private List<OrderProduct> orderProduct;
    private MyApplySellAdapter adapter;
    private BitmapUtils bitmapUtils;
    private OrderDetals orderDetals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_sell);
        ViewUtils.inject(this);
        initView();
    }

    private void initView(){
        flag= getIntent().getBooleanExtra("flag",false);
        position=getIntent().getIntExtra("position",-1);
        if(!flag&&position==-1){
            orderProduct=(List<OrderProduct>) getIntent().getSerializableExtra("orderProduct");
            orderInfo=(List<OrderInfo>) getIntent().getSerializableExtra("orderInfo");
            // Header values come from the first element of orderInfo.
            orderTv.setText("订单号："+orderInfo.get(0).getOrderNo());
            timeTv.setText("下单时间："+orderInfo.get(0).getOrderTime());
            shopName.setText(orderInfo.get(0).getSellerShopName());
        }else if(flag&&position==-1){
            orderDetals=(OrderDetals) getIntent().getSerializableExtra("myOrder");
            orderProduct=orderDetals.getOrderProduct();
            orderTv.setText("订单号："+orderDetals.getMyOrder().getOrderNo());
            timeTv.setText("下单时间："+orderDetals.getMyOrder().getOrderTime());
            shopName.setText(orderDetals.getMyOrder().getSellerShopName());
        }else{
            orderDetals=(OrderDetals) getIntent().getSerializableExtra("myOrder");
            orderProduct=orderDetals.getOrderProduct();
            // keep only the product at the selected position
            if(orderProduct!=null&&!orderProduct.isEmpty()){
                for (int i=0;i<orderProduct.size();){
                    // The comparison is by reference. Example: for [P0, P1, P2] with position 1,
                    // P0 is removed and position becomes 0, P1 stays, then P2 is removed, leaving
                    // [P1].
                    if(orderProduct.get(i)!=orderProduct.get(position)){
                        orderProduct.remove(i);
                        i=0;
                       // Each removal happens before the chosen item, so position moves down to
                       // keep pointing at it, and is clamped at 0 once the chosen item is first.
                       position-=1;
                        if(position<=0){
                            position=0;
                        }
                    }else{
                        i++;
                    }
                }
            }

            orderTv.setText("订单号："+orderDetals.getMyOrder().getOrderNo());
            timeTv.setText("下单时间："+orderDetals.getMyOrder().getOrderTime());
            shopName.setText(orderDetals.getMyOrder().getSellerShopName());
        }
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
        // The adapter receives whichever product list the branch above produced, including the
        // narrowed one.
        adapter=new MyApplySellAdapter(orderProduct,getApplicationContext(),bitmapUtils);
        adapter.setListener(this);
        lv.setAdapter(adapter);
    }

    public void clickButton(View v){
        finish();
    }

    @Override
    public void sellService(int orderProductId) {
        Intent intent=new Intent(getApplicationContext(),ApplySellServiceActivity.class);
        // When flag is false the order id comes from orderInfo's first element; otherwise it comes
        // from OrderDetals.
        if(!flag) {
            intent.putExtra("orderId", orderInfo.get(0).getOrderId());
            intent.putExtra("orderProductId", orderProductId);
        }else{
            intent.putExtra("orderId", orderDetals.getMyOrder().getOrderId());
            intent.putExtra("orderProductId", orderProductId);
        }
        startActivity(intent);


    }
}

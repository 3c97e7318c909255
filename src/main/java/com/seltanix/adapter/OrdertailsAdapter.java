/*
 * Lists the products of one order; each row shows image, name, quantity as "X" plus the count,
 * price and three SKU texts, along with an after-sales button in a row section that may be hidden.
 * Two switches set by the caller drive that button: isSupportapplySell decides whether the section
 * can appear, and isSupportApplySellDate decides whether a press reaches the ApplySellService
 * callback with the row position or only shows a toast. The first switch is read when a row is
 * bound and the second when the button is pressed, so a change shows on rows bound later or on the
 * next press.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.OrderProduct;
import com.seltanix.view.CustomToast;

import java.util.List;

public class OrdertailsAdapter extends BaseAdapter {
    private Context context;
    private List<OrderProduct> list;
    private BitmapUtils bitmapUtils;
    private ApplySellService applySellService;
    /**
     * Set by isSupportapplySell; together with each product's getApplyNum() it decides whether the
     * after-sales section is visible.
     */
    private Boolean flag = false;
    /**
     * Set by isSupportApplySellDate; it is checked when the button is pressed, not when the row is
     * bound.
     */
    private Boolean dateflag=false;

    public OrdertailsAdapter(List<OrderProduct> list, Context context, BitmapUtils bitmapUtils) {
        this.list = list;
        this.context = context;
        this.bitmapUtils = bitmapUtils;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OrderProduct getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the layout's own size
            // attributes take effect.
            convertView = LayoutInflater.from(context).inflate(R.layout.ordertials_listview_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bitmapUtils.display(holder.imageView, "http://www.shop.example/" + list.get(position).getOrderImages());
        holder.goodsName.setText(list.get(position).getProductName());
        // For example, a quantity of 2 shows as X2.
        holder.numTv.setText("X" + list.get(position).getQuantity());
        holder.prView.setText("￥" + String.format("%.2f", list.get(position).getPrice()));
        holder.sku1.setText(list.get(position).getSku1());
        holder.sku2.setText(list.get(position).getSku2());
        holder.sku3.setText(list.get(position).getSku3());
        // The listener captures this row's position; with no ApplySellService set, a press inside
        // the after-sales period does nothing.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateflag) {
                    if (applySellService != null) {
                        applySellService.applySellServiceListenter(position);
                    }
                }
                else if (!dateflag){
                    // The message tells the user that the 7-day after-sales period has ended and
                    // to contact online support.
                    CustomToast.show(context,"7天售后期已过，如有问题请联系在线客服");
                }
            }
        });
        // The section shows only when support is on and the product's apply count is above zero;
        // flag true with applyNum 0, or flag false with any count, hides it. Each case sets the
        // visibility, which a recycled row needs.
        if (flag && list.get(position).getApplyNum() > 0) {
            holder.layout.setVisibility(View.VISIBLE);
        } else if (!flag) {
            holder.layout.setVisibility(View.GONE);
        } else if (flag && list.get(position).getApplyNum() <=0){
            holder.layout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.myorder_goods_img)
        private ImageView imageView;
        @ViewInject(R.id.myorder_goods_name)
        private TextView goodsName;
        @ViewInject(R.id.goods_sku1)
        private TextView sku1;
        @ViewInject(R.id.goods_sku2)
        private TextView sku2;
        @ViewInject(R.id.goods_sku3)
        private TextView sku3;
        @ViewInject(R.id.myorder_goods_num)
        private TextView numTv;
        @ViewInject(R.id.myorder_goods_price)
        private TextView prView;
        @ViewInject(R.id.apply_after_sell)
        private Button button;
        @ViewInject(R.id.apply_sell_layout)
        private RelativeLayout layout;

        public ViewHolder(View itemView) {
            ViewUtils.inject(this, itemView);
        }
    }

    public interface ApplySellService {
        void applySellServiceListenter(int position);
    }

    /**
     * Optional; presses inside the after-sales period are ignored while it is null.
     */
    public void setApplySellService(ApplySellService applySellService) {
        this.applySellService = applySellService;
    }

    /**
     * 是否支持申请售后服务
     */
    public void isSupportapplySell(Boolean flag) {
        // getView unboxes this value, so passing null makes row binding throw.
        this.flag = flag;
    }
    /**
     * Read only in the button's click handler, where it is unboxed, so passing null makes a press
     * throw.
     */
    public void isSupportApplySellDate(Boolean flag){
        this.dateflag=flag;
    }
}

/*
 * Feeds an expandable list in which each group is an order, shown with its number, time and shop
 * name. Each child is one product taken from that order's getOrderProduct list. Group rows use a
 * holder filled by findViewById, and child rows use one filled by xUtils annotation injection;
 * both are cached in the row's tag for reuse. Each child's button passes the product's
 * order-product id and its order's id to an ApplyAfterSellListener. Because the click handler
 * calls that listener without a check, it must be set before any button is tapped.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.SellProdctInfo;
import com.seltanix.bean.SellProduct;

import java.util.List;

public class ApplyAllSellAdapter extends BaseExpandableListAdapter {

	private List<SellProdctInfo> list;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	
	/**
	 * Public, and also reachable through getListener and setListener; the child button's onClick
	 * dereferences it directly.
	 */
	public ApplyAfterSellListener listener;
	
	public ApplyAllSellAdapter(List<SellProdctInfo> list,Context context,BitmapUtils bitmapUtils){
		this.list =list;
		this.context =context;
		inflater=LayoutInflater.from(context);
		this.bitmapUtils=bitmapUtils;
	}
	
	@Override
	public int getGroupCount() {
		// Unlike the list adapters, there is no null guard, so the list and each group's product
		// list must be non-null.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getOrderProduct().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getOrderProduct().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions: the group index for groups and the index inside its group for
		// children.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
	   ParentViewHolder holder =null;
		if(convertView==null){
			holder=new ParentViewHolder();
			convertView=inflater.inflate(R.layout.applyallsell_order_parent,null);
			holder.orderTv=(TextView) convertView.findViewById(R.id.order_number);
			holder.timeTv=(TextView) convertView.findViewById(R.id.order_time);
			holder.shopTv=(TextView) convertView.findViewById(R.id.aftersell_shopname);
			convertView.setTag(holder);
		}else{
			holder=(ParentViewHolder) convertView.getTag();
		}
		// Chinese labels for order number and order time are prefixed to the raw values; the shop
		// name is shown as is.
		holder.orderTv.setText("订单单号："+list.get(groupPosition).getOrderNo());
		holder.timeTv.setText("下单时间："+list.get(groupPosition).getOrderTime());
		holder.shopTv.setText(list.get(groupPosition).getSellerShopName());
		return convertView;
	}
	
	
	
	public ApplyAfterSellListener getListener() {
		return listener;
	}
	public void setListener(ApplyAfterSellListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_myafter_sale, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// A new handler is attached on every bind, so the captured group and child positions match
		// the row currently shown.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.applyAfterSell(list.get(groupPosition).getOrderProduct().get(childPosition).getOrderProductId(), list.get(groupPosition).getOrderId());
			}
		});
		
		// The product's image value is appended to a fixed site base and loaded asynchronously by
		// BitmapUtils into the row's image view.
		bitmapUtils.display(holder.imageView, "http://www.shop.example/"+list.get(groupPosition).getOrderProduct().get(childPosition).getOrderImages());
		holder.goodsName.setText(list.get(groupPosition).getOrderProduct().get(childPosition).getProductName());
		// %.2f always shows two decimals, e.g. a price of 12.5 becomes "合计：￥12.50", formatted with
		// the default locale.
		holder.price.setText("合计：￥"+String.format("%.2f", list.get(groupPosition).getOrderProduct().get(childPosition).getPrice()));
		// The quantity is shown with an X prefix, e.g. 3 becomes "X3".
		holder.number.setText("X"+list.get(groupPosition).getOrderProduct().get(childPosition).getQuantity());
		
		holder.sku1.setText(list.get(groupPosition).getOrderProduct().get(childPosition).getSku1());
		holder.sku2.setText(list.get(groupPosition).getOrderProduct().get(childPosition).getSku2());
		holder.sku3.setText(list.get(groupPosition).getOrderProduct().get(childPosition).getSku3());
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public static class ViewHolder{
		
		@ViewInject(R.id.sell_goods_img)
		private ImageView imageView;
		
		@ViewInject(R.id.product_name)
		private TextView goodsName;
		
		@ViewInject(R.id.product_price)
		private TextView price;
		
		@ViewInject(R.id.product_number)
		private TextView number;
		
		@ViewInject(R.id.goods_sku1)
		private TextView sku1;
		
		@ViewInject(R.id.goods_sku2)
		private TextView sku2;
		
		@ViewInject(R.id.goods_sku3)
		private TextView sku3;
		
		@ViewInject(R.id.sell_returns)
		private Button button;
		
		public ViewHolder(View view){
			ViewUtils.inject(this,view);
		}
	}

	/**
	 * Filled by hand in getGroupView rather than by injection.
	 */
	public static class ParentViewHolder{
		private TextView orderTv;
		private TextView timeTv;
		private TextView shopTv;
	}
	
	public interface ApplyAfterSellListener{
		/**
		 * The product's order-product id comes first, then the id of the order that contains it.
		 */
		void applyAfterSell(int orderProductid, int orderId);
	}
	
}

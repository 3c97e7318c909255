/*
 * Backs an expandable list of orders grouped by shop. orderKey gives each group's key, and the map
 * at the same index in orderList holds that group's Cart items under that key. Group rows show the
 * key as the shop name and, once orderfreight has set flag to true with a Freight list, a freight
 * amount taken from the Freight at the same group index. Child rows show each cart item's image,
 * name, price, sku values and quantity. orderKey and orderList must stay aligned by index, and
 * every map must contain its own group's key.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.Cart;
import com.seltanix.bean.Freight;

import java.util.HashMap;
import java.util.List;

public class MyOrderAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private List<HashMap<String,List<Cart>>> orderList;
	private List<String> orderKey;
	List<Freight> freights;
	boolean flag;
	private Context context;
	public MyOrderAdapter( Context context,List<HashMap<String,List<Cart>>> orderList,List<String> orderKey,BitmapUtils bitmapUtils) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		this.orderList = orderList;
		this.orderKey = orderKey;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group index selects both the key and the map, so a key absent from its map gives
		// null and the following get fails.
		String key = orderKey.get(groupPosition);
		return orderList.get(groupPosition).get(key).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_order, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String key = orderKey.get(groupPosition);
		Cart cart = orderList.get(groupPosition).get(key).get(childPosition);
		// The item's image path is appended to a fixed base address, and BitmapUtils loads the
		// image into the row's image view.
		bitmapUtils.display(viewHolder.imageView, "http://www.shop.example/"+cart.getCartImages());
		viewHolder.nameTv.setText(cart.getProductName());
		// The price string is parsed and shown with two decimals, for example "12.5" becomes
		// "￥12.50"; a non-numeric price makes Double.valueOf throw NumberFormatException.
		viewHolder.priceTv.setText("￥"+String.format("%.2f", Double.valueOf(cart.getPrice())));
		viewHolder.sku1.setText(cart.getSku1());
		viewHolder.sku2.setText(cart.getSku2());
		viewHolder.sku3.setText(cart.getSku3());
		// The quantity is shown with an X prefix, for example 3 becomes "X3".
		viewHolder.numTv.setText("X"+cart.getQuantity());
		// The divider is hidden on the first child of each group. Both branches set visibility
		// because a recycled row may come from another position.
		if(childPosition == 0){
			viewHolder.view.setVisibility(View.GONE);
		}else{
			viewHolder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = orderKey.get(groupPosition);
		// The child count is read from the same key-and-map pair as getChild, so the two always
		// agree.
		return orderList.get(groupPosition).get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orderKey.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return orderKey.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		 ParentViewHolder holder = null;
         // Group rows look up their views with findViewById instead of injection and keep them in
         // a ParentViewHolder in the tag.
         if (convertView == null) {
                 holder = new ParentViewHolder();
                 convertView = inflater.inflate(R.layout.item_parent_expand, null);
                 holder.shopName = (TextView) convertView.findViewById(R.id.shopper_shop_name);
                 holder.freight = (TextView) convertView.findViewById(R.id.order_freight);
           
                 convertView.setTag(holder);
         } else {
                 holder = (ParentViewHolder) convertView.getTag();
         }
         // While flag is true, freights must hold an entry for every group index.
         if(flag){
        	 // The Freight's goods value is formatted with two decimals, for example 8 becomes
        	 // "￥8.00".
        	 holder.freight.setText("￥"+String.format("%.2f", Double.valueOf(freights.get(groupPosition).getGoods())));
         }
         holder.shopName.setText(orderKey.get(groupPosition));
         return convertView;
        	
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    public static class ParentViewHolder {
        public TextView shopName;
        public TextView freight;
      
    }
    public static class ViewHolder{
    	@ViewInject(R.id.shopper_order_img)
    	private ImageView imageView;
    	@ViewInject(R.id.shopping_order_name)
    	private TextView nameTv;
    	@ViewInject(R.id.shopper_order_price)
    	private TextView priceTv;
    	@ViewInject(R.id.goods_sku1)
    	private TextView sku1;
    	@ViewInject(R.id.goods_sku2)
    	private TextView sku2;
    	@ViewInject(R.id.goods_sku3)
    	private TextView sku3;
    	@ViewInject(R.id.shopper_order_num)
    	private TextView numTv;
    	@ViewInject(R.id.order_ensure_divider)
    	private View view;

		public ViewHolder(View itemView) {
			super();
			ViewUtils.inject(this, itemView);
		}
    	
    }
    
    /**
     * Stores the switch and the list that getGroupView reads. Nothing is redrawn here, so group
     * rows show the freight only when they are next drawn.
     */
    public void orderfreight(boolean flag,List<Freight> freights){
    	this.flag = flag;
    	this.freights = freights;
    }
}

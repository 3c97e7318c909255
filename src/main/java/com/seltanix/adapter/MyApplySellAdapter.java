/*
 * Lists the products of an order, each with an image, price, name and quantity, plus a button that
 * passes the product's order-product id to an AfterListener. Row views are cached in an
 * annotation-injected ViewHolder stored in the row's tag. The listener is held privately and set
 * through setListener. It must be set before a button is tapped, because onClick calls it without
 * a check.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.OrderProduct;

import java.util.List;

public class MyApplySellAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<OrderProduct> list;
	private BitmapUtils bitmapUtils;
	private AfterListener listener;
	
	public MyApplySellAdapter(List<OrderProduct> list,Context context,BitmapUtils bitmapUtils){
		this.list=list;
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.bitmapUtils=bitmapUtils;
	}
	@Override
	public int getCount() {
		// A null or empty list yields 0 rows.
		return list !=null && !list.isEmpty() ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list; otherwise the product at that position.
		return list !=null && !list.isEmpty() ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AfterListener getListener() {
		return listener;
	}

	public void setListener(AfterListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		if(convertView==null){
			convertView =inflater.inflate(R.layout.item_myafter_sale, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Replaced on every bind so the captured position matches the recycled row.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.sellService(list.get(position).getOrderProductId());
			}
		});
		
		// The image value is appended to a fixed site base and loaded asynchronously into the row.
		bitmapUtils.display(holder.imageView, "http://www.shop.example/"+list.get(position).getOrderImages());
		// Two decimals are always shown, e.g. 19.9 becomes "￥19.90".
		holder.price.setText("￥"+String.format("%.2f", list.get(position).getPrice()));
		holder.goodsName.setText(list.get(position).getProductName());
		// The quantity gets an X prefix, e.g. 2 becomes "X2".
		holder.number.setText("X"+list.get(position).getQuantity());
		
		return convertView;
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
		
		@ViewInject(R.id.sell_returns)
		private Button button;
		
		public ViewHolder(View convertView){
			ViewUtils.inject(this,convertView);
		}
	}

	public interface AfterListener{
		/**
		 * Called with the order-product id of the row whose button was tapped.
		 */
		void sellService(int orderProductId);
	}
	
}

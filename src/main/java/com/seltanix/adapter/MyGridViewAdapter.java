package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.Product;

import java.util.List;

/**
 * Category product grid: image, name and price of each Product.
 */
public class MyGridViewAdapter extends BaseAdapter {

	private List<Product> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public MyGridViewAdapter(List<Product> list, Context context, BitmapUtils bitmapUtils) {
		this.list = list;
		this.bitmapUtils = bitmapUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_grildview, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product goods = list.get(position);
		bitmapUtils.display(holder.imageView, "http://www.shop.example/" + goods.getListImages());
		holder.nameTv.setText(goods.getProductName());
		holder.priceTv.setText("￥" + String.format("%.2f", goods.getPrice()));
		return convertView;
	}

	public static class ViewHolder {
		@ViewInject(R.id.shopper_collect_img)
		private ImageView imageView;
		@ViewInject(R.id.shopping_collect_name)
		private TextView nameTv;
		@ViewInject(R.id.shopper_collect_price)
		private TextView priceTv;

		public ViewHolder(View itemView) {
			ViewUtils.inject(this, itemView);
		}
	}
}

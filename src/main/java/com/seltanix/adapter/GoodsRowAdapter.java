/*
 * Subclasses say how to read a picture URL, a name and a price from their item type and which
 * layout to inflate; this class does the recycling and the binding. Each layout passed in must
 * contain the three views the ViewHolder injects. Pictures load through the BitmapUtils the caller
 * hands in.
 */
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

import java.util.List;

/**
 * Rows or cells of goods: picture, name and price of each item, in the given item layout.
 */
public abstract class GoodsRowAdapter<T> extends BaseAdapter {

	private List<T> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private int layout;

	protected GoodsRowAdapter(List<T> list, Context context, BitmapUtils bitmapUtils, int layout) {
		this.list = list;
		this.bitmapUtils = bitmapUtils;
		this.layout = layout;
		inflater = LayoutInflater.from(context);
	}

	/** The picture's full URL. */
	protected abstract String image(T goods);

	protected abstract String name(T goods);

	protected abstract double price(T goods);

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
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
		// The holder is built once per inflated view and kept in its tag, so the injection lookup
		// runs only for new views.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T goods = list.get(position);
		bitmapUtils.display(holder.imageView, image(goods));
		holder.nameTv.setText(name(goods));
		// Two decimals in the default locale, e.g. 59.9 becomes "￥59.90".
		holder.priceTv.setText("￥" + String.format("%.2f", price(goods)));
		return convertView;
	}

	/**
	 * The ids come from the R class of com.seltanix.activity, so every item layout used here must
	 * define all three.
	 */
	public static class ViewHolder {
		@ViewInject(com.seltanix.activity.R.id.shopper_collect_img)
		private ImageView imageView;
		@ViewInject(com.seltanix.activity.R.id.shopping_collect_name)
		private TextView nameTv;
		@ViewInject(com.seltanix.activity.R.id.shopper_collect_price)
		private TextView priceTv;

		public ViewHolder(View itemView) {
			ViewUtils.inject(this, itemView);
		}
	}
}

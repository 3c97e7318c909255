/*
 * Shows a product's detail pictures as list rows, one ImageView per row, loaded through the shared
 * BitmapUtils from each item's path appended to a fixed server prefix. Recycled rows keep their
 * ImageView in a ViewHolder tag.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.DetailImages;

import java.util.List;

public class MyDetailsimgAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<DetailImages> list;
	private BitmapUtils bitmapUtils;

	public MyDetailsimgAdapter(Context context, List<DetailImages> list, BitmapUtils bitmapUtils) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so no row is requested and getView never indexes
		// list.
		return list == null || list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null || list.isEmpty() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row gets a new holder; a recycled row already carries one in its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sen_details_img, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.details_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind so a recycled row is repointed at this position's picture; the stored
		// path is appended to the prefix unchanged.
		bitmapUtils.display(holder.imageView, "http://www.shop.example/" + list.get(position).getDimagesPath());
		return convertView;
	}

	public static class ViewHolder {
		private ImageView imageView;
	}
}

package com.seltanix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The photos picked for upload, one square cell each. The camera icon (the "add" cell, when the
 * caller puts it in the list) is shown whole; photos are cropped to fill the cell.
 */
public class MyPhotoGridViewAdapter extends BaseAdapter {
	private List<Bitmap> list;
	private Context context;
	private Bitmap cameraIcon;

	public MyPhotoGridViewAdapter(List<Bitmap> list, Context context, Bitmap cameraIcon) {
		this.list = list;
		this.context = context;
		this.cameraIcon = cameraIcon;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			int size = (int) (70 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		Bitmap bitmap = list.get(position);
		imageView.setScaleType(bitmap == cameraIcon ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}
}

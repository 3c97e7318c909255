/*
 * Pages through a fixed set of images. The constructor builds one ImageView per entry in
 * imageIdList up front, and BitmapUtils loads each image from a fixed base URL joined with that
 * entry. The pager then adds and removes these same views by position instead of creating new
 * ones. Tapping a page opens PicturePreviewActivity with the whole id list and the tapped
 * position.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.PicturePreviewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecyclePagerAdapter extends PagerAdapter {

	private List<String> imageIdList;
	private Context context;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private BitmapUtils bitmapUtils;

	public RecyclePagerAdapter(List<String> imageIdList, BitmapUtils bitmapUtils, Context context) {
		this.imageIdList = imageIdList;
		this.bitmapUtils = bitmapUtils;
		this.context = context;
		for (int i = 0; i < imageIdList.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			bitmapUtils.display(imageView, "http://www.images.example/" + imageIdList.get(i));
			imageViews.add(imageView);
		}
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page's ImageView itself as the key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(imageViews.get(position));
	}

	// Detaches the page from any previous parent before adding it to the container
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// An unattached view is inserted at index 0. A view still held by another parent is
		// detached first and then appended.
		if (imageViews.get(position).getParent() == null) {
			container.addView(imageViews.get(position), 0);
		} else {
			((ViewGroup)imageViews.get(position).getParent()).removeView(imageViews.get(position));
			container.addView(imageViews.get(position));
		}
		// The listener is set again each time the page is attached, and it keeps the page's
		// position.
		imageViews.get(position).setOnClickListener(new ImageListener(position));
		return imageViews.get(position);
	}

	class ImageListener implements View.OnClickListener{
		int pos;
		ImageListener(int pos) {
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(context,PicturePreviewActivity.class);
			// The cast succeeds only if the caller's list is Serializable, such as an ArrayList.
			intent.putExtra("url", (Serializable)imageIdList);
			intent.putExtra("position", pos);
			context.startActivity(intent);
			
		}
		
	}

}

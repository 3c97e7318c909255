/*
 * Binds reviews to the compact goods-details layout, showing head image, name, star rating, text
 * and up to five photos. As in the full review list, listImags keeps one photo list per review:
 * getView rebuilds it for its position, and the thumbnail click handlers read it when tapped. A
 * tap starts PicturePreviewActivity with that review's paths and the slot index. Images load
 * through the given BitmapUtils with paths appended to a fixed server prefix.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.PicturePreviewActivity;
import com.seltanix.activity.R;
import com.seltanix.bean.AllEvalute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyEvaluteTwoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AllEvalute> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Entry i holds review i's collected photo paths; it is refilled on each bind of row i and
	 * read by that row's handlers on tap.
	 */
	private List<List<String>> listImags;
	/**
	 * One intent field reused by all handlers; each tap replaces it before starting the activity.
	 */
	private Intent intent;

	public MyEvaluteTwoAdapter(Context context, List<AllEvalute> list, BitmapUtils bitmapUtils) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.bitmapUtils = bitmapUtils;

		listImags = new ArrayList<List<String>>();

		// 往list<list<string>>中添加元素
		for (int i = 0; i < list.size(); i++) {
			List<String> imags = new ArrayList<String>();
			listImags.add(imags);
		}

	}

	@Override
	public int getCount() {
		return list.isEmpty() || list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.isEmpty() || list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goods_details_evlaute_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 大图预览
		holder.imageOne.setOnClickListener(new View.OnClickListener() {

			// The handler reads listImags when tapped, not when bound, so it sees the paths
			// collected by the latest bind of this position.
			@Override
			public void onClick(View v) {
				// Slot n opens the preview only when at least n photos exist, e.g. with two photos
				// only slots one and two respond.
				if (listImags.get(position).size() >= 1) {
					intent = new Intent(context, PicturePreviewActivity.class);
					// The cast selects the Serializable putExtra overload; the preview receives
					// every path of this review, and the position extra picks the one to open
					// first.
					intent.putExtra("url", (Serializable) listImags.get(position));
					intent.putExtra("position", 0);
					// Needed to start an activity from a context that may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		holder.imageTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listImags.get(position).size() >= 2) {
					intent = new Intent(context, PicturePreviewActivity.class);
					intent.putExtra("url", (Serializable) listImags.get(position));
					intent.putExtra("position", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		holder.imageThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listImags.get(position).size() >= 3) {
					intent = new Intent(context, PicturePreviewActivity.class);
					intent.putExtra("url", (Serializable) listImags.get(position));
					intent.putExtra("position", 2);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		holder.imageFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listImags.get(position).size() >= 4) {
					intent = new Intent(context, PicturePreviewActivity.class);
					intent.putExtra("url", (Serializable) listImags.get(position));
					intent.putExtra("position", 3);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		holder.imageFive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listImags.get(position).size() >= 5) {
					intent = new Intent(context, PicturePreviewActivity.class);
					intent.putExtra("url", (Serializable) listImags.get(position));
					intent.putExtra("position", 4);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		// Rebinding the same position would otherwise append the same paths again, doubling the
		// list each time the row returns.
		if (!listImags.get(position).isEmpty()) {
			listImags.get(position).clear();
		}

		if (!"".equals(list.get(position).getMyImages())) {
			bitmapUtils.display(holder.headView, "http://www.shop.example/" + list.get(position).getMyImages());
		}
		if (!"".equals(list.get(position).getEimagesPath())) {
			// Empty-string fields are skipped and the rest kept in order, so slots fill left to
			// right without gaps.
			listImags.get(position).add(list.get(position).getEimagesPath());
		}
		if (!"".equals(list.get(position).getEimagesTwo())) {
			listImags.get(position).add(list.get(position).getEimagesTwo());
		}
		if (!"".equals(list.get(position).getEimagesThree())) {
			listImags.get(position).add(list.get(position).getEimagesThree());
		}
		if (!"".equals(list.get(position).getEimagesFour())) {
			listImags.get(position).add(list.get(position).getEimagesFour());
		}
		if (!"".equals(list.get(position).getEimagesFive())) {
			listImags.get(position).add(list.get(position).getEimagesFive());
		}

		// With no photos the strip is removed from the layout entirely.
		if (listImags.get(position).isEmpty()) {
			holder.layout.setVisibility(View.GONE);

		} else {
			holder.layout.setVisibility(View.VISIBLE);
			// Slots past this review's photos are hidden, or a recycled row would show another review's.
			holder.imageTwo.setVisibility(listImags.get(position).size() >= 2 ? View.VISIBLE : View.INVISIBLE);
			holder.imageThree.setVisibility(listImags.get(position).size() >= 3 ? View.VISIBLE : View.INVISIBLE);
			holder.imageFour.setVisibility(listImags.get(position).size() >= 4 ? View.VISIBLE : View.INVISIBLE);
			holder.imageFive.setVisibility(listImags.get(position).size() >= 5 ? View.VISIBLE : View.INVISIBLE);
			// Fills the first size slots only; slots beyond size were just made INVISIBLE, and
			// size is at most five because only five fields are read after the clear.
			switch (listImags.get(position).size()) {
			case 1:
				bitmapUtils.display(holder.imageOne, "http://www.shop.example/" + listImags.get(position).get(0));
				break;
			case 2:
				bitmapUtils.display(holder.imageOne, "http://www.shop.example/" + listImags.get(position).get(0));
				bitmapUtils.display(holder.imageTwo, "http://www.shop.example/" + listImags.get(position).get(1));
				break;
			case 3:
				bitmapUtils.display(holder.imageOne, "http://www.shop.example/" + listImags.get(position).get(0));
				bitmapUtils.display(holder.imageTwo, "http://www.shop.example/" + listImags.get(position).get(1));
				bitmapUtils.display(holder.imageThree, "http://www.shop.example/" + listImags.get(position).get(2));
				break;
			case 4:
				bitmapUtils.display(holder.imageOne, "http://www.shop.example/" + listImags.get(position).get(0));
				bitmapUtils.display(holder.imageTwo, "http://www.shop.example/" + listImags.get(position).get(1));
				bitmapUtils.display(holder.imageThree, "http://www.shop.example/" + listImags.get(position).get(2));
				bitmapUtils.display(holder.imageFour, "http://www.shop.example/" + listImags.get(position).get(3));
				break;
			case 5:
				bitmapUtils.display(holder.imageOne, "http://www.shop.example/" + listImags.get(position).get(0));
				bitmapUtils.display(holder.imageTwo, "http://www.shop.example/" + listImags.get(position).get(1));
				bitmapUtils.display(holder.imageThree, "http://www.shop.example/" + listImags.get(position).get(2));
				bitmapUtils.display(holder.imageFour, "http://www.shop.example/" + listImags.get(position).get(3));
				bitmapUtils.display(holder.imageFive, "http://www.shop.example/" + listImags.get(position).get(4));
				break;

			}
		}

		holder.name.setText(list.get(position).getMyNickname());
		// getWholeGrade must be a numeric string: "3" gives three stars, while non-numeric text
		// makes parseFloat throw NumberFormatException.
		holder.bar.setRating(Float.parseFloat(list.get(position).getWholeGrade()));
		holder.evaluate.setText(list.get(position).getMyidea());

		return convertView;
	}

	/**
	 * Holds this layout's views, found by ViewUtils through the ids in the annotations, so
	 * recycled rows skip the lookups.
	 */
	public static class ViewHolder {
		@ViewInject(R.id.head_name)
		public TextView name;
		@ViewInject(R.id.goods_evaluate_info)
		public TextView evaluate;
		@ViewInject(R.id.evaluate_number)
		public RatingBar bar;
		@ViewInject(R.id.head_image)
		public ImageView headView;

		@ViewInject(R.id.sell_Imgone)
		public ImageView imageOne;
		@ViewInject(R.id.sell_Imgtwo)
		public ImageView imageTwo;
		@ViewInject(R.id.sell_Imgthree)
		public ImageView imageThree;
		@ViewInject(R.id.sell_Imgfoure)
		public ImageView imageFour;
		@ViewInject(R.id.sell_Imgfive)
		public ImageView imageFive;
		@ViewInject(R.id.evaluate_layout)
		public LinearLayout layout;

		/**
		 * Called once per inflated row; the holder then lives in the view's tag.
		 */
		public ViewHolder(View itemView) {
			ViewUtils.inject(this, itemView);
		}
	}
}

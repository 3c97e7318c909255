/*
 * Shows the product's detail images, taken from the static list on GoodsDetailsActivity, in a list
 * with a non-selectable footer. A touch listener lets the parent intercept touches only while the
 * list sits at its top edge. Otherwise the list scrolls itself, and it hands the gesture back to
 * the parent once it reaches the top.
 */
package com.seltanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.BaseApplication;
import com.seltanix.activity.GoodsDetailsActivity;
import com.seltanix.activity.R;
import com.seltanix.adapter.MyDetailsimgAdapter;

public class ImgDetailsFragment extends Fragment {
	@ViewInject(R.id.details_list)
	private ListView lv;

	private BitmapUtils bitmapUtils;

	private MyDetailsimgAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_image, null);
		ViewUtils.inject(this, view);
		// The footer is added before the adapter is set; on older platform versions a footer
		// cannot be added after setAdapter.
		lv.addFooterView(getFooterView(), null, false);
		// With no images loaded, the list gets no adapter at all.
		if (GoodsDetailsActivity.listimgs != null) {

			adapter = new MyDetailsimgAdapter(getActivity(),
					GoodsDetailsActivity.listimgs, bitmapUtils);
			lv.setAdapter(adapter);
		}

		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the list's own handling; the listener only
				// changes whether the parent may intercept.
				if (isListViewReachTopEdge(lv)) {
					lv.getParent().requestDisallowInterceptTouchEvent(false); // 允许ScrollView截断点击事件，ScrollView可滑动
				} else {
					lv.getParent().requestDisallowInterceptTouchEvent(true); // ScrollView不拦截点击事件，可以滑动
				}

				return false;
			}

		});
		return view;
	}

	private View getFooterView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_image_footer, null);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * True only when the first item is showing and its top sits exactly at 0, or when the list
	 * shows no child at all.
	 */
	public boolean isListViewReachTopEdge(final ListView listView) {
		boolean result = false;
		if (listView.getFirstVisiblePosition() == 0) {
			final View topChildView = listView.getChildAt(0);
			result = topChildView == null || topChildView.getTop() == 0;
		}

		return result;
	}
}

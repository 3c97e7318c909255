/*
 * Each RecentSearch shows only its search word, in the same chip layout the colour and size popup
 * uses; rows are recycled and only their text is rewritten.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltanix.activity.R;
import com.seltanix.bean.RecentSearch;

import java.util.List;

/**
 * The user's recent searches, one chip per search word.
 */
public class MyRecentSearchGoodsAdapter extends BaseAdapter {
	private List<RecentSearch> list;
	private LayoutInflater inflater;

	public MyRecentSearchGoodsAdapter(List<RecentSearch> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null; it is held by reference, so the owner adds or removes words
		// and then notifies the adapter to redraw.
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_popupwindow_colorsize, parent, false);
		}
		((TextView) convertView.findViewById(R.id.color_size_select)).setText(list.get(position).getRsearchName());
		return convertView;
	}
}

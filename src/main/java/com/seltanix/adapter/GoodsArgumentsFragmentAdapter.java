/*
 * Copies the map's entries into a list once, in the map's own iteration order, and shows each key
 * on the first line and String.valueOf of its value on the second, so a null value shows as the
 * text "null".
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Product parameters, one row per label with its value below.
 */
public class GoodsArgumentsFragmentAdapter extends BaseAdapter {
	private List<Map.Entry<String, Object>> list;
	private LayoutInflater inflater;

	public GoodsArgumentsFragmentAdapter(Map<String, Object> map, Context context) {
		// Keys added to the map after construction don't appear, and the row order is whatever
		// order the map iterates in.
		list = new ArrayList<Map.Entry<String, Object>>(map.entrySet());
		inflater = LayoutInflater.from(context);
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
		// Rows are recycled; both texts are rewritten for every position, so a reused row shows no
		// stale values.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getKey());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(list.get(position).getValue()));
		return convertView;
	}
}

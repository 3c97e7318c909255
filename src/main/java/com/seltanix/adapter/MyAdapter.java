/*
 * Binds each DetailAddress to a two-line system row: consignee and phone joined by two spaces on
 * top, then the receiving address followed directly by the detail address below.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltanix.bean.DetailAddress;

import java.util.List;

/**
 * The user's delivery addresses: consignee and phone, then the address, the default one marked.
 */
public class MyAdapter extends BaseAdapter {
	private List<DetailAddress> list;
	private LayoutInflater inflater;

	public MyAdapter(List<DetailAddress> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null; it is held by reference, so the owner's changes show once it
		// notifies the adapter.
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
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// E.g. receiving address "A,B,C" and detail "D" with status 1 give "[默认] A,B,CD", since no
		// separator is added between the two parts.
		DetailAddress address = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(address.getConsigneeName() + "  " + address.getCellPhone());
		// status 1 is the default address
		((TextView) convertView.findViewById(android.R.id.text2)).setText((address.getStatus() == 1 ? "[默认] " : "")
				+ address.getReceivingAddress() + address.getDetailAddress());
		return convertView;
	}
}

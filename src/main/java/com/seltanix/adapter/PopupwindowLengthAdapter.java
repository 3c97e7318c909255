/*
 * Feeds a popup list of single-text rows, each showing either a GoodsLength length name or a
 * ColorSizePrice sku1, and highlights one chosen row. The two-argument constructor leaves flag
 * false and uses list, while the three-argument one stores flag and uses listSize. getCount,
 * getItem and getView each pick their list by flag in the same way. setSelectedItem records the
 * highlight in selected, which getView reads when it styles each row.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltanix.activity.R;
import com.seltanix.bean.ColorSizePrice;
import com.seltanix.bean.GoodsLength;

import java.util.List;

public class PopupwindowLengthAdapter extends BaseAdapter {
   	private boolean  flag = false ;
	private  LayoutInflater inflater;
	private Context context;
	private List<GoodsLength> list;
	private SparseBooleanArray selected=new SparseBooleanArray();
	private List<ColorSizePrice> listSize ;
	 /**
	  * Last position marked by setSelectedItem, or -1 before the first call.
	  */
	 int old=-1;
	
	public PopupwindowLengthAdapter(List<GoodsLength> list,Context context){
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	public PopupwindowLengthAdapter(List<ColorSizePrice> listSize,Context context,boolean flag){
		this.listSize = listSize;
		this.context = context;
		this.flag = flag;
		this.inflater = LayoutInflater.from(this.context);
	
	}
	 /**
	  * Unmarks old before marking the new position, so only one entry is true; for example, calls
	  * with 2 then 5 leave 2 false, 5 true and old at 5.
	  */
	 public void setSelectedItem(int selected)
	 {
	  if(old!=-1){
	 this.selected.put(old,false);
	  }
	   this.selected.put(selected, true);
	   old=selected;
	 }

	@Override
	public int getCount() {
		// Zero when the list for the current mode is null or empty.
		int count = 0;
		if (!flag) {
			if (list != null && !list.isEmpty()) {
				count = list.size();
			}
		} else {
			if (listSize != null && !listSize.isEmpty()) {
				count = listSize.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(!flag){
			if (list != null && !list.isEmpty()) {
				obj = list.get(position);
			}
		}else{
			if (listSize != null && !listSize.isEmpty()) {
				obj = listSize.get(position);
			}
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_popupwindow_colorsize, null);
			holder.tv = (TextView) convertView.findViewById(R.id.color_size_select);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions never put read as false, so they get the checked2 and carts style. Both
		// branches set the color and the background, so a recycled row never keeps another row's
		// style.
		if(selected.get(position)){
			holder.tv.setTextColor(context.getResources().getColor(R.color.white));
			holder.tv.setBackgroundResource(R.drawable.unchecked2);
		}else{
			holder.tv.setBackgroundResource(R.drawable.checked2);
			holder.tv.setTextColor(context.getResources().getColor(R.color.carts));
		}
		
		if (!flag) {
			holder.tv.setText(list.get(position).getLengthName());
		} else {
			holder.tv.setText(listSize.get(position).getSku1());
		}
		
		return convertView;
	}
	
	public static class ViewHolder{
		public TextView tv;
	}
	
	
}

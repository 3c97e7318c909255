/*
 * Feeds a list view with waybill tracking entries, one row per entry, each inflated from a layout
 * and recycled through a holder kept in the view's tag. The holder's fields are filled by xUtils
 * annotation injection. getView colours the first row with the highlight colour and a yellow icon,
 * colours every later row black with a grey icon, and then fills in the scan site, date and
 * description.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.WayBills;

import java.util.List;

public class MyFlowInfoAdapter extends BaseAdapter {

	private List<WayBills> list;
	private LayoutInflater inflater;
	private Context context;
	public MyFlowInfoAdapter(Context context,List<WayBills> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView is never asked for a position when
		// there is no data.
		return (list != null && !list.isEmpty()) ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; for a non-empty list the position must be in
		// range or list.get throws.
		return (list != null && !list.isEmpty()) ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the tag is reused, which avoids repeated view lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_flow_info, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// the first entry is highlighted, the rest are drawn in black
		if(position ==0){
			holder.placeTv.setTextColor(context.getResources().getColor(R.color.flowinfo));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.flowinfo));
			holder.descTv.setTextColor(context.getResources().getColor(R.color.flowinfo));
			holder.imageView.setImageResource(R.drawable.flowinfoyellow);
			holder.view.setBackgroundColor(context.getResources().getColor(R.color.flowinfo));
		}else{
			// Both branches set all five views, because a recycled row that last showed position 0
			// would otherwise keep the highlight colours.
			holder.placeTv.setTextColor(context.getResources().getColor(R.color.blackcolor));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.blackcolor));
			holder.descTv.setTextColor(context.getResources().getColor(R.color.blackcolor));
			holder.imageView.setImageResource(R.drawable.flowinfogrey);
			holder.view.setBackgroundColor(context.getResources().getColor(R.color.blackcolor));
		}
		
		holder.placeTv.setText(list.get(position).getScanSite());
		holder.timeTv.setText(list.get(position).getScanDate());
		holder.descTv.setText(list.get(position).getDesc());
		return convertView;
	}

	public static class ViewHolder{
		@ViewInject(R.id.express_place)
		private TextView placeTv;
		@ViewInject(R.id.express_time)
		private TextView timeTv;
		@ViewInject(R.id.express_desc)
		private TextView descTv;
		@ViewInject(R.id.flow_icon)
		private ImageView imageView;
		@ViewInject(R.id.flow_view)
		private View view;

		/**
		 * ViewUtils.inject fills the annotated fields by id from itemView, so the holder must be
		 * built from an already inflated row.
		 */
		public ViewHolder(View itemView) {
			super();
			ViewUtils.inject(this, itemView);
		}
		
	}
}

/*
 * Binds a list of after-sale progress entries to the rows of a timeline list. Each row shows a
 * time and a description next to an icon and a connector view. Row 0 gets its own icon and red
 * colouring, and every other row is black. The connector is hidden on the final row. Rows are
 * reused through a ViewHolder kept in the row's tag, with its fields filled by xUtils annotation
 * injection.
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
import com.seltanix.bean.AferSellProgress;

import java.util.List;

public class AfterSellFlowInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AferSellProgress> list;
	private Context context;
	
	public AfterSellFlowInfoAdapter(Context context,List<AferSellProgress> list){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null or empty list yields 0 rows, so the list draws nothing rather than failing.
		return list!=null && !list.isEmpty() ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null && !list.isEmpty() ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_aftersell_flow, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Both branches set every colour and the icon, because a reused row still carries the look
		// of the row it showed before.
		if(position==0){
			holder.imageView.setImageResource(R.drawable.shopper_number_round);
			holder.view.setBackgroundResource(R.color.redcolor);
			holder.descTv.setTextColor(context.getResources().getColor(R.color.redcolor));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.redcolor));
		}else{
			holder.imageView.setImageResource(R.drawable.shopper_number_round1);
			holder.view.setBackgroundResource(R.color.blackcolor);
			holder.descTv.setTextColor(context.getResources().getColor(R.color.blackcolor));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.blackcolor));
		}
		
		// Only the last entry hides its connector; with 3 entries that is position 2. VISIBLE must
		// be restored in the other branch for reused rows.
		if(position==list.size()-1){
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}
		
		holder.timeTv.setText(list.get(position).getStrackeTime());
		holder.descTv.setText(list.get(position).getStrackeInfo());
		
		return convertView;
	}
	
	public static class ViewHolder{
		
		@ViewInject(R.id.flow_icon)
		private ImageView imageView;
		
		@ViewInject(R.id.flow_view)
		private View view;
		
		@ViewInject(R.id.express_desc)
		private TextView descTv;
		
		@ViewInject(R.id.express_time)
		private TextView timeTv;
		
		public ViewHolder(View convertView){
			// Injection finds each annotated field's view by id in the row; getView reads these
			// fields straight after construction.
			ViewUtils.inject(this,convertView);
		}
	}

}

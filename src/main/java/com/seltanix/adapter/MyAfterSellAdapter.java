/*
 * Shows one row per after-sale request: request number, time, product name, price, quantity, up to
 * three sku texts, an image and a status label. The request's status code picks the label and
 * decides whether the cancel button shows. Each row's details button sends the request's id and
 * number to a SellDetalisListenter. Its cancel button sends the id to a CancelSellListenter. Both
 * listeners must be set before the buttons are tapped, since the handlers call them unchecked.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.AfterSellGoods;

import java.util.List;

public class MyAfterSellAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AfterSellGoods> list;
	private BitmapUtils bitmapUtils;
	
	/**
	 * Public fields, also set through setcListenter and setCancelSellListenter.
	 */
	public SellDetalisListenter cListenter;
	public CancelSellListenter cancelSellListenter;
	
	public MyAfterSellAdapter(List<AfterSellGoods> list,Context context,BitmapUtils bitmapUtils){
		this.list=list;
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.bitmapUtils=bitmapUtils;
	}
	
	@Override
	public int getCount() {
		return list !=null && !list.isEmpty() ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list !=null && !list.isEmpty() ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setcListenter(SellDetalisListenter listenter) {
		this.cListenter = listenter;
	}
	
	
	public void setCancelSellListenter(CancelSellListenter cancelSellListenter) {
		this.cancelSellListenter = cancelSellListenter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_after_sale, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// The image value is appended to a fixed site base and loaded asynchronously into the row.
		bitmapUtils.display(holder.imageView,"http://www.shop.example/"+list.get(position).getOrderImages());
		
		// Both click handlers are replaced on every bind so they capture the position of the entry
		// now shown in this row.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cListenter.sellDetails(list.get(position).getRgoodsId(), list.get(position).getRgoodsNo());
			}
		});
		
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSellListenter.cancelSell(list.get(position).getRgoodsId());
			}
		});
		
		holder.orderNo.setText(list.get(position).getRgoodsNo());
		holder.ordertime.setText(list.get(position).getRgoodsTime());
		holder.product.setText(list.get(position).getProductName());
		// %.2f always shows two decimals, e.g. 8 becomes "￥8.00".
		holder.price.setText("￥"+String.format("%.2f",list.get(position).getPrice()));
		holder.number.setText("X"+list.get(position).getRgoodsNumber());
		
		holder.sku1.setText(list.get(position).getSku1());
		holder.sku2.setText(list.get(position).getSku2());
		holder.sku3.setText(list.get(position).getSku3());
		
		
		// Codes 0 to 5 map to cancelled, under review, review rejected, goods being sent back,
		// refund and completed. Only code 1, under review, shows the cancel button.
		switch (list.get(position).getRgoodsStatus()) {
		case 0:
			holder.rgoodstatus.setText("已取消");
			holder.cancelBtn.setVisibility(View.GONE);
			break;
		case 1:
			holder.rgoodstatus.setText("审核中");
			holder.cancelBtn.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.rgoodstatus.setText("审核不通过");
			holder.cancelBtn.setVisibility(View.GONE);
			break;
		case 3:
			holder.rgoodstatus.setText("商品寄回中");
			holder.cancelBtn.setVisibility(View.GONE);
			break;
		case 4:

			holder.rgoodstatus.setText("退款");
			holder.cancelBtn.setVisibility(View.GONE);
			break;
		case 5:

			holder.rgoodstatus.setText("已完成");
			holder.cancelBtn.setVisibility(View.GONE);
			break;

		// For any other code, neither the label nor the cancel button is touched, so a reused row
		// keeps what its previous entry set.
		default:
			break;
		}
		
		return convertView;
	}

	public static class ViewHolder{
		
		@ViewInject(R.id.tv_number)
		private TextView orderNo;
		
		@ViewInject(R.id.tv_time)
		private TextView ordertime;
		
		@ViewInject(R.id.tv_complete)
		private TextView rgoodstatus;
				
		@ViewInject(R.id.iv_sale_img)
		private ImageView imageView;
		
		@ViewInject(R.id.tv_content)
		private TextView product;
		
		@ViewInject(R.id.tv_sale_number)
		private TextView number;
		
		@ViewInject(R.id.tv_sale_money)
		private TextView price;
		
		@ViewInject(R.id.goods_sku1)
		private TextView sku1;
		
		@ViewInject(R.id.goods_sku2)
		private TextView sku2;
		
		@ViewInject(R.id.goods_sku3)
		private TextView sku3;
		
		@ViewInject(R.id.bt_details)
		private Button button;
		
		@ViewInject(R.id.cancel_sell)
		private Button cancelBtn;
		
		public ViewHolder(View convertView){
			ViewUtils.inject(this, convertView);
		}
	}

	public interface CancelSellListenter{
		/**
		 * Receives the id of the after-sale request whose cancel button was tapped.
		 */
		void cancelSell(int rgoodsId);
	}
	
	public interface SellDetalisListenter{
		 /**
		  * Receives the request's id and its number string, the same values the row displays.
		  */
		 void sellDetails(int id,String orderno);
	}
	
}

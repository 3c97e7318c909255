/*
 * Builds one review row per product. Each row has the product image, name and price, a rating bar,
 * a text box, a photo button and a grid of picked photos. The adapter keeps no review state
 * itself. Every user action is forwarded with the row position to one of five caller-set
 * listeners: photo button, text change, rating change, grid tap and grid long press. The caller
 * therefore holds text, scores and photos per position. Views are looked up once with findViewById
 * and cached in the row's tag, and each bind reattaches the handlers so they capture the current
 * position. All five listeners must be set before the user interacts, as the handlers call them
 * without null checks.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.CommentProduct;

import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
	
	private List<CommentProduct> list;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	public PhoneListener listener;
	public CommentListener commentListener;
	public RatingBarListener barListener;
	
	public GridViewLongListener gridViewLongListener;
	
	public GridViewListener gridViewListener;
	
	public MyCommentAdapter(Context context,List<CommentProduct> list,BitmapUtils bitmapUtils){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.list=list;
		this.bitmapUtils=bitmapUtils;
	}
	@Override
	public int getCount() {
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

	public void setListener(PhoneListener listener) {
		this.listener = listener;
	}
	
	public void setCommentListener(CommentListener commentListener) {
		this.commentListener = commentListener;
	}
	public void setBarListener(RatingBarListener barListener) {
		this.barListener = barListener;
	}
	 //长按事件监听
	public void setGridViewLongListener(GridViewLongListener gridViewLongListener) {
		this.gridViewLongListener = gridViewLongListener;
	}
	 //点击事件监听
	public void setGridViewListener(GridViewListener gridViewListener) {
		this.gridViewListener = gridViewListener;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Final so the handlers created below can reach this row's views.
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.item_comment, null);
			holder.imageView=(ImageView) convertView.findViewById(R.id.shopper_order_img);
			holder.priceTv=(TextView) convertView.findViewById(R.id.shopper_order_price);
			holder.nameTv=(TextView) convertView.findViewById(R.id.shopping_order_name);
			holder.bar=(RatingBar) convertView.findViewById(R.id.comment_number);
			holder.phoneView=(ImageView) convertView.findViewById(R.id.phone_image);
			holder.gridView=(GridView) convertView.findViewById(R.id.comment_gridView);
			holder.editText=(EditText) convertView.findViewById(R.id.edit_info);
			holder.phoneTv=(TextView) convertView.findViewById(R.id.comment_phone_number);
			holder.scoreTv=(TextView) convertView.findViewById(R.id.goods_comment_score);
			holder.layout=(RelativeLayout) convertView.findViewById(R.id.comment_camera_show);
			holder.layoutopview=convertView.findViewById(R.id.comment_top_view);
			holder.layoutbottomview=convertView.findViewById(R.id.comment_bottom_view);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// A grid tap reports both the row position and the tapped cell's index within the grid.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				    gridViewListener.gridviewListener(position,pos);
			}
		});
		holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The caller gets this row's phone text view and grid so it can change them
				// directly. Returning true consumes the long press, so no item click follows it.
				gridViewLongListener.gridviewLongListener(position,pos, holder.phoneTv,holder.gridView );
				return true;
			}
		});
		// A recycled row drops the watcher of the product it showed before, or its text would go to both.
		holder.editText.removeTextChangedListener(holder.watcher);
		holder.editText.addTextChangedListener(holder.watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Reports the whole current text after every edit, not just the change, together
				// with the row position.
				commentListener.commentEdit(s.toString(), position);
			}
		});
		
		// Setting the listener replaces the one from the previous bind, so no removal is needed
		// here.
		holder.bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The rating is truncated to an int before it is reported and labelled, e.g. 3.5
				// becomes 3 and shows "还不错". Values 1 to 5 each get a label, and anything else
				// clears the label.
				barListener.commentRatingBar((int)rating, position);
				if ((int)rating==1) {
					holder.scoreTv.setText("不喜欢");
				}else if((int)rating==2){
					holder.scoreTv.setText("一般般");
				}else if((int)rating==3){
					holder.scoreTv.setText("还不错");
				}else if((int)rating==4){
					holder.scoreTv.setText("很喜欢");
				}else if((int)rating==5){
					holder.scoreTv.setText("超喜欢");
				}else{
					holder.scoreTv.setText("");
				}
			}

			

		});
		
		holder.phoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets this row's phone text view and grid so it can add picked photos.
				// The photo area and bottom view are then shown, and the top view is hidden.
				listener.getphoneImage(holder.phoneTv,holder.gridView,position);
				holder.layout.setVisibility(View.VISIBLE);
				holder.layoutbottomview.setVisibility(View.VISIBLE);
				holder.layoutopview.setVisibility(View.GONE);
			}
		});
	
		
		
		
		// The image value is appended to a fixed site base and loaded asynchronously into the row.
		bitmapUtils.display(holder.imageView, "http://www.shop.example/"+list.get(position).getOrderImages());
		holder.nameTv.setText(list.get(position).getProductName());
		// Two decimals are always shown, e.g. 5 becomes "￥5.00".
		holder.priceTv.setText("￥"+String.format("%.2f", list.get(position).getPrice()));
		
		return convertView;
	}

	/**
	 * Every field is filled by findViewById in getView except watcher, which is set during
	 * binding.
	 */
	public static class ViewHolder{
		
		public ImageView imageView;
		
		private TextView priceTv;
		
		private TextView nameTv;
		
		private RatingBar bar;
		
		private ImageView phoneView;
		
		private GridView gridView;
		
		private  EditText editText;
		
		private TextView phoneTv;
		
		private TextView scoreTv;
		
		private RelativeLayout layout;

		/**
		 * The watcher currently attached to editText, kept so the next bind of this row can detach
		 * it before adding its own.
		 */
		private TextWatcher watcher;
		
		private View layoutbottomview;
		
		private View layoutopview;
	}
	
	public interface GridViewLongListener{
		/**
		 * position is the row and pos is the long-pressed grid cell; the row's text view and grid
		 * are passed along for the caller to update.
		 */
		void gridviewLongListener(int position, int pos,TextView textView,GridView gridView);
	}
	public interface GridViewListener{
		void gridviewListener(int position,int pos );
	}
	public interface PhoneListener{
		/**
		 * Receives the row's text view, grid and position when its photo button is tapped.
		 */
		void getphoneImage(TextView textView,GridView gridView,int position);
	}
	//edittext
	public interface CommentListener{
		/**
		 * Receives the full text box content and the row position.
		 */
		void commentEdit(String CommentInfo,int position);	
		}
	public interface RatingBarListener{
		/**
		 * grade is the rating truncated to an int, from 0 up to the bar's maximum.
		 */
		void commentRatingBar(int grade,int position );
	}
}

/*
 * Binds search result goods into a RecyclerView as a list or a grid, picking the item layout from
 * a single view type fixed at construction. The adapter registers itself as the click listener of
 * every item view, and at bind time it tags each item view with its SearchGoods. A click therefore
 * hands the registered OnItemClickListenter the goods object rather than a position.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.SearchGoods;

import java.util.List;

public class MySimpeAdapter extends RecyclerView.Adapter<MySimpeAdapter.MyViewHolder> implements View.OnClickListener {
    private List<SearchGoods> list;
    private Context context;
    private BitmapUtils bitmapUtils;
    private OnItemClickListenter onItemClickListenter;
    /**
     * Returned for every position, so all items share one layout: 0 picks the list row and any
     * other value picks the grid cell.
     */
    private int viewtype;

    public void setOnItemClickListenter(OnItemClickListenter onItemClickListenter) {
        this.onItemClickListenter = onItemClickListenter;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are ignored.
        if (onItemClickListenter != null) {
            onItemClickListenter.onItemClick(v, (SearchGoods) v.getTag());
        }
    }

    public interface OnItemClickListenter {
        public void onItemClick(View view, SearchGoods goods);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.shopper_collect_img);
            tvName = (TextView) itemView.findViewById(R.id.shopping_collect_name);
            tvPrice = (TextView) itemView.findViewById(R.id.shopper_collect_price);
        }
    }

    public MySimpeAdapter(List<SearchGoods> list, Context context, BitmapUtils bitmapUtils, int viewtype) {
        this.list = list;
        this.context = context;
        this.bitmapUtils = bitmapUtils;
        this.viewtype = viewtype;
    }

    @Override
    public int getItemViewType(int position) {
        return viewtype;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_grildview, parent, false);
        }
        MyViewHolder holder = new MyViewHolder(view);
        // The adapter itself handles the click and finds the item through the view tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SearchGoods mySearchProduct = list.get(position);
        // The image URL is the fixed host prefix followed by the goods' getListImages() path.
        bitmapUtils.display(holder.ivImg, "http://www.shop.example/" + mySearchProduct.getListImages());
        holder.tvName.setText(mySearchProduct.getProductName());
        holder.tvPrice.setText("￥" + String.format("%.2f", mySearchProduct.getPrice()));
        // The view is tagged again on every bind, so a recycled view reports the goods it
        // currently shows.
        holder.itemView.setTag(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

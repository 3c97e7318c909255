/*
 * Reuses GoodsRowAdapter with the search-result row layout; each record's picture path is relative
 * and is prefixed with the site root to make the full URL.
 */
package com.seltanix.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.QueryProductCollect;

import java.util.List;

/**
 * Favourites rows: image, name and price of each saved product.
 */
public class MyCollectAdapter extends GoodsRowAdapter<QueryProductCollect> {

	public MyCollectAdapter(List<QueryProductCollect> list, Context context, BitmapUtils bitmapUtils) {
		super(list, context, bitmapUtils, R.layout.item_search_result);
	}

	@Override
	protected String image(QueryProductCollect goods) {
		// A null path still yields a URL, one ending in "null".
		return "http://www.shop.example/" + goods.getListImages();
	}

	@Override
	protected String name(QueryProductCollect goods) {
		return goods.getProductName();
	}

	@Override
	protected double price(QueryProductCollect goods) {
		return goods.getPrice();
	}
}

/*
 * Reuses GoodsRowAdapter with the search-result row layout, the same one favourites use; the
 * relative picture path is prefixed with the site root before loading.
 */
package com.seltanix.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.SearchGoods;

import java.util.List;

/**
 * Search result rows: image, name and price of each SearchGoods.
 */
public class MySearchAdapter extends GoodsRowAdapter<SearchGoods> {

	public MySearchAdapter(List<SearchGoods> list, Context context, BitmapUtils bitmapUtils) {
		super(list, context, bitmapUtils, R.layout.item_search_result);
	}

	@Override
	protected String image(SearchGoods goods) {
		return "http://www.shop.example/" + goods.getListImages();
	}

	@Override
	protected String name(SearchGoods goods) {
		// Name and price are read straight from the search record; the base class shows the price
		// with two decimals.
		return goods.getProductName();
	}

	@Override
	protected double price(SearchGoods goods) {
		return goods.getPrice();
	}
}

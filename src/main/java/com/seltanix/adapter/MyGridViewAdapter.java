/*
 * Reuses GoodsRowAdapter with the grid cell layout; a Product's relative picture path is prefixed
 * with the site root to form the URL passed to BitmapUtils.
 */
package com.seltanix.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.Product;

import java.util.List;

/**
 * Category product grid: image, name and price of each Product.
 */
public class MyGridViewAdapter extends GoodsRowAdapter<Product> {

	public MyGridViewAdapter(List<Product> list, Context context, BitmapUtils bitmapUtils) {
		super(list, context, bitmapUtils, R.layout.item_search_grildview);
	}

	@Override
	protected String image(Product goods) {
		return "http://www.shop.example/" + goods.getListImages();
	}

	@Override
	protected String name(Product goods) {
		return goods.getProductName();
	}

	@Override
	protected double price(Product goods) {
		// The base class formats this to two decimals after a ￥ sign.
		return goods.getPrice();
	}
}

package com.seltanix.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.SelectGoods;

import java.util.List;

/**
 * Home featured and new-product grids: picture (a full URL, as the banner's), title and price.
 */
public class MySelectGoodsAdapter extends GoodsRowAdapter<SelectGoods> {

	public MySelectGoodsAdapter(List<SelectGoods> list, Context context, BitmapUtils bitmapUtils) {
		super(list, context, bitmapUtils, R.layout.item_search_grildview);
	}

	@Override
	protected String image(SelectGoods goods) {
		return goods.getPicPath();
	}

	@Override
	protected String name(SelectGoods goods) {
		return goods.getTitle();
	}

	@Override
	protected double price(SelectGoods goods) {
		return goods.getPrice();
	}
}

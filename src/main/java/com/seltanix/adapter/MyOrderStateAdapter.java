/*
 * Binds a list of orders to an ExpandableListView: each group is one order, whose header shows the
 * shop name and a status label, and each child is one product line of that order. Header and
 * footer data come from the first OrderInfo entry of each ProductOrder, and child rows come from
 * its OrderProduct list. The last child row of a group also carries the order footer with totals
 * and up to three action buttons, whose labels and visibility follow the order's state. A click
 * picks its action by reading the button's current label and calls one of the callback interfaces,
 * which the hosting screen supplies through the setters.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.R;
import com.seltanix.bean.OrderInfo;
import com.seltanix.bean.OrderProduct;
import com.seltanix.bean.ProductOrder;

import java.util.List;

/**
 * 我的订单状态适配器
 */
public class MyOrderStateAdapter extends BaseExpandableListAdapter {

	/**
	 * Read on every adapter call, so the first OrderInfo of each order is assumed to exist; get(0)
	 * on an empty OrderInfo list throws.
	 */
	private List<ProductOrder> list;
	private Context context;
	/**
	 * Created once from the context and reused to inflate every header and child row.
	 */
	private LayoutInflater inflater;
	/**
	 * Supplied by the caller and used only to load the product image of each child row.
	 */
	private BitmapUtils bitmapUtils;

	public MyOrderStateAdapter(List<ProductOrder> list, Context context,
			BitmapUtils bitmapUtils) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Each callback is invoked from the click handlers in getChildView without a null check, so
	 * any listener whose button can become visible must be set before the user can click it.
	 */
	public CancellListenter cListenter;
	public EnsureGoodsListenter eListenter;
	public PayListenter payListenter;
	public DeleteListenter dListenter;
	public EvaluteListenter listenter;
	public applySellListenter applySellListenter;
	public CheckFlowInfoListenter checkFlowInfoListenter;
	public CancelloneyuanOrder cancelloneyuanOrder; //一元购取消订单
	public Payfinalpament payfinalpament;
	
	public CancellPay cancellPay;
	
	public void setcListenter(CancellListenter cListenter) {
		this.cListenter = cListenter;
	}

	// 取消订单
	public interface CancellListenter {
		/**
		 * Called with the order number from getOrderNo, not the numeric order id, when the cancel
		 * button reads 取消订单 and the order is not in booking status 2.
		 */
		void cancellOrder(String orderid);
	}

	// 收货
	public interface EnsureGoodsListenter {
		/**
		 * Called with the order number when the pay button reads 确认收货, which ordinary order status
		 * 3 sets.
		 */
		void EnsureOrder(String orderNo);
	}

	// 取消支付
	public interface CancellPay {
		/**
		 * Called with the numeric order id when the cancel button reads 放弃支付, which booking status
		 * 4 sets.
		 */
		void cancellPay(int orderId);
	}
	// 收货付尾款
	public interface Payfinalpament {
		/**
		 * Receives the order number and getSumPayable, the same amount shown as 应付尾款 in booking
		 * status 4.
		 */
		void payfinalpament(String orderNo, double sumPayable);
	}

	// 去评论
	public interface EvaluteListenter {
		/**
		 * Called with the numeric order id when the pay button reads 去评价.
		 */
		void evaluteOrder(int orderId);
	}

	// 一元购取消订单
	public interface CancelloneyuanOrder {
		/**
		 * Used instead of CancellListenter when the cancel button reads 取消订单 and the book status
		 * is 2; it receives the numeric order id.
		 */
		void cacelloneyuanorder(int orderId);
	}

	// 去支付
	public interface PayListenter {
		/**
		 * For an ordinary order it receives getOrderNo and getSumPayable; for a booking order it
		 * receives getMorderNo and getDeposit.
		 */
		void payOrder(String orderNo, double sumPayable);
	}

	// 删除订单
	public interface DeleteListenter {
		/**
		 * Called with the numeric order id from the delete button, which only ordinary status 0
		 * makes visible.
		 */
		void deleteOrder(int orderId);
	}

	/**
	 * 申请售后,监听的接口
	 */
	public interface applySellListenter {
		/**
		 * Called when the cancel button reads 申请售后; it receives the group's whole product list and
		 * OrderInfo list rather than a single id.
		 */
		void applySellOrder(List<OrderProduct> list,List<OrderInfo> order);
	}

	/**
	 * 查看物流,监听的接口
	 */
	public interface CheckFlowInfoListenter {
		/**
		 * Receives the order id, courier name and waybill number of the first OrderInfo when the
		 * cancel button reads 查看物流.
		 */
		void checkFlow(int orderId, String ecodeName, String waybillNo);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An order with an empty product list has no children, so its footer, which lives on the
		// last child, never appears.
		return list.get(groupPosition).getOrderProduct().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getOrderProduct().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions; child ids restart at 0 in every group, so the first product of each
		// order has id 0.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ParentViewHolder holder;
		// A header view is inflated only when no recycled view is passed in; the holder is kept as
		// its tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ParentViewHolder();
			convertView = inflater.inflate(R.layout.order_state_parent, null);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.myorder_shop_name);
			holder.orderstate = (TextView) convertView
					.findViewById(R.id.order_states);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}
		holder.shopName.setText(list.get(groupPosition).getOrderInfo().get(0)
				.getSellerShopName());

		// Two state schemes: book status 0 marks an ordinary order labelled from getOrderStatus 0
		// to 4, while any other book status is itself the state, 1 to 6. Example: book status 0
		// with order status 3 gives 待收货, book status 5 gives 已放弃. Values outside these ranges set
		// no text.
		if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 0) { //非预约
			// 判断订单状态,
			if (list.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 0) {
				holder.orderstate.setText("已取消");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 1) {
				holder.orderstate.setText("待付款");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 2) {
				holder.orderstate.setText("待发货");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 3) {
				holder.orderstate.setText("待收货");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getOrderStatus() == 4) {
				holder.orderstate.setText("已完成");
			}
		} else { //预约
			if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 1) {
				holder.orderstate.setText("已取消");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 2) {
				holder.orderstate.setText("待付款");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 3) {
				holder.orderstate.setText("待发货");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 4) {
				holder.orderstate.setText("待收货");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 5) {
				holder.orderstate.setText("已放弃");
			} else if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 6) {
				holder.orderstate.setText("已完成");
			}
		}

		return convertView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Final so the click listeners below can read the current button labels through it.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_myorder_status, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image address is the base address followed by the relative path from getOrderImages.
		bitmapUtils
				.display(holder.imageView,
						"http://www.shop.example/"
								+ list.get(groupPosition).getOrderProduct()
										.get(childPosition).getOrderImages());
		holder.nameTv.setText(list.get(groupPosition).getOrderProduct()
				.get(childPosition).getProductName());
		// Quantity 3 shows as "X3"; the trailing empty string makes the expression a String.
		holder.numTv.setText("X"
				+ list.get(groupPosition).getOrderProduct().get(childPosition)
						.getQuantity() + "");
		// Two decimals, so a price of 12.5 shows as "￥12.50".
		holder.priceTv.setText("￥"
				+ String.format("%.2f", list.get(groupPosition)
						.getOrderProduct().get(childPosition).getPrice()));

		holder.sku1.setText(list.get(groupPosition).getOrderProduct()
				.get(childPosition).getSku1());
		holder.sku2.setText(list.get(groupPosition).getOrderProduct()
				.get(childPosition).getSku2());
		holder.sku3.setText(list.get(groupPosition).getOrderProduct()
				.get(childPosition).getSku3());

		// Only the last child draws the footer: an order with three products shows it on
		// childPosition 2.
		if (childPosition == list.get(groupPosition).getOrderProduct().size() - 1) {
			// Both footer layouts start visible; the state branches below hide what does not
			// apply.
			holder.rLayout.setVisibility(View.VISIBLE);
			holder.sLayout.setVisibility(View.VISIBLE);

			// Ordinary orders show getSumPayable as the total with two decimals.
			if (list.get(groupPosition).getOrderInfo().get(0).getBookStatus() == 0) { // 非预约状态
				holder.allpriceTv.setVisibility(View.VISIBLE);
				holder.allpriceTv
						.setText("合计:"
								+ "￥"
								+ String.format(
										"%.2f",
										list.get(groupPosition).getOrderInfo()
												.get(0).getSumPayable()));
				holder.freight.setText("含运费:" + "￥"
						+ String.format("%.2f", list.get(groupPosition)
								.getOrderInfo().get(0).getFreight()));

				// 判断订单状态
				switch (list.get(groupPosition).getOrderInfo().get(0)
						.getOrderStatus()) {
				// Footer visibility and button labels are set per state because the row view is
				// recycled. State 2 hides both layouts and leaves the old labels in place, which is
				// harmless only while the layouts stay hidden; state 0 shows the delete button alone.
				case 0: // 已取消
					holder.rLayout.setVisibility(View.VISIBLE);
					holder.caButton.setVisibility(View.GONE);
					holder.payButton.setVisibility(View.GONE);
					holder.deButton.setVisibility(View.VISIBLE);
					holder.sLayout.setVisibility(View.GONE);
					break;
				case 1: // 未支付
					// These labels are the keys the click handlers compare against: 取消订单 and 去支付.
					holder.caButton.setVisibility(View.VISIBLE);
					holder.payButton.setVisibility(View.VISIBLE);
					holder.caButton.setText("取消订单");
					holder.payButton.setText("去支付");
					holder.deButton.setVisibility(View.GONE);
					holder.rLayout.setVisibility(View.VISIBLE);
					holder.sLayout.setVisibility(View.VISIBLE);

					break;
				case 2: // 待发货
					holder.rLayout.setVisibility(View.GONE);
					holder.sLayout.setVisibility(View.GONE);
					break;
				case 3: // 待收货

					// 查看物流 routes the cancel button to checkFlow and 确认收货 routes the pay button to
					// EnsureOrder.
					holder.caButton.setText("查看物流");
					holder.payButton.setText("确认收货");
					holder.caButton.setVisibility(View.VISIBLE);
					holder.payButton.setVisibility(View.VISIBLE);
					holder.deButton.setVisibility(View.GONE);
					holder.rLayout.setVisibility(View.VISIBLE);
					holder.sLayout.setVisibility(View.VISIBLE);

					break;

				case 4: /// 已完成
					// Evaluate status 0 counts as already evaluated: the pay button gets 已评价 and
					// the whole button row is hidden; any other value offers 去评价.
					if (list.get(groupPosition).getOrderInfo().get(0)
							.getEvaluateStatus() == 0) {
						holder.payButton.setText("已评价");
						holder.payButton.setVisibility(View.GONE);
						holder.rLayout.setVisibility(View.GONE);
					} else {
						holder.payButton.setText("去评价");
						holder.payButton.setVisibility(View.VISIBLE);
						holder.rLayout.setVisibility(View.VISIBLE);
					}
					holder.caButton.setVisibility(View.GONE);
					holder.deButton.setVisibility(View.GONE);
					holder.sLayout.setVisibility(View.VISIBLE);

					break;

				default:
					break;
				}

			} else { // 预约状态
				// Cancelled booking orders append getRealSum without formatting, so 12.5 prints as
				// "12.5" rather than "12.50", and hide both footer layouts.
				if (list.get(groupPosition).getOrderInfo().get(0)
						.getBookStatus() == 1) { // 已取消
					holder.allpriceTv.setVisibility(View.VISIBLE);
					holder.allpriceTv.setText("合计:"
							+ "￥"
							+ list.get(groupPosition).getOrderInfo().get(0)
									.getRealSum());
					holder.freight.setText("含运费:" + "￥"
							+ String.format("%.2f", list.get(groupPosition)
									.getOrderInfo().get(0).getFreight()));
					holder.rLayout.setVisibility(View.GONE);
					holder.sLayout.setVisibility(View.GONE);
				} else if (list.get(groupPosition).getOrderInfo().get(0)
						.getBookStatus() == 2) { // 待付定金
					// INVISIBLE keeps the total's space in the layout while the freight line is
					// reused to show the deposit due.
					holder.allpriceTv.setVisibility(View.INVISIBLE);
					holder.freight.setText("应付定金:"
							+ "￥"
							+ String.format("%.2f", list.get(groupPosition)
									.getOrderInfo().get(0).getDeposit()));
					holder.caButton.setVisibility(View.VISIBLE);
					holder.payButton.setVisibility(View.VISIBLE);
					holder.caButton.setText("取消订单");
					holder.payButton.setText("去支付");
					holder.deButton.setVisibility(View.GONE);
					holder.rLayout.setVisibility(View.VISIBLE);
					holder.sLayout.setVisibility(View.VISIBLE);
				} else if (list.get(groupPosition).getOrderInfo().get(0)
						.getBookStatus() == 3) { // 待发货
					// Deposit paid, awaiting shipment: the deposit stays visible but the button
					// row is hidden.
					holder.allpriceTv.setVisibility(View.INVISIBLE);
					holder.freight.setText("已付定金:"
							+ "￥"
							+ String.format("%.2f", list.get(groupPosition)
									.getOrderInfo().get(0).getDeposit()));
					holder.rLayout.setVisibility(View.GONE);
					holder.sLayout.setVisibility(View.VISIBLE);
				} else if (list.get(groupPosition).getOrderInfo().get(0)
						.getBookStatus() == 4) { // 待付尾款
					// Here getSumPayable is shown as the balance still due, and the buttons offer
					// 放弃支付 and 收货付尾款.
					holder.allpriceTv.setVisibility(View.VISIBLE);
					holder.allpriceTv.setText("应付尾款:"
							+ "￥"
							+ String.format("%.2f", list.get(groupPosition)
									.getOrderInfo().get(0).getSumPayable()));
					holder.freight.setText("含运费:" + "￥"
							+ String.format("%.2f", list.get(groupPosition)
									.getOrderInfo().get(0).getFreight()));

					holder.caButton.setText("放弃支付");
					holder.payButton.setText("收货付尾款");
					holder.caButton.setVisibility(View.VISIBLE);
					holder.payButton.setVisibility(View.VISIBLE);
					holder.deButton.setVisibility(View.GONE);
					holder.rLayout.setVisibility(View.VISIBLE);
					holder.sLayout.setVisibility(View.VISIBLE);

				} else if (list.get(groupPosition).getOrderInfo().get(0)
						.getBookStatus() == 5) { // 放弃支付
					// Abandoned booking orders show the same unformatted getRealSum total as
					// cancelled ones, with no buttons.
					holder.allpriceTv.setVisibility(View.VISIBLE);
					holder.allpriceTv.setText("合计:"
							+ "￥"
							+ list.get(groupPosition).getOrderInfo().get(0)
									.getRealSum());
					holder.freight.setText("含运费:" + "￥"
							+ String.format("%.2f", list.get(groupPosition)
									.getOrderInfo().get(0).getFreight()));

					holder.rLayout.setVisibility(View.GONE);
					holder.sLayout.setVisibility(View.GONE);
				} else if (list.get(groupPosition).getOrderInfo().get(0)
						.getBookStatus() == 6) { // 已完成
					holder.allpriceTv.setVisibility(View.VISIBLE);
					holder.allpriceTv.setText("合计:"
							+ "￥"
							+ list.get(groupPosition).getOrderInfo().get(0)
									.getRealSum());
					holder.freight.setText("含运费:" + "￥"
							+ String.format("%.2f", list.get(groupPosition)
									.getOrderInfo().get(0).getFreight()));

					// Same evaluate rule as ordinary completed orders.
					if (list.get(groupPosition).getOrderInfo().get(0)
							.getEvaluateStatus() == 0) {
						holder.payButton.setText("已评价");
						holder.payButton.setVisibility(View.GONE);
						holder.rLayout.setVisibility(View.GONE);
					} else {
						holder.payButton.setText("去评价");
						holder.payButton.setVisibility(View.VISIBLE);
						holder.rLayout.setVisibility(View.VISIBLE);
					}
					holder.caButton.setVisibility(View.GONE);
					holder.deButton.setVisibility(View.GONE);
					holder.sLayout.setVisibility(View.VISIBLE);
				}

			}

		} else {
			// Rows that are not last hide the footer; a recycled view may still have it visible
			// from an earlier bind.
			holder.rLayout.setVisibility(View.GONE);
			holder.sLayout.setVisibility(View.GONE);
		}

		// 添加监听事件
		// 取消订单
		holder.caButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is chosen by the current label, not by the stored status, so the
				// labels set above are the contract; a label no branch matches does nothing.
				// Listeners are set on every bind so they capture the current groupPosition.
				if (holder.caButton.getText().equals("取消订单")) { // 取消订单

					// Book status 2 goes to cancelloneyuanOrder with the numeric id; an ordinary
					// unpaid order goes to cListenter with the order number.
					if(list.get(groupPosition).getOrderInfo().get(0)
							.getBookStatus()==2){
						//一元购取消订单
						cancelloneyuanOrder.cacelloneyuanorder(list
								.get(groupPosition).getOrderInfo().get(0)
								.getOrderId());
					}else{
						cListenter.cancellOrder(list.get(groupPosition)
								.getOrderInfo().get(0).getOrderNo());
					}
					
				} else if (holder.caButton.getText().equals("申请售后")) { // 申请售后

					applySellListenter.applySellOrder(
							list.get(groupPosition).getOrderProduct(), list.get(groupPosition).getOrderInfo());

				} else if (holder.caButton.getText().equals("查看物流")) {
					checkFlowInfoListenter.checkFlow(
							list.get(groupPosition).getOrderInfo().get(0)
									.getOrderId(), 
				    	list.get(groupPosition).getOrderInfo().get(0).getEcodeName(),
						list.get(groupPosition).getOrderInfo().get(0).getWaybillNo()					
								);

				} else if (holder.caButton.getText().equals("放弃支付")) { // 预约取消支付

					cancellPay.cancellPay(list
							.get(groupPosition).getOrderInfo().get(0)
							.getOrderId());
					 
				}

			}
		});

		// 删除订单
		holder.deButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the numeric order id, unlike cancellation, which passes the order number.
				dListenter.deleteOrder(list.get(groupPosition).getOrderInfo()
						.get(0).getOrderId());
			}
		});

		// 绑定监听事件
		holder.payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder.payButton.getText().equals("去支付")) {// 去支付

					// Example: a booking order in status 2 with a deposit of 50 calls payOrder
					// with getMorderNo and 50.0.
					if (list.get(groupPosition).getOrderInfo().get(0)
							.getBookStatus() == 0) {
						payListenter.payOrder(list.get(groupPosition)
								.getOrderInfo().get(0).getOrderNo(), list
								.get(groupPosition).getOrderInfo().get(0)
								.getSumPayable());
					} else {
						payListenter.payOrder(list.get(groupPosition)
								.getOrderInfo().get(0).getMorderNo(), list
								.get(groupPosition).getOrderInfo().get(0)
								.getDeposit());
					}
				} else if (holder.payButton.getText().equals("确认收货")) { // 确认收货
					eListenter.EnsureOrder(list.get(groupPosition)
							.getOrderInfo().get(0).getOrderNo());
				} else if (holder.payButton.getText().equals("去评价")) { // 去评价
					listenter.evaluteOrder(list.get(groupPosition)
							.getOrderInfo().get(0).getOrderId());
				} else if (holder.payButton.getText().equals("已评价")) { // 已评论
					// Shows a toast only; no callback is invoked.
					Toast.makeText(context, "该商品已评价过了", Toast.LENGTH_SHORT)
							.show();
				} else if (holder.payButton.getText().equals("收货付尾款")) { // 收货付尾款
					// Passes the order number and the balance shown as 应付尾款.
					payfinalpament.payfinalpament(list.get(groupPosition)
							.getOrderInfo().get(0).getOrderNo(),list.get(groupPosition)
							.getOrderInfo().get(0).getSumPayable());				
				}

			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver click events for product rows.
		return true;
	}

	/**
	 * Each setter stores the callback that getChildView's click handlers read when the matching
	 * label is clicked.
	 */
	public void seteListenter(EnsureGoodsListenter eListenter) {
		this.eListenter = eListenter;
	}

	public void setPayListenter(PayListenter payListenter) {
		this.payListenter = payListenter;
	}

	public void setdListenter(DeleteListenter dListenter) {
		this.dListenter = dListenter;
	}

	public void setListenter(EvaluteListenter listenter) {
		this.listenter = listenter;
	}

	public void setApplySellListenter(applySellListenter applySellListenter) {
		this.applySellListenter = applySellListenter;
	}

	public void setCheckFlowInfoListenter(
			CheckFlowInfoListenter checkFlowInfoListenter) {
		this.checkFlowInfoListenter = checkFlowInfoListenter;
	}

	public void setCancelloneyuanOrder(CancelloneyuanOrder cancelloneyuanOrder) {
		this.cancelloneyuanOrder = cancelloneyuanOrder;
	}

	public void setPayfinalpament(Payfinalpament payfinalpament) {
		this.payfinalpament = payfinalpament;
	}

	public void setCancellPay(CancellPay cancellPay) {
		this.cancellPay = cancellPay;
	}

	/**
	 * 组容器
	 * 
	 */
	public static class ParentViewHolder {

		/**
		 * Filled once in getGroupView when the header is inflated; private fields are still
		 * reachable from the enclosing adapter.
		 */
		private TextView shopName;
		private TextView orderstate;
	}

	/**
	 * 子容器
	 * 
	 */
	public  static class ViewHolder {
		/**
		 * Each annotated field is bound to its view id by ViewUtils.inject in the constructor.
		 */
		@ViewInject(R.id.myorder_goods_name)
		public TextView nameTv;

		@ViewInject(R.id.myorder_goods_img)
		public ImageView imageView;

		@ViewInject(R.id.goods_sku1)
		private TextView sku1;
		@ViewInject(R.id.goods_sku2)
		public TextView sku2;
		@ViewInject(R.id.goods_sku3)
		public TextView sku3;
		@ViewInject(R.id.myorder_goods_price)
		public TextView priceTv;

		@ViewInject(R.id.myorder_goods_num)
		public TextView numTv;

		@ViewInject(R.id.myorder_goods_allprice)
		public TextView allpriceTv;

		@ViewInject(R.id.myorder_goods_freight)
		public TextView freight;

		@ViewInject(R.id.order_state_layout)
		public RelativeLayout sLayout;

		@ViewInject(R.id.myorder_cacell)
		public Button caButton;

		@ViewInject(R.id.myorder_pay)
		public Button payButton;

		@ViewInject(R.id.myorder_delete)
		public Button deButton;

		@ViewInject(R.id.order_state)
		public RelativeLayout rLayout;

		public ViewHolder(View view) {
			// Must run before any field is used; until then every annotated field is null.
			ViewUtils.inject(this, view);
		}
	}

}

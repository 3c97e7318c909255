/*
 * Builds a two-level shopping cart view: each group row shows a shop name with a checkbox, and
 * each child row shows one cart item with image, name, price, SKU texts, quantity, subtotal, a
 * checkbox and add/reduce buttons. The adapter only renders rows and forwards events: checkbox
 * changes go to CheckShopNameState and CheckShopGoodsState, and quantity changes go to
 * UpdateServerListener with the new quantity, product id and three SKUs. Checked states are read
 * from the caller's shopCheckList and checkList at each bind, so the caller changes those lists
 * and refreshes the list view to change what is shown. The three listeners are called without null
 * checks, so they must be set before any checkbox can change or any button is pressed.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltanix.activity.R;
import com.seltanix.bean.ShopCart;

import java.util.List;

/**
 * Expandable list with one group per ShopCart (a shop) and one child per item in its getCart().
 * checkList (per item) and shopCheckList (per shop) are the caller's lists, held by reference and
 * indexed like list and getCart(), so they must stay the same shape as the data.
 */
public class MyShopperCartsExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ShopCart> list;
    private BitmapUtils bitmapUtils;
    private LayoutInflater inflater;
    /**
     * Checked state per item: checkList.get(g).get(c) is read when child c of group g is bound, so
     * each inner list needs at least as many entries as that shop's getCart().
     */
    private List<List<Boolean>> checkList;
    private UpdateServerListener uListener;//监听器接口
    private List<Boolean>shopCheckList;//商店前面的复选框的状态

    public MyShopperCartsExpandAdapter(List<ShopCart> list, BitmapUtils bitmapUtils,List<List<Boolean>>checkList,List<Boolean>shopCheckList,Context context) {
        this.list = list;
        this.bitmapUtils = bitmapUtils;
        this.context = context;
        this.checkList=checkList;
        this.shopCheckList=shopCheckList;
        // The inflater is created once here and reused for every group and child row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null only when the shop has no items; otherwise childPosition must be a valid
        // index into getCart().
        return !list.get(groupPosition).getCart().isEmpty() ? list.get(groupPosition).getCart().get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds() returning false, so an item's id
        // changes whenever items before it are added or removed.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // Views are looked up only when a row is first inflated; a recycled convertView brings its
        // holder through the tag, and every field below is rebound because it still shows the
        // previous item.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_children_expand, null);
            childViewHolder.imageView = (ImageView) convertView.findViewById(R.id.shopper_goods_img);
            childViewHolder.nameTv = (TextView) convertView.findViewById(R.id.shopper_goods_name);
            childViewHolder.priceTv = (TextView) convertView.findViewById(R.id.shopper_goods_price);
            childViewHolder.sku1 = (TextView) convertView.findViewById(R.id.goods_sku1);
            childViewHolder.sku2 = (TextView) convertView.findViewById(R.id.goods_sku2);
            childViewHolder.sku3 = (TextView) convertView.findViewById(R.id.goods_sku3);
            childViewHolder.numTv = (TextView) convertView.findViewById(R.id.shopper_num);
            childViewHolder.sumpriceTv = (TextView) convertView.findViewById(R.id.shopper_goods_sumprice);
            childViewHolder.checkBoxshopdetails = (CheckBox) convertView.findViewById(R.id.shopper_checked_state);
            childViewHolder.layout=(RelativeLayout)convertView.findViewById(R.id.shoppergoods_checked_state_layout);
            childViewHolder.add = (Button) convertView.findViewById(R.id.shopper_add);
            childViewHolder.reduce = (Button) convertView.findViewById(R.id.shopper_reduce);
            childViewHolder.view = convertView.findViewById(R.id.shopper_carts_divider);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The divider is hidden above the first item of each shop, so it only separates items
        // within the same shop.
        if (childPosition == 0) {
            childViewHolder.view.setVisibility(View.GONE);
        } else {
            childViewHolder.view.setVisibility(View.VISIBLE);
        }

        // Attached before setChecked below so that a recycled checkbox still holding the previous
        // item's state reports the change against this groupPosition and childPosition, not the
        // old ones; setChecked fires the listener only when the state actually changes, and then
        // the caller gets the stored value written back.
        childViewHolder.checkBoxshopdetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if (isChecked){
                   checkShopGoodsState.checkShopGoodsState(groupPosition,childPosition,true);
               }
                else
               {
                   checkShopGoodsState.checkShopGoodsState(groupPosition,childPosition,false);
               }
            }
        });
        childViewHolder.checkBoxshopdetails.setChecked(checkList.get(groupPosition).get(childPosition));

        // The image URL is the fixed host prefix followed by the item's getCartImages() path,
        // loaded into the ImageView by BitmapUtils.
        bitmapUtils.display(childViewHolder.imageView, "http://www.shop.example/" + list.get(groupPosition).getCart().get(childPosition).getCartImages());
        childViewHolder.nameTv.setText(list.get(groupPosition).getCart().get(childPosition).getProductName());
        // Two decimals after the yuan sign, e.g. a price of 12.5 shows as ￥12.50.
        childViewHolder.priceTv.setText("￥" + String.format("%.2f", list.get(groupPosition).getCart().get(childPosition).getPrice()));
        childViewHolder.numTv.setText(String.valueOf(list.get(groupPosition).getCart().get(childPosition).getQuantity()));
        // Quantity 1 gets the unreduce drawable to show that reducing is not available; the click
        // handler below applies the same rule.
        if (list.get(groupPosition).getCart().get(childPosition).getQuantity()==1){
            childViewHolder.reduce.setBackground(context.getResources().getDrawable(R.drawable.unreduce));
        }
        else {
            childViewHolder.reduce.setBackground(context.getResources().getDrawable(R.drawable.reduce));
        }
        childViewHolder.sku1.setText(list.get(groupPosition).getCart().get(childPosition).getSku1());
        childViewHolder.sku2.setText(list.get(groupPosition).getCart().get(childPosition).getSku2());
        childViewHolder.sku3.setText(list.get(groupPosition).getCart().get(childPosition).getSku3());
        // The subtotal comes from getSubtotal() and is not computed here from price and quantity.
        childViewHolder.sumpriceTv.setText("小计：" + "￥" + String.format("%.2f", list.get(groupPosition).getCart().get(childPosition).getSubtotal()));

        // Final copy so the click listener can restyle this row's reduce button and toggle its
        // checkbox.
        final ChildViewHolder holder = childViewHolder;
        // One listener serves add, reduce and the row layout and dispatches on the clicked view's
        // id; it captures this bind's positions and is replaced on every bind of a recycled view.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.shopper_reduce:
                        // The quantity is read from the data and the adapter never writes the new
                        // value back, so the shown number changes only after the caller updates
                        // the ShopCart data and refreshes. Example: quantity 2 sends getUpdate(1,
                        // ...) and greys the button; quantity 1 sends nothing and keeps it greyed.
                        int reducenumber = list.get(groupPosition).getCart().get(childPosition).getQuantity();
                        if (reducenumber > 1) {
                            reducenumber--;
                            uListener.getUpdate(reducenumber, list.get(groupPosition).getCart().get(childPosition).getProductId(),
                                    list.get(groupPosition).getCart().get(childPosition).getSku1(),
                                    list.get(groupPosition).getCart().get(childPosition).getSku2(),
                                    list.get(groupPosition).getCart().get(childPosition).getSku3());
                        }
                        if (reducenumber == 1) {
                            holder.reduce.setBackground(context.getResources().getDrawable(R.drawable.unreduce));
                        }
                        break;
                    case R.id.shopper_add:
                        // Example: quantity 3 sends getUpdate(4, ...) and restores the normal
                        // reduce drawable, since the count will then be above 1.
                        int addnumber = list.get(groupPosition).getCart().get(childPosition).getQuantity();
                        if (addnumber >= 0) {
                            addnumber++;
                            holder.reduce.setBackground(context.getResources().getDrawable(R.drawable.reduce));
                            uListener.getUpdate(addnumber, list.get(groupPosition).getCart().get(childPosition).getProductId(),
                                    list.get(groupPosition).getCart().get(childPosition).getSku1(),
                                    list.get(groupPosition).getCart().get(childPosition).getSku2(),
                                    list.get(groupPosition).getCart().get(childPosition).getSku3());
                        }
                        break;
                    case R.id.shoppergoods_checked_state_layout:
                        // Tapping the row area toggles the checkbox, which fires the
                        // checked-change listener and so reaches checkShopGoodsState.
                        if (holder.checkBoxshopdetails.isChecked()){
                            holder.checkBoxshopdetails.setChecked(false);
                        }else {
                            holder.checkBoxshopdetails.setChecked(true);
                        }
                        break;
                }
            }
        };
        childViewHolder.add.setOnClickListener(listener);
        childViewHolder.reduce.setOnClickListener(listener);
        childViewHolder.layout.setOnClickListener(listener);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Must stay in step with this group's inner list in checkList, which getChildView indexes
        // with the same positions.
        return list.get(groupPosition).getCart().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Null only when there are no shops at all; otherwise groupPosition must be in range.
        return !list.isEmpty() ? list.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        ParentViewHolder pHolder;
        // Same inflate-once, reuse-by-tag pattern as the child rows.
        if (convertView == null) {
            pHolder = new ParentViewHolder();
            convertView = inflater.inflate(R.layout.item_parent_expand_cart, null);
            pHolder.shopName = (TextView) convertView.findViewById(R.id.shopper_shop_name);
            pHolder.checkBox = (CheckBox) convertView.findViewById(R.id.shop_name_checked_state);
            pHolder.layout=(RelativeLayout)convertView.findViewById(R.id.shopper_checked_state_layout);
            convertView.setTag(pHolder);
        } else {
            pHolder = (ParentViewHolder) convertView.getTag();
        }
         final ParentViewHolder holder=pHolder;
        // Tapping the header area toggles the shop checkbox, and the change goes through the
        // checked-change listener below.
        pHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()){
                    holder.checkBox.setChecked(false);
                }
                else
                {
                    holder.checkBox.setChecked(true);
                }
            }
        });
        // Same ordering as for items: the listener is bound to this groupPosition before the
        // stored shopCheckList value is applied. checkShopNameState must be set first.
        pHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    checkShopNameState.checkShopName(groupPosition,true);
                }else {
                    checkShopNameState.checkShopName(groupPosition,false);
                }
            }
        });
        // Applying the stored value fires checkShopName for this group with that same value when a
        // recycled checkbox held a different state.
        pHolder.checkBox.setChecked(shopCheckList.get(groupPosition));
        pHolder.shopName.setText(list.get(groupPosition).getSellerShopName());
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Must be called before any add or reduce click, because the click handler calls uListener
     * without a null check.
     */
    public void setuListener(UpdateServerListener uListener) {
        this.uListener = uListener;
    }

    /**
     * Caches a child row's views on the row's tag, so findViewById runs only when the row is
     * inflated.
     */
    public static class ChildViewHolder {
        private ImageView imageView;
        private TextView sku1, sku2, sku3;
        private TextView nameTv, priceTv, numTv, sumpriceTv;
        private Button add, reduce;
        private CheckBox checkBoxshopdetails;
        private View view;
        private RelativeLayout layout;
    }

    /**
     * Caches the shop header row's views in the same way.
     */
    public static class ParentViewHolder {
        private TextView shopName;
        private CheckBox checkBox;
        private RelativeLayout layout;
    }

    /**
     * Receives the requested new quantity together with the product id and the SKU strings that
     * identify the item; the adapter changes no data itself after calling it.
     */
    public interface UpdateServerListener {
        void getUpdate(int number, int productID, String sku1, String sku2, String sku3);
    }

    private CheckShopNameState checkShopNameState;
    /**
     * Called with a shop's group position and its new checked state, from a checkbox change or a
     * tap on the header area.
     */
    public interface CheckShopNameState{
        void checkShopName(int groupPosition,boolean flag);
    }

    /**
     * Must be set before any shop checkbox changes state, including changes made while binding in
     * getGroupView.
     */
    public void setCheckShopNameState(CheckShopNameState checkShopNameState) {
        this.checkShopNameState = checkShopNameState;
    }

    private CheckShopGoodsState checkShopGoodsState;
    /**
     * Called with an item's group and child positions and its new checked state.
     */
    public interface CheckShopGoodsState{
        void checkShopGoodsState(int groupPosition,int childrenPosition,boolean flag);
    }

    /**
     * Must be set before any item checkbox changes state, including changes made while binding in
     * getChildView.
     */
    public void setCheckShopGoodsState(CheckShopGoodsState checkShopGoodsState) {
        this.checkShopGoodsState = checkShopGoodsState;
    }
}

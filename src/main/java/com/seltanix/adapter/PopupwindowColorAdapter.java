/*
 * Supplies the option chips of a popup picker from one of two lists: the two-argument constructor
 * shows GoodsColor names, and the three-argument one with flag true shows each ColorSizePrice's
 * getSku2(). Only the list for the chosen mode is stored, and flag decides which list every method
 * reads. One chip at a time is marked through setSelectedItem, and getView gives it a distinct
 * text colour and background.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltanix.activity.R;
import com.seltanix.bean.ColorSizePrice;
import com.seltanix.bean.GoodsColor;

import java.util.List;

public class PopupwindowColorAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsColor> list;
    private LayoutInflater inflater;
    /**
     * Set only by the three-argument constructor and null in the other mode, so flag must match
     * the constructor used.
     */
    private List<ColorSizePrice> listColor;
    private boolean flag=false;
    /**
     * Selection by position; a position never put reads as false.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * Last selected position, -1 before the first selection.
     */
    int old = -1;

    public PopupwindowColorAdapter(List<GoodsColor> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public PopupwindowColorAdapter(List<ColorSizePrice> listColor, Context context, boolean flag) {
        this.listColor = listColor;
        this.context = context;
        this.flag=flag;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the previous selection before marking the new one, so at most one entry is true:
     * selecting 2 then 5 leaves {2:false, 5:true} with old set to 5. Nothing here refreshes the
     * list, so visible rows change only after the caller does.
     */
    public void setSelectedItem(int selected) {
        if (old != -1) {
            this.selected.put(old, false);
        }
        this.selected.put(selected, true);
        old = selected;
    }

    @Override
    public int getCount() {
        // Only the list for the current mode is touched, and it must be non-null.
        int i=0;
        if (!flag) {
            i=!list.isEmpty() ? list.size() : 0;
        }
        else
        {
            i=!listColor.isEmpty()?listColor.size():0;
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        Object o=null;
        if (!flag){
            o=!list.isEmpty() ? list.get(position) : null;
        }else {
            o=!listColor.isEmpty()?listColor.get(position):null;
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_popupwindow_colorsize, null);
            holder.tv = (TextView) convertView.findViewById(R.id.color_size_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind sets both colour and background, because a recycled view may still show
        // another position's selection.
        if (selected.get(position)) {
            holder.tv.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv.setBackgroundResource(R.drawable.unchecked2);
        }
        else
        {
            holder.tv.setBackgroundResource(R.drawable.checked2);
            holder.tv.setTextColor(context.getResources().getColor(R.color.carts));
        }
        // The text comes from the same list that getCount and getItem read for this mode.
        if (!flag){
            holder.tv.setText(list.get(position).getColorName());
        }else {
            holder.tv.setText(listColor.get(position).getSku2());
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv;
    }
}

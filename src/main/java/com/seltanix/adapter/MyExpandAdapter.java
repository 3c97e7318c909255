/*
 * Groups are the given list of names, and each group's children are found by using its name as a
 * key into the map. Group rows use the system expandable row; child rows use a plain system row
 * whose colour is recomputed on every bind, so a recycled row never keeps an old highlight. Only
 * one child across all groups can be highlighted at a time, because the selection is a single
 * group-child pair.
 */
package com.seltanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seltanix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Category list: product types as groups, their sub-categories (children, looked up by the group's
 * name) below them. The selected sub-category is drawn in the highlight colour.
 */
public class MyExpandAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> groups;
	private HashMap<String, List<String>> children;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Both start at -1, which matches no position, so nothing is highlighted before
	 * setSelectedItem is called.
	 */
	private int selectedGroup = -1, selectedChild = -1;

	public MyExpandAdapter(ArrayList<String> groups, HashMap<String, List<String>> children, Context context) {
		this.groups = groups;
		this.children = children;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** Marks one sub-category as selected; the caller refreshes the list. */
	public void setSelectedItem(int group, int child) {
		selectedGroup = group;
		selectedChild = child;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose name has no entry in the map counts as having no children instead of
		// failing.
		List<String> list = children.get(groups.get(groupPosition));
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this does not check for a missing entry; getChildView calls it
		// only for the children that count allowed.
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, so they change when the lists change; hasStableIds reports false
		// to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText((String) getChild(groupPosition, childPosition));
		boolean selected = groupPosition == selectedGroup && childPosition == selectedChild;
		// E.g. after setSelectedItem(1, 2) only the third child of the second group is drawn in
		// R.color.search; every other child is drawn in R.color.blackcolor.
		tv.setTextColor(context.getResources().getColor(selected ? R.color.search : R.color.blackcolor));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

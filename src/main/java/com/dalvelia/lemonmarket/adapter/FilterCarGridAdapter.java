/*
 * Drives a grid of car types built from resource arrays: names, type values, normal icons and
 * selected icons share one index per cell, and the cell count is the length of the normal icon
 * array. Per-cell selection flags start false, and clearData resets them all. getView hands the
 * position to a FilterGridHolder that was given this adapter, so the holder can reach these fields
 * and the listener set through setOnItemClick.
 */
package com.dalvelia.lemonmarket.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvelia.lemonmarket.R;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterCarGridAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One selection flag per cell, filled with false in the constructor so its size equals len.
	 */
	List<Boolean> mImage_bs = new ArrayList<Boolean>();
	int[] iconArray, iconArray_s;
	private int len;
	private List<Integer> mSelectItems = new ArrayList<Integer>();
	String[] titleArray = null;
	ItemClickListener itemClickListener;
	/**
	 * Text colors for the unselected and selected states, resolved once here instead of for every
	 * row.
	 */
	int colorNurmal, colorSelect;
	boolean multiChoose;
	String[] car_types;
	int lastPosition = 0;

	public void clearData() {
		for (int i = 0; i < mImage_bs.size(); i++) {
			mImage_bs.set(i, false);
		}
		notifyDataSetChanged();
	}

	public FilterCarGridAdapter(Context context, Boolean multiChoose) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		colorNurmal = mContext.getResources().getColor(R.color.text_gray);
		colorSelect = mContext.getResources().getColor(R.color.text_black);
		this.multiChoose = multiChoose;
		titleArray = context.getResources().getStringArray(R.array.car_type_name);
		car_types = context.getResources().getStringArray(R.array.car_type_value);
		TypedArray iconTypedArray = context.getResources().obtainTypedArray(
				R.array.car_type_icon);

		TypedArray iconTypedArray_s = context.getResources()
				.obtainTypedArray(R.array.car_type_icon_select);

		// Only the normal icon array sets the count, so the selected icons, names and type values
		// must have at least as many entries, or lookups by position go out of bounds.
		len = iconTypedArray.length();
		iconArray = new int[len];
		iconArray_s = new int[len];

		for (int i = 0; i < len; i++) {
			// getResourceId returns 0 for an entry that is not a resource reference.
			iconArray[i] = iconTypedArray.getResourceId(i, 0);
			iconArray_s[i] = iconTypedArray_s.getResourceId(i, 0);
			mImage_bs.add(false);
		}
		// 记得最后要recycle~!
		iconTypedArray.recycle();
		// Both arrays are recycled after their ids are copied, and they must not be read after
		// this.
		iconTypedArray_s.recycle();
	}

	@Override
	public int getCount() {
		return len;
	}

	@Override
	public Object getItem(int position) {
		return titleArray[position];
	}

	public String getItemCarType(int position) {
		return car_types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FilterGridHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_car_type, null);
			holder = new FilterGridHolder(this);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (FilterGridHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

	public void setOnItemClick(ItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

}

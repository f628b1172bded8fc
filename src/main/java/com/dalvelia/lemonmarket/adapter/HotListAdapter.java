/*
 * Shows a flat list of labels in item_hot rows. The list may mix plain strings, KeyValueEntity
 * objects and SearchKey objects, and getView picks the text by each element's runtime type. updata
 * swaps in the caller's list and redraws.
 */
package com.dalvelia.lemonmarket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.SearchKey;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List mList = new ArrayList();
	private boolean showBg = true;

	public HotListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HotListHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_hot, null);
			holder = new HotListHolder(this);
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (HotListHolder) view.getTag();
		}
		// Elements of any other type, or null elements, leave the label empty instead of throwing.
		String nameString = "";
		if (mList.get(position) instanceof String) {
			nameString = (String) mList.get(position);
		} else if (mList.get(position) instanceof KeyValueEntity) {
			// Reads the public name field directly.
			nameString = ((KeyValueEntity) mList.get(position)).name;
		} else if (mList.get(position) instanceof SearchKey) {
			nameString = ((SearchKey) mList.get(position)).getKeyword();
		}

		holder.labelText.setText(nameString);
		return view;
	}

	public void setShowBg(boolean showBg) {
		this.showBg = showBg;
	}

	/**
	 * A null list makes getCount return 0; otherwise the caller's list itself backs the rows.
	 */
	public void updata(List list) {
		mList = list;
		notifyDataSetChanged();
	}

}

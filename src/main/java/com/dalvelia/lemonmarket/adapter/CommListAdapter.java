/*
 * Generic list adapter whose rows, inflated from item_comm, are filled by a CommListHolder that
 * receives each raw list element and this adapter. The list is untyped, so what an element is
 * depends on the caller. mType, set by the two-argument constructor, and checkedPos are public
 * fields that any code holding this adapter can reach.
 */
package com.dalvelia.lemonmarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvelia.lemonmarket.R;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 通用列表适配器
 */
public class CommListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * A raw list lets any element type be shown; update swaps in the caller's list, and a null
	 * list yields a count of zero.
	 */
	List mList = new ArrayList();
	private Context mContext;
	public int mType;
	public int checkedPos;

	public CommListAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	public CommListAdapter(Context context, int type) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		mType = type;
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CommListHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_comm, null);
			holder = new CommListHolder(this);
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (CommListHolder) view.getTag();
		}
		holder.bind(mList.get(position));
		return view;
	}

	public void update(List list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Values a caller can pass as mType; the one-argument constructor leaves mType at 0, which
	 * matches none of them.
	 */
	public static final int TYPE_IDNAME = 6;
	public static final int TYPE_SUB_POP = 5;
	public static final int TYPE_HOT_KEY = 7;
	public static final int TYPE_SEARCH_KEY = 8;

}

/*
 * List adapter for sell orders that always uses the sell order layout and binds name and price
 * through OrderSellListHolder. It keeps its own list and reuses rows through the view tag. It
 * holds no fragment, so its rows carry no click handling.
 */
package com.dalvelia.lemonmarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderSellListAdapter extends BaseAdapter {

	/**
	 * Package-private so OrderSellListHolder can read it for string resources.
	 */
	Context mContext;
	private LayoutInflater mInflater;
	private List<MCarEntity> mList;

	public OrderSellListAdapter(Context pContext) {

		mList = new ArrayList<MCarEntity>();
		mContext = pContext;

		mInflater = LayoutInflater.from(mContext);
	}

	public void addList(List<MCarEntity> pList) {

		if (pList != null) {
			mList.addAll(pList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify the list view; the next add, refresh or replace redraws it.
	 */
	public void clearData() {

		mList.clear();
	}

	@Override
	public int getCount() {

		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int pPosition) {

		return mList.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {

		return pPosition;
	}

	@Override
	public View getView(final int pPosition, View pConvertView, ViewGroup pParent) {

		OrderSellListHolder holder;
		if (pConvertView == null) {

			// Inflated without a parent. xUtils fills the holder from this view, and the holder is
			// stored in the tag for reuse.
			pConvertView = mInflater.inflate(R.layout.item_order_list_sell, null);

			holder = new OrderSellListHolder(this);
			ViewUtils.inject(holder, pConvertView);

			pConvertView.setTag(holder);
		}
		else {

			holder = (OrderSellListHolder) pConvertView.getTag();
		}

		MCarEntity entity = mList.get(pPosition);
		// Every call rebinds the row, so a reused view shows the current entity.
		holder.bind(entity);

		return pConvertView;
	}

	/**
	 * Only positions below the current size are replaced; larger ones are ignored.
	 */
	public void refreshItem(int pPosition, MCarEntity pEntity) {

		if (mList.size() > pPosition) {
			mList.set(pPosition, pEntity);
			notifyDataSetChanged();
		}
	}

	public void removeOneItem(int pPosition) {

		if (mList.size() > pPosition) {
			mList.remove(pPosition);
			notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the caller's list object rather than copying it. A null list leaves getCount at 0.
	 */
	public void updata(List<MCarEntity> mList) {

		this.mList = mList;
		notifyDataSetChanged();
	}
}

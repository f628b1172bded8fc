/*
 * List adapter for the user's orders in one of three kinds chosen by the type code: buying,
 * selling or loan. The type fixes the row layout in the constructor and decides which
 * OrderListHolder bind method getView calls. Rows are reused through the view tag. The click
 * listeners the holder creates reach back into this adapter for mContext and for the
 * OrdersFragment that runs the cancel and modify requests.
 */
package com.dalvelia.lemonmarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.dalvelia.lemonmarket.fragment.mine.OrdersFragment;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	Context mContext;
	private LayoutInflater mInflater;
	// 购车 == 0 卖车 == 1 贷款 == 2
	private int mType;
	private int layoutResId;
	private List<MCarEntity> mList;

	/**
	 * Set only by the fragment constructor. It stays null when the adapter is built from a
	 * Context, and the row buttons then do nothing.
	 */
	OrdersFragment fragment;

	public OrderListAdapter(Context pContext, int pType) {

		mList = new ArrayList<MCarEntity>();
		mContext = pContext;
		mType = pType;
		mInflater = LayoutInflater.from(mContext);
		switch (mType) {
		case 0:
			{
				layoutResId = R.layout.item_order_list;
			}
			break;

		case 1:
			{
				layoutResId = R.layout.item_order_list_sell;
			}
			break;

		case 2:
			{
				layoutResId = R.layout.item_order_list_loan;
			}
			break;

		// Unknown type codes use the loan layout, but getView binds nothing for them.
		default:
			{
				layoutResId = R.layout.item_order_list_loan;
			}
			break;
		}
	}

	public OrderListAdapter(OrdersFragment pFragment, int pType) {

		this(pFragment.getActivity(), pType);
		fragment = pFragment;
	}

	/**
	 * Appends to the current list. A null list is ignored and triggers no refresh.
	 */
	public void addList(List<MCarEntity> pList) {

		if (pList != null) {
			mList.addAll(pList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so the list view redraws only when the caller next adds,
	 * refreshes or replaces data.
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

		OrderListHolder holder;
		if (pConvertView == null) {

			// Inflated without a parent. xUtils fills the holder's fields from this view, and the
			// holder is kept in its tag for reuse.
			pConvertView = mInflater.inflate(layoutResId, null);

			holder = new OrderListHolder(this);
			ViewUtils.inject(holder, pConvertView);

			pConvertView.setTag(holder);
		}
		else {

			holder = (OrderListHolder) pConvertView.getTag();
		}

		// A reused row is rebound for every position, so each bind method sets every field it
		// shows.
		MCarEntity entity = mList.get(pPosition);

		switch (mType) {

		// 购车列表
		case 0:
			{
				holder.bindBuying(entity);
			}
			break;

		// 卖车列表
		case 1:
			{
				holder.bindSelling(entity);
			}
			break;

		case 2:
			{
				holder.bindLoan(entity);
			}
			break;

		default:

			break;
		}

		return pConvertView;
	}

	/**
	 * Only positions below the current size are replaced; larger ones are ignored without a
	 * refresh.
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
	 * Keeps the caller's list object instead of copying it. A null list is accepted, and getCount
	 * then returns 0.
	 */
	public void updata(List<MCarEntity> mList) {

		this.mList = mList;
		notifyDataSetChanged();
	}
}

/*
 * Cancels a sell order when its cancel button is clicked. It logs an analytics event and asks the
 * OrdersFragment to cancel the sale by the entity's id.
 */
package com.dalvelia.lemonmarket.adapter;

import android.view.View;

import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.umeng.analytics.MobclickAgent;

class SellCancelClickListener implements View.OnClickListener {

	final OrderListHolder holder;
	final MCarEntity entity;

	SellCancelClickListener(OrderListHolder pHolder, MCarEntity pEntity) {

		holder = pHolder;
		entity = pEntity;
	}

	@Override
	public void onClick(View pView) {

		// Works only when the OrderListAdapter was built with a fragment. Otherwise the click does
		// nothing.
		if (holder.listAdapter.fragment != null) {
			MobclickAgent.onEvent(holder.listAdapter.mContext, "mySellCarManagementList_cancel");
			holder.listAdapter.fragment.networkCancelSell(entity.getId());
		}
	}
}

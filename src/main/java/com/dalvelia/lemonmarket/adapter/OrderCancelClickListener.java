/*
 * Cancels a car purchase order when its cancel button is clicked. It logs an analytics event and
 * asks the owning OrdersFragment to cancel by the entity's id.
 */
package com.dalvelia.lemonmarket.adapter;

import android.view.View;

import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.umeng.analytics.MobclickAgent;

class OrderCancelClickListener implements View.OnClickListener {

	final OrderListHolder holder;
	final MCarEntity entity;

	OrderCancelClickListener(OrderListHolder pHolder, MCarEntity pEntity) {

		holder = pHolder;
		entity = pEntity;
	}

	@Override
	public void onClick(View pView) {

		// Adapters built from a plain Context have no fragment. The click then does nothing, not
		// even the analytics event.
		if (holder.listAdapter.fragment != null) {
			MobclickAgent.onEvent(holder.listAdapter.mContext, "myCarOrderList_cancel");
			holder.listAdapter.fragment.networkCancelBuy(entity.getId());
		}
	}
}

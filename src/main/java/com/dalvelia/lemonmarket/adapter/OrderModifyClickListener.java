/*
 * Starts a change to a purchase order when its modify button is clicked. It logs an analytics
 * event and passes the order id, car id, ratio and month count to the OrdersFragment's doModify.
 */
package com.dalvelia.lemonmarket.adapter;

import android.view.View;

import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.umeng.analytics.MobclickAgent;

class OrderModifyClickListener implements View.OnClickListener {

	final OrderListHolder holder;
	final MCarEntity entity;

	OrderModifyClickListener(OrderListHolder pHolder, MCarEntity pEntity) {

		holder = pHolder;
		entity = pEntity;
	}

	@Override
	public void onClick(View pView) {

		// Without a fragment the click is ignored and no event is logged.
		if (holder.listAdapter.fragment != null) {
			MobclickAgent.onEvent(holder.listAdapter.mContext, "myCarOrderList_change");
			holder.listAdapter.fragment.doModify(entity.getId(), 
					entity.getCar_id(), 
					entity.getRatio(), 
					entity.getTotalNumberOfMonths());
		}
	}
}

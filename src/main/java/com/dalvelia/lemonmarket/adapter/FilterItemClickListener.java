/*
 * Toggles the selection flag of one filter cell and, in single-choice mode, clears the previously
 * selected cell. It then redraws the grid and reports the clicked car type.
 */
package com.dalvelia.lemonmarket.adapter;

import android.view.View;

class FilterItemClickListener implements View.OnClickListener {

	final FilterGridHolder holder;
	final int position;

	FilterItemClickListener(FilterGridHolder pHolder, int pPosition) {
		
		holder = pHolder;
		position = pPosition; 
		
	}

	@Override
	public void onClick(View pView) {
		
		boolean isCurrSelect = holder.listAdapter.mImage_bs.get(position);
		
		holder.listAdapter.mImage_bs.set(position, !isCurrSelect);
		
		// Example: lastPosition 2, click on 5: flag 5 becomes true, flag 2 false, lastPosition 5.
		// Clicking the same cell again only toggles it off and leaves lastPosition unchanged.
		if (!holder.listAdapter.multiChoose && holder.listAdapter.lastPosition != position) {
			
			holder.listAdapter.mImage_bs.set(holder.listAdapter.lastPosition, false);
			holder.listAdapter.lastPosition = position;
		}
		
		holder.listAdapter.notifyDataSetChanged();
		
		// The callback gets car_types at the clicked position whether the cell was just selected
		// or deselected.
		if (holder.listAdapter.itemClickListener != null) {
			
			holder.listAdapter.itemClickListener.onItemClick(holder.listAdapter.car_types[position]);
		}
	}
}

/*
 * Callback through which the filter grid reports a clicked item; FilterItemClickListener passes
 * the car type at that position.
 */
package com.dalvelia.lemonmarket.adapter;

public interface ItemClickListener {

	void onItemClick(String pTitle);
}

/*
 * Holds the label view of one hot list row, injected by xUtils, with the owning HotListAdapter; it
 * has no binding logic.
 */
package com.dalvelia.lemonmarket.adapter;

import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HotListHolder {

	@ViewInject(R.id.text0)
	TextView labelText;
	final HotListAdapter listAdapter;

	public HotListHolder(HotListAdapter pListAdapter) {
		
		listAdapter = pListAdapter;
		
	}
	
}

/*
 * Holds the letter and city name views of one city list row, injected by xUtils, with the owning
 * CityListAdapter; it has no binding logic.
 */
package com.dalvelia.lemonmarket.adapter;

import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CityListHolder {

	@ViewInject(R.id.letter)
	TextView letterText;
	@ViewInject(R.id.text)
	TextView nameText;
	final CityListAdapter listAdapter;

	public CityListHolder(CityListAdapter pListAdapter) {

		listAdapter = pListAdapter;
	}

}

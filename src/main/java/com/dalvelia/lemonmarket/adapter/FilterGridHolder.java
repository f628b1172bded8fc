/*
 * Renders one filter grid cell. Its icon, title and text colour come from the owning
 * FilterCarGridAdapter's parallel arrays indexed by position, and from the selection flag in
 * mImage_bs.
 */
package com.dalvelia.lemonmarket.adapter;

import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FilterGridHolder {

	@ViewInject(R.id.text0)
	private TextView labelText;
	final FilterCarGridAdapter listAdapter;

	public FilterGridHolder(FilterCarGridAdapter pListAdapter) {
		
		listAdapter = pListAdapter;
		
	}

	public void bind(final int position) {
		
		// A selected position uses the iconArray_s icon, otherwise iconArray. The icon is drawn
		// above the text.
		int currIconResId = listAdapter.mImage_bs.get(position) ? listAdapter.iconArray_s[position] : listAdapter.iconArray[position];
		labelText.setCompoundDrawablesWithIntrinsicBounds(0, currIconResId, 0, 0);
		labelText.setText(listAdapter.titleArray[position]);
		labelText.setTextColor(listAdapter.mImage_bs.get(position) ? listAdapter.colorSelect : listAdapter.colorNurmal);
		// A new listener is attached on each bind, so the click carries the position now shown.
		labelText.setOnClickListener(new FilterItemClickListener(this, position));
		
	}
}

/*
 * Fills the name and estimated price views of one sell order row, using the adapter's Context to
 * load the buy_price format string.
 */
package com.dalvelia.lemonmarket.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.dalvelia.lemonmarket.widgets.SpanBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Locale;

public class OrderSellListHolder {

	// 名称
	@ViewInject(R.id.nameTv)
	private TextView nameText;

	// 估价
	@ViewInject(R.id.priceTv)
	private TextView priceText;
	
	final OrderSellListAdapter listAdapter;

	public OrderSellListHolder(OrderSellListAdapter pListAdapter) {
		
		listAdapter = pListAdapter;
	}

	public void bind(MCarEntity pEntity) {
		
		// name
		nameText.setText(pEntity.getName());
		
		String priceString = listAdapter.mContext.getResources().getString(R.string.buy_price);
		// The price, turned into a String, fills the buy_price format. SpanBuilder then gets "{}"
		// as delimiters, with black as the highlight colour and grey as the normal colour.
		CharSequence daystr = SpanBuilder.from(String.format(Locale.CHINA, priceString, pEntity.getEvaluating_price() + ""))
				.delimiters("{}").highlightColor(Color.BLACK).normalColor(0xFF686868).build();
		priceText.setText(daystr);
	}
}

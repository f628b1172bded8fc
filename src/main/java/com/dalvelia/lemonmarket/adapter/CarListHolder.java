/*
 * Fills one car list row from a CarEntity. xUtils ViewInject fills the annotated view fields from
 * the row layout, then bind writes the name, the registration line, both prices, the new badge and
 * the thumbnail. The owning CarListAdapter supplies the Context used for string resources and
 * Picasso.
 */
package com.dalvelia.lemonmarket.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.widgets.SpanBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class CarListHolder {

	@ViewInject(R.id.iv)
	private ImageView thumbImage;
	@ViewInject(R.id.labelNew)
	private ImageView newLabel;
	@ViewInject(R.id.text0)
	private TextView nameText;
	@ViewInject(R.id.text1)
	private TextView regInfoText;
	@ViewInject(R.id.monthTv)
	private TextView monthPriceText;
	@ViewInject(R.id.dayTv)
	private TextView dayPriceText;

	final CarListAdapter listAdapter;

	public CarListHolder(CarListAdapter pListAdapter) {

		listAdapter = pListAdapter;
	}

	public void bind(CarEntity pEntity) {

		String dayNeedPay = listAdapter.mContext.getResources().getString(R.string.day_need_pay);
		// Concatenating with "" turns the day price into a String before it fills the day_need_pay
		// format. SpanBuilder then gets "{}" as delimiters, a red highlight colour and a grey
		// normal colour.
		CharSequence daystr = SpanBuilder.from(String.format(Locale.CHINA, dayNeedPay, pEntity.getPrice_day() + ""))
		.delimiters("{}").highlightColor(0xFFE6454A).normalColor(0xFF666666).build();

		monthPriceText.setText(pEntity.getPrice_month());
		dayPriceText.setText(daystr);

		// Name and brand are joined with one space. A null part prints as "null" through string
		// concatenation.
		String str = "";
		str += pEntity.getName() + " ";
		str += pEntity.getBrand_name();
		nameText.setText(str);

		// The formatted registration date and the mileage share one line, separated by " | ".
		str = CommonUtil.formatTimestampString(pEntity.getReg_date(), "yyyy年MM月dd上牌");
		str += " | ";
		str += pEntity.getMileage();
		regInfoText.setText(str);

		// GONE rather than INVISIBLE, so a row without the badge takes no space. Visibility is set
		// in both cases on every bind.
		newLabel.setVisibility(pEntity.is_new() ? View.VISIBLE : View.GONE);

		// With no thumbnail URL the default picture is loaded directly. Otherwise the same picture
		// only serves as a placeholder while the URL loads.
		if (CommonUtil.isNotEmpty(pEntity.getThumb())) {
			Picasso.with(listAdapter.mContext)
				   .load(pEntity.getThumb())
				   .placeholder(R.drawable.pic_carlist_defaultchart)
				   .centerCrop()
				   .fit()
				   .into(thumbImage);
		}
		else {

			Picasso.with(listAdapter.mContext)
				   .load(R.drawable.pic_carlist_defaultchart)
				   .centerCrop()
				   .fit()
				   .into(thumbImage);
		}
	}

}

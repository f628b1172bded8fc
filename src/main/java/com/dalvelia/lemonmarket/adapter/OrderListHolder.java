/*
 * Binds one order row from an MCarEntity in one of three layouts: buying, selling or loan. Each
 * bind method fills its own subset of the injected fields, matching the layout the
 * OrderListAdapter inflated. Styled price and status texts come from SpanBuilder and
 * CommonUtil.formatStyledText. The buying and selling rows attach click listeners that carry the
 * entity back to the adapter's fragment.
 */
package com.dalvelia.lemonmarket.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.widgets.SpanBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class OrderListHolder {

	// 购车图片
	@ViewInject(R.id.iv)
	private ImageView thumbImage;
	// 名称
	@ViewInject(R.id.nameTv)
	private TextView nameText;
	// 上牌信息
	@ViewInject(R.id.text0)
	private TextView regInfoText;
	// 期数
	@ViewInject(R.id.text1)
	private TextView periodText;
	// 月供
	@ViewInject(R.id.monthTv)
	private TextView monthText;
	// 价格
	@ViewInject(R.id.priceTv)
	private TextView priceText;
	// 取消按钮
	@ViewInject(R.id.cancelBtn)
	private TextView cancelButton;
	// 修改按钮
	@ViewInject(R.id.modiftBtn)
	private TextView modifyButton;
	// 订单号
	@ViewInject(R.id.orderNo)
	private TextView orderNoText;
	
	// 申请时间
	@ViewInject(R.id.timeTv)
	private TextView timeText;
	// 状态
	@ViewInject(R.id.stateTv)
	private TextView stateText;
	
	// 贷款金额
	@ViewInject(R.id.tv1)
	private TextView loanSumText;
	// 状态
	@ViewInject(R.id.tv3)
	private TextView loanStateText;
	
	final OrderListAdapter listAdapter;

	public OrderListHolder(OrderListAdapter pListAdapter) {
		
		listAdapter = pListAdapter;
	}

	/**
	 * Fills a purchase order row: order number, name, registration date and mileage, monthly
	 * payment, price, instalment count and thumbnail. It then wires the cancel and modify buttons.
	 */
	public void bindBuying(MCarEntity pEntity) {
		
		orderNoText.setText("订单号："+pEntity.getOrder_number());
		// name
		nameText.setText(pEntity.getName());
		// 上牌 is appended after the formatted date, then " | " and the mileage.
		String str = CommonUtil.formatTimestampString(pEntity.getReg_date(), "yyyy年MM月dd") + "上牌";
		str += " | " + pEntity.getMileage();
		regInfoText.setText(str);
		
		// Concatenating with "" makes setText receive text. A bare int would select the
		// resource-ID overload.
		monthText.setText(pEntity.getPrice_month()+"");
		
//		购买价
		String priceString = listAdapter.mContext.getResources().getString(R.string.buy_price);
		// CommonUtil.formatTenThousand converts the price before it fills the buy_price format;
		// the selling row passes its price unconverted.
		CharSequence daystr = SpanBuilder.from(String.format(
				Locale.CHINA, 
				priceString, 
				CommonUtil.formatTenThousand(pEntity.getEvaluating_price()))).delimiters("{}").highlightColor(Color.BLACK).normalColor(0xFF686868).build();
		priceText.setText(daystr);
		// Example: 36 months shows as x36期.
		periodText.setText("x" + pEntity.getTotalNumberOfMonths() + "期");
		if (CommonUtil.isNotEmpty(pEntity.getThumb())) {
			Picasso.with(listAdapter.mContext)
				   .load(pEntity.getThumb())
				   .placeholder(R.drawable.pic_carbuying_defaultchart)
				   .centerCrop()
				   .fit()
				   .into(thumbImage);
		}
		else {

			Picasso.with(listAdapter.mContext)
				   .load(R.drawable.pic_carbuying_defaultchart)
				   .centerCrop()
				   .fit()
				   .into(thumbImage);
		}
		
		// The listeners are recreated on every bind, so a reused row cancels or modifies the
		// entity it now shows.
		cancelButton.setOnClickListener(new OrderCancelClickListener(this, pEntity));
		modifyButton.setOnClickListener(new OrderModifyClickListener(this, pEntity));
	}

	/**
	 * Fills a sell order row: name, estimated price, thumbnail, submit time and a fixed submitted
	 * status. It wires the cancel button to a sell cancellation.
	 */
	public void bindSelling(MCarEntity pEntity) {
		
		nameText.setText(pEntity.getName());
		
//		估价 
		String priceString = listAdapter.mContext.getResources().getString(R.string.buy_price);
		CharSequence daystr = SpanBuilder.from(String.format(
				Locale.CHINA, 
				priceString, 
				pEntity.getEvaluating_price() + "")).delimiters("{}").highlightColor(Color.BLACK).normalColor(0xFF686868).build();
		priceText.setText(daystr);
		
	if (CommonUtil.isNotEmpty(pEntity.getThumb())) {
			
			Picasso.with(listAdapter.mContext)
			   .load(pEntity.getThumb())
			   .placeholder(R.drawable.pic_carbuying_defaultchart)
			   .centerCrop()
			   .fit()
			   .into(thumbImage);
		}
		else {

			Picasso.with(listAdapter.mContext)
				   .load(R.drawable.pic_carbuying_defaultchart)
				   .centerCrop()
				   .fit()
				   .into(thumbImage);
		}
		
		// This sell_price text replaces the buy_price text set above on the same view.
		CharSequence str = CommonUtil.formatStyledText(
				listAdapter.mContext, 
				R.string.sell_price, 
				pEntity.getEvaluating_price(), 
				0xFFE74C3C, 
				0xFF686868);
		priceText.setText(str);
		
		// getReg_time is formatted down to seconds and gets a trailing space before it fills the
		// sell_time string.
		String reg_time = CommonUtil.formatTimestampString(pEntity.getReg_time(), "yyyy-MM-dd HH:mm:ss");
		str = CommonUtil.formatStyledText(
				listAdapter.mContext, 
				R.string.sell_time, 
				reg_time + " ", 
				0xFFE74C3C, 
				0xFF686868);
		timeText.setText(str);
		
//		申请提交
		str = CommonUtil.formatStyledText(
				listAdapter.mContext, 
				R.string.sell_state, 
				"申请已提交", 
				0xFF80C269, 
				0xFF686868);
		// The status is always the literal 申请已提交 in green, not a value from the entity.
		stateText.setText(str);
		
		// A sell order is cancelled through SellCancelClickListener, which calls networkCancelSell
		// rather than networkCancelBuy.
		cancelButton.setOnClickListener(new SellCancelClickListener(this, pEntity));
	}
	
	/**
	 * Fills a loan order row: creation time, loan amount, name and a fixed submitted status. It
	 * sets no image and wires no button.
	 */
	public void bindLoan(MCarEntity pEntity) {
		
		// getCtime is turned into a String so it can go through the same timestamp formatter as
		// the other rows.
		String createTime = CommonUtil.formatTimestampString(pEntity.getCtime() + "", "yyyy-MM-dd HH:mm:ss");
		
//		贷款时间
		CharSequence str = CommonUtil.formatStyledText(
				listAdapter.mContext, 
				R.string.sell_time, 
				createTime, 
				0xFF313131, 
				0xFF686868);
		timeText.setText(str);
		
		str = CommonUtil.formatStyledText(
				listAdapter.mContext, 
				R.string.loan_sum, 
				pEntity.getMoney() + "", 
				0xFF313131, 
				0xFF686868);
		
		loanSumText.setText(str);
		
		// Adding "" prints a null name as the text "null" instead of passing null to setText.
		nameText.setText(pEntity.getName() + "");
		
//		订单已经提交
		str = CommonUtil.formatStyledText(
				listAdapter.mContext, 
				R.string.loan_state, 
				"订单已经提交", 
				0xFF80C269, 
				0xFF686868);
		
		loanStateText.setText(str);
	}
}

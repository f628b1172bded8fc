/*
 * Shows a car valuation passed in the fragment arguments and lets a logged-in user send a sell
 * request for that car. onCreate reads the serialized AssessResultEntity from the "entity"
 * argument. BaseFragment then injects the annotated views and calls initView for the title bar,
 * then initData, which hands the stored entity to handleData. handleData fills the price texts,
 * adds one row per listed car to container, and calls setData to build a pie chart of the yearly
 * forecast; the chart's selection listener rewrites its centre text. The sell button posts the ids
 * from the same arguments through doNetWorkSellCar.
 */
package com.dalvelia.lemonmarket.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.entity.car.AssessResultEntity;
import com.dalvelia.lemonmarket.entity.car.AssessResultEntity.Assess;
import com.dalvelia.lemonmarket.entity.car.AssessResultEntity.YearPrice;
import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.widgets.CustomImageView;
import com.dalvelia.lemonmarket.widgets.SpanBuilder;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AssessResultFragment extends BaseFragment {
	@ViewInject(R.id.sellCarBtn)
	private TextView sellCarBtn;

	@ViewInject(R.id.yuguTv)
	private TextView yuguTv;
	@ViewInject(R.id.csTv)
	private TextView csTv;
	@ViewInject(R.id.nameTv)
	private TextView nameTv;
	@ViewInject(R.id.text0)
	private TextView text0;
	@ViewInject(R.id.customPrice)
    private CustomImageView customPrice;

	@ViewInject(R.id.container)
	private LinearLayout container;
	@ViewInject(R.id.chart1)
	PieChart mChart;
	private AssessResultEntity entity;

	/**
	 * Posts the stored mobile number and the brand_id, series_id and car_id arguments to
	 * "user/sellCar", then shows the server's message as a toast. Each value is built with "" +
	 * ..., so a missing argument is sent as the text "null" rather than left out. With no
	 * arguments at all, nothing is sent.
	 */
	final void doNetWorkSellCar() {
		Bundle bundle = getArguments();
		if(bundle != null){
			// TreeMap keeps the parameters ordered by key (brand_id, car_id, mobile, series_id),
			// whatever order they are put in.
			Map<String, String> params = new TreeMap<String, String>();
			params.put("mobile", "" + UserPrefs.getValue("mobile"));
			params.put("brand_id", "" + bundle.getString("brand_id"));
			params.put("series_id", "" + bundle.getString("series_id"));
			params.put("car_id", "" + bundle.getString("car_id"));
			ApiClient.send("user/sellCar", params, new ApiCallback<DataEntity>(mActivity) {

				@Override
				public void doSuccess(DataEntity dataEntity) {
					if(dataEntity != null){
						// On success the toast text comes from the response header's message.
						ToastUtils.show(mActivity, dataEntity.getHeader().getMessage());
					}
				}

				@Override
				public void doFailure(Header header) {
					if(header != null){
						// The log line is the code followed directly by the message; a null header
						// gives neither a log line nor a toast.
						Logger.warn(header.getCode() + header.getMessage());
						ToastUtils.show(mActivity, header.getMessage());
					}
				}

			});
		}
		
	}
	
	/**
	 * Fills the whole page from one valuation; a null entity or a missing assess stops after a
	 * "data error" toast and leaves the views empty.
	 */
	private void handleData(final AssessResultEntity entity){
		if((entity == null) || (entity.getAssess() == null)){
			ToastUtils.show(mActivity, "data error");
			return;
		}
		final Assess assess = entity.getAssess();
		if (assess != null) {
			String yuguHint = mActivity.getResources().getString(R.string.yg_price);
			// The formatted price hint goes through SpanBuilder with "{}" as delimiters, a red
			// highlight colour and a dark grey normal colour, and the styled result is shown in
			// yuguTv.
			CharSequence obj = SpanBuilder.from(String.format(Locale.CHINA, yuguHint, assess.getPrivate_price() + ""))
					.delimiters("{}").highlightColor(0xffe74c3c).normalColor(0xff313131)
					.build();
			yuguTv.setText(obj);
			String csHint = mActivity.getResources().getString(R.string.cs_price);
			CharSequence cs = String.format(Locale.CHINA, csHint, assess.getNew_car_price()+"");
			csTv.setText(cs);
			nameTv.setText(assess.getName());
			// The registration time uses the pattern "yyyy年MM月dd", and the mileage goes through
			// CommonUtil.formatMileageText.
			CharSequence text = "上牌时间："+CommonUtil.formatTimestampString(assess.getReg_time(), "yyyy年MM月dd") + " | " + CommonUtil.formatMileageText(assess.getMileage());
			text0.setText(text);
			
			// Seven strings in fixed order, each priced in 万 with a ¥ sign: the minimum, dealer
			// purchase and maximum sell prices; the estimated private trade price and its maximum;
			// then the dealer resale price and its maximum. Labelled entries join label and price
			// with "@".
			String[] infos = new String[]{
	                "¥"+assess.getMin_sell_price() + "万",
	                "车商收购价@¥"+assess.getSell_price() + "万",
	                "¥"+assess.getMax_sell_price()+ "万",

	                "好车预估交易价@¥"+assess.getPrivate_price()+ "万",
	                "¥"+assess.getMax_private_price()+ "万",

	                "车商卖车价@¥"+assess.getBuy_price()+ "万",
	                "¥"+assess.getMax_buy_price()+ "万",

	        };
    	   customPrice.setTxt(infos);
			
			
			sellCarBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sell request is sent only when the login check passes, but the analytics
					// event below is recorded on every tap, logged in or not.
					if(HCHCApplication.getInstance().checkLoginWithToast()){
						doNetWorkSellCar();
					}
					MobclickAgent.onEvent(mActivity, "onlineEvaluationResult_sellCar");
				}
			});
			// Each car in the list gets its own inflated row appended to container; nothing
			// removes earlier rows, so running handleData again would add a second set.
			ArrayList<CarEntity> mList = entity.getList();
			if((mList != null) && (mList.size() > 0)){
				for (int i = 0; i < mList.size(); i++) {
					// car is final, so each row's button captures its own car and opens
					// DetailFragment with that car's id.
					final CarEntity car = mList.get(i);
					View item = mInflater.inflate(R.layout.item_second_comm, null);
					((TextView)item.findViewById(R.id.nameTv)).setText(car.getName());
					ImageView iv = (ImageView)item.findViewById(R.id.iv);
					Picasso.with(mActivity).load(car.getThumb()).placeholder(R.drawable.pic_carbuying_defaultchart).centerCrop().fit().into(iv);
					// Unlike the header line, the row shows the car's mileage as given, without
					// formatMileageText.
					CharSequence str = CommonUtil.formatTimestampString(car.getReg_date(), "yyyy年MM月dd上牌") + " | " + car.getMileage();
					((TextView)item.findViewById(R.id.text0)).setText(str);
					((TextView)item.findViewById(R.id.monthTv)).setText(car.getPrice_month());
					item.findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle params = new Bundle();
							params.putString("className", DetailFragment.class.getName());
							params.putString("id", car.getId());
							SubPageActivity.startPage(mActivity, params);
						}
					});
					container.addView(item);
				}
			}
			
			// configure pie chart
			mChart.setDrawSliceText(false);
			mChart.setUsePercentValues(false);

			mChart.setCenterTextWordWrapEnabled(true);

			// enable hole and configure
			mChart.setDescription("");
			mChart.setDragDecelerationFrictionCoef(0.95f);
			mChart.setDrawHoleEnabled(true);
			mChart.setHoleColorTransparent(true);

			mChart.setTransparentCircleColor(Color.WHITE);
			mChart.setTransparentCircleAlpha(110);

			// Both radii are percentages of the chart radius, so the 65% translucent ring shows as
			// a band just outside the 58% hole; an alpha of 110 out of 255 keeps it partly
			// see-through.
			mChart.setHoleRadius(58f);
			mChart.setTransparentCircleRadius(65f);
			mChart.setDrawCenterText(true);
			mChart.setRotationAngle(0);
			// enable rotation of the chart by touch
			mChart.setRotationEnabled(true);

			// add a selection listener
			mChart.setPressed(false);
			mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

				@Override
				public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
					Logger.warn("" + e.getXIndex());
					// e.getXIndex() is used as a position in getYearly_forcast. This only holds while
					// setData builds entry i from list item i, in the same order.
					String yearnp = assess.getYearly_forcast().get(e.getXIndex()).year + "年\n¥";
					// The centre text becomes the year, "年", a line break, then "¥", the entry's
					// parsed float and "万"; invalidate forces the redraw.
					mChart.setCenterText(yearnp + e.getVal() + "万");
					mChart.invalidate();
				}

				@Override
				public void onNothingSelected() {

				}
			});
			// Before any selection, the centre shows the first forecast year with its price as
			// received rather than the parsed float. A price text of "12.50" therefore reads
			// "12.50" here, but "12.5" once its slice is selected.
			if((assess.getYearly_forcast() != null) && (assess.getYearly_forcast().size() > 0)){
				String centerString = assess.getYearly_forcast().get(0).year+"年\n¥" + assess.getYearly_forcast().get(0).year_price+"万";
				mChart.setCenterText(centerString);
				mChart.setCenterTextColor(mActivity.getResources().getColor(R.color.text_green));
			}
			setData(assess.getYearly_forcast());
			// The slices grow in over 1500 ms with an ease-in-out curve.
			mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

			Legend l = mChart.getLegend();
			l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
			l.setForm(Legend.LegendForm.CIRCLE);
			l.setXEntrySpace(50f);
			l.setYEntrySpace(10f);
			l.setFormSize(10f);
			l.setYOffset(5f);
			l.setXOffset(100f);
			l.setTextSize(10f);
		}
	}

	/**
	 * Turns the forecast into one pie entry per year, with entry i at x-index i and labelled by
	 * its year, then replaces the chart data; a null list leaves the chart untouched.
	 */
	private void setData(List<YearPrice> data) {
		if(data != null){
			int count = data.size();
			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<Entry> yVals1 = new ArrayList<Entry>();
			// IMPORTANT: In a PieChart, no values (Entry) should have the same
			// xIndex (even if from different DataSets), since no values can be
			// drawn above each other.
			for (int i = 0; i < count; i++) {
				YearPrice year = data.get(i);
				float year_price = 0;
				// The price is parsed from its string form, so "8.6" gives 8.6f. Any text that is
				// not a number, including a null price that becomes "null", is logged and counted
				// as 0.
				try {
					year_price = Float.valueOf(year.year_price+"");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				yVals1.add(new Entry(year_price, i));
				xVals.add(year.year+"");
			}

			PieDataSet dataSet = new PieDataSet(yVals1, "");
			dataSet.setSliceSpace(3f);
			dataSet.setSelectionShift(5f);
			dataSet.setDrawValues(false);
			
			
			// Four slice colours are supplied; with more than four years the library reuses them
			// in turn.
			int[] COLORS = new int[]{Color.rgb(192, 255, 140), Color.rgb(255, 247, 140),Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)};
			ArrayList<Integer> colors = new ArrayList<Integer>();
			for (int c : COLORS)
				colors.add(c);
			dataSet.setColors(colors);

			PieData pieData = new PieData(xVals, dataSet);
			pieData.setValueFormatter(new PercentFormatter());
			pieData.setValueTextSize(11f);
			pieData.setValueTextColor(Color.WHITE);
			mChart.setData(pieData);

			// undo all highlights
			mChart.highlightValues(null);

			mChart.invalidate();
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// Runs from BaseFragment.onActivityCreated after the views were injected, so handleData
		// can write to them; entity is the one read in onCreate.
		handleData(entity);
	}

	@Override
	protected void initView() {
		super.initView();
		// Relies on the host being a SubPageActivity: setTitleText does nothing elsewhere, and
		// getCustomActionBar returns null there.
		setTitleText("在线评估结果");
		getCustomActionBar().setBackgroundResource(R.color.actionbar_bg);
		getCustomActionBar().setTitleTextColor(mActivity.getResources().getColor(R.color.white));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because BaseFragment assigns mActivity there and the
		// lines below use it.
		super.onCreate(savedInstanceState);
		// Result code 1 is set on every creation, before the arguments are checked.
		mActivity.setResult(1);
		Bundle b = getArguments();
		if(b != null){
			entity = (AssessResultEntity) b.getSerializable("entity");
		}else{
			// Without arguments there is nothing to show, so the host activity is closed.
			mActivity.finish();
		}
		
	}

	@Override
	protected int setLayout() {
		// BaseFragment.onCreateView inflates this layout and fills the @ViewInject fields from it.
		return R.layout.fragment_assess_reslut;
	}

}

/*
 * Shows one car's detail page and lets a logged-in user request to buy it on a finance plan.
 * onCreate reads the car id, initView sets up the image slider, and initData fetches the details
 * that fill the slider, prices, assessor text and check rows. The buy button opens a popup and
 * asks the server for a default plan. Each plan reply is stored in currPayments and drawn by
 * dealPayment; option taps request a new plan through the shared listener, and confirm submits
 * whatever plan the server last returned.
 */
package com.dalvelia.lemonmarket.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dalvelia.lemonmarket.HCHCApplication;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.entity.car.CarDetailEntity;
import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.PaymentsEntity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.widgets.SpanBuilder;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DetailFragment extends BaseFragment implements View.OnClickListener, OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
	@ViewInject(R.id.slider)
	private SliderLayout mSlider;

	@ViewInject(R.id.indicatorTv)
	private TextView indicatorTv;

	@ViewInject(R.id.text0)
	TextView text0;

	@ViewInject(R.id.text1)
	TextView text1;
	@ViewInject(R.id.jc_date)
	private TextView jc_date;

	@ViewInject(R.id.container)
	LinearLayout container;

	@ViewInject(R.id.nameTv)
	TextView nameTv;

	@ViewInject(R.id.pingyuTv)
	TextView pingyuTv;

	@ViewInject(R.id.headIv)
	ImageView headIv;

	@ViewInject(R.id.monthTv)
	TextView monthTv;

	@ViewInject(R.id.dayTv)
	TextView dayTv;

	/**
	 * Car id from the fragment arguments, sent with every request; it stays null if no "id"
	 * argument was given.
	 */
	private String mId;

	/**
	 * Banner URLs from the last detail reply; onPageSelected uses their count as the page total.
	 */
	List<String> url_banners;

	private PopupWindow popupWindow;

	/**
	 * Last plan the server returned; it stays null until the first getPayments reply, and while
	 * null the purchase request is refused.
	 */
	PaymentsEntity.PaymentPlan currPayments;

	/**
	 * lastPercent and lastPeriod point at whichever popup option carries the check mark; the other
	 * four are bound by getPopWindow to the current popup's views.
	 */
	TextView lastPercent, lastPeriod, percent_20, percent_30, period_24, period_36;

	private TextView tv0, tv10;

	/**
	 * Marks the plan's ratio and term in the popup and shows its deposit and service fee. Any
	 * ratio other than "0.2" checks the 30 option, and any term other than "24" checks the 36
	 * option, so a reply with ratio "0.3" and 36 months checks percent_30 and period_36. It
	 * returns early if the popup has never been built, because the option views are only bound in
	 * getPopWindow.
	 */
	final void dealPayment(PaymentsEntity.PaymentPlan payments) {
		if (percent_20 == null || percent_30 == null || period_24 == null || period_36 == null)
			return;
		if (payments.getRatio().equals("0.2")) {
			lastPercent = percent_20;
			percent_20.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
			percent_30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			lastPercent = percent_30;
			percent_20.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			percent_30.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
		}

		if (payments.getTotalNumberOfMonths().equals("24")) {
			lastPeriod = period_24;
			period_24.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
			period_36.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			lastPeriod = period_36;
			period_24.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			period_36.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cardetails_check, 0);
		}

		CharSequence depositText = CommonUtil.formatStyledText(mActivity, R.string.cash_deposit, "" + payments.getBail_money(), 0xFFE6454A, 0xFF666666);
		tv0.setText(depositText);
		CharSequence serviceText = CommonUtil.formatStyledText(mActivity, R.string.service_charge, "" + payments.getService_money(), 0xFFE6454A, 0xFF666666);
		tv10.setText(serviceText);
	}

	/**
	 * The reference is cleared only when the popup was showing, so a popup closed some other way
	 * keeps its reference until getPopWindow replaces it.
	 */
	final void dismissPopWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Fetches the car details by id and fills the page; a failure shows the server's header
	 * message.
	 */
	private void doNetWork() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", mId);
		ApiClient.send("car/getDetail", params, new ApiCallback<CarDetailEntity>(mActivity) {

			@Override
			public void doSuccess(CarDetailEntity entity) {
				if (entity != null) {
					CarDetailEntity.Detail detail = entity.getDetail();
					if (detail != null) {
						url_banners = detail.getPic_list();
						upDataBanner(url_banners);
						String dayNeedPay = mActivity.getResources().getString(R.string.day_need_pay);
						CharSequence dayNeedPayText = SpanBuilder.from(String.format(Locale.CHINA, dayNeedPay, "" + detail.getPrice_day())).delimiters("{}").highlightColor(0xFFE6454A)
								.normalColor(0xFF666666).build();

						monthTv.setText("" + detail.getPrice_month());
						dayTv.setText(dayNeedPayText);
						String name = detail.getName();
						text0.setText("" + name);

						String regDate = CommonUtil.formatTimestampString(detail.getReg_date(), "yyyy年MM月dd上牌");
						String text = regDate + " | " + detail.getMileage();
						text1.setText(text);

						nameTv.setText("高级评估师：" + detail.getAssessment_division());
						pingyuTv.setText("评估师评语：" + detail.getSupplement_comment());
						Picasso.with(mActivity).load(R.drawable.pic_cardetails_appraiser).into(headIv);

						// Each assessment item becomes a row whose icon depends on fail_count
						// against totle_count: 0 of 10 gives the no-damage icon, 10 of 10 the
						// general-damage icon, and 3 of 10 the minor-damage icon.
						List<CarDetailEntity.AssessmentItem> result = detail.getAssessment_result();
						if (result != null && result.size() > 0) {
							// Existing rows are cleared only when a non-empty list arrives; an
							// empty or missing list leaves the container untouched and also skips
							// the three fixed rows below.
							container.removeAllViews();
							for (int i = 0; i < result.size(); i++) {
								View itemView = mInflater.inflate(R.layout.item_check_entry, null);
								TextView text0 = (TextView) itemView.findViewById(R.id.text0);
								text0.setText("" + result.get(i).entry);
								TextView text1 = (TextView) itemView.findViewById(R.id.text1);
								text1.setText("" + result.get(i).totle_count);
								int drawable = (result.get(i).fail_count == 0 ? R.drawable.pic_cardetails_testitems_nodamage : (result.get(i).fail_count == result
										.get(i).totle_count ? R.drawable.pic_cardetails_testitems_generaldamage : R.drawable.pic_cardetails_testitems_minordamage));
								text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
								container.addView(itemView);
							}
							// Three fixed rows follow the assessment items, showing the getRepair,
							// getDanger and getIllegal values.
							View itemView = mInflater.inflate(R.layout.item_check_entry, null);
							TextView text0 = (TextView) itemView.findViewById(R.id.text0);
							text0.setText("维修保养记录");
							TextView text1 = (TextView) itemView.findViewById(R.id.text1);
							text1.setText("" + detail.getRepair());
							container.addView(itemView);

							itemView = mInflater.inflate(R.layout.item_check_entry, null);
							text0 = (TextView) itemView.findViewById(R.id.text0);
							text0.setText("出险记录");
							text1 = (TextView) itemView.findViewById(R.id.text1);
							text1.setText("" + detail.getDanger());
							container.addView(itemView);

							itemView = mInflater.inflate(R.layout.item_check_entry, null);
							text0 = (TextView) itemView.findViewById(R.id.text0);
							text0.setText("违章记录");
							text1 = (TextView) itemView.findViewById(R.id.text1);
							text1.setText("" + detail.getIllegal());
							container.addView(itemView);
						}
					}
				}
			}

			@Override
			public void doFailure(Header header) {
				ToastUtils.show(mActivity, header.getMessage());
			}
		});
	}

	/**
	 * Submits the purchase for the plan the server last returned, together with the stored mobile
	 * number. If there is no plan yet, it shows a toast and sends nothing; this happens when
	 * confirm is tapped before the getPayments reply arrives.
	 */
	final void doNetWorkBuyCar() {
		if (currPayments == null) {
			ToastUtils.show(mActivity, "请选择金融解决方案");
			return;
		}
		Map<String, String> map = new TreeMap<String, String>();
		map.put("car_id", mId);
		map.put("ratio", currPayments.getRatio());
		map.put("totalNumberOfMonths", currPayments.getTotalNumberOfMonths());
		map.put("mobile", UserPrefs.getValue("mobile"));
		ApiClient.send("user/buyCar", map, new ApiCallback<DataEntity>(mActivity) {
			@Override
			public void doSuccess(DataEntity entity) {
				if (entity != null) {
					String message = entity.getHeader().getMessage();
					// Falls back to a fixed success text when the server message is empty.
					message = CommonUtil.isEmpty(message) ? "提交成功" : message;
					ToastUtils.show(mActivity, message);
				}
			};

			public void doFailure(Header header) {
				ToastUtils.show(mActivity, header.getMessage());
			}

			public void doSuccess(JSONObject json) {
				super.doSuccess(json);
			};
		});
	}

	/**
	 * Asks the server for the plan that matches a ratio and term. Only a successful reply changes
	 * currPayments and the check marks, so after a failed request the previous selection stays on
	 * screen and is what gets submitted.
	 */
	final void doNetWorkGetBuyCarInfo(String percent, String period) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", mId);
		map.put("ratio", percent);
		map.put("totalNumberOfMonths", period);
		ApiClient.send("tool/getPayments", map, new ApiCallback<PaymentsEntity>(mActivity) {
			@Override
			public void doSuccess(PaymentsEntity entity) {
				if (entity != null && entity.getList() != null) {
					currPayments = entity.getList();
					dealPayment(currPayments);
				}
			};

			public void doFailure(Header header) {
				ToastUtils.show(mActivity, header.getMessage());
			}
		});

	}

	@SuppressLint("InflateParams")
	private PopupWindow getPopWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		View contentView = mInflater.inflate(R.layout.layout_project, null, false);

		percent_20 = (TextView) contentView.findViewById(R.id.percent_20);
		percent_30 = (TextView) contentView.findViewById(R.id.percent_30);
		period_24 = (TextView) contentView.findViewById(R.id.period_24);
		period_36 = (TextView) contentView.findViewById(R.id.period_36);
		tv0 = (TextView) contentView.findViewById(R.id.tv0);
		tv10 = (TextView) contentView.findViewById(R.id.tv10);

		percent_20.setOnClickListener(listener);
		percent_30.setOnClickListener(listener);
		period_24.setOnClickListener(listener);
		period_36.setOnClickListener(listener);

		contentView.findViewById(R.id.delBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindow();

			}
		});

		contentView.findViewById(R.id.confirm_financial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first hides the popup while the purchase request runs; doNetWorkBuyCar
				// reads only currPayments, not the popup views.
				dismissPopWindow();
				doNetWorkBuyCar();
			}
		});

		// Creates a focusable popup that spans the full width and is as tall as its content.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFadeIn);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// A touch that reaches the content view itself, without being consumed by a child, closes
		// the popup; returning false leaves the event unconsumed.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				dismissPopWindow();
				return false;
			}
		});
		return popupWindow;
	}

	/**
	 * Shared handler for the four option views. It ignores taps until a plan reply has set
	 * lastPercent and lastPeriod, and ignores a tap on the option already checked. Otherwise it
	 * requests the plan that pairs the tapped option's tag with the tag of the current choice in
	 * the other group.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (lastPercent == null || lastPeriod == null)
				return;
			if (view == percent_20 || view == percent_30) {
				if (view != lastPercent) {
					doNetWorkGetBuyCarInfo(view.getTag().toString(), lastPeriod.getTag().toString());
				}
			} else if (view == period_24 || view == period_36) {
				if (view != lastPeriod) {
					doNetWorkGetBuyCarInfo(lastPercent.getTag().toString(), view.getTag().toString());
				}
			}
		};
	};

	/**
	 * The slider's own indicator is hidden because onPageSelected writes the position into
	 * indicatorTv instead.
	 */
	private void initBannerView() {
		mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
		mSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		mSlider.setDuration(400000);
		mSlider.addOnPageChangeListener(this);
	}

	/**
	 * Adds one slide per non-empty URL, with a default image shown while loading and on error,
	 * then restarts auto-cycling with a 4000 ms delay and period. Slides are appended, never
	 * replaced.
	 */
	final void upDataBanner(List<String> imgUrls) {
		if (imgUrls != null) {
			for (int i = 0; i < imgUrls.size(); i++) {
				if (CommonUtil.isNotEmpty(imgUrls.get(i))) {
					TextSliderView sliderView = new TextSliderView(mActivity);
					sliderView.description("").image(imgUrls.get(i)).setScaleType(BaseSliderView.ScaleType.CenterCrop).empty(R.drawable.pic_carbuying_defaultchart).error(R.drawable.pic_carbuying_defaultchart)
							.setOnSliderClickListener(this);
					mSlider.addSlider(sliderView);
				}
			}

			mSlider.stopAutoCycle();
			mSlider.startAutoCycle(4000, 4000, true);
		}

	}

	@OnClick({ R.id.backBtn })
	public void backBtnOnClick(View v) {
		mActivity.finish();
	}

	@OnClick({ R.id.button })
	public void buttonOnClick(View v) {
		SubPageActivity.startPage(mActivity, LoginFragment.class.getName());
	}

	/**
	 * Only a logged-in user gets the popup. It opens before the default plan (ratio "0.2", 24
	 * months) is requested, so dealPayment finds the option views bound when the reply arrives.
	 */
	@OnClick({ R.id.buyBtn })
	public void buyBtn(TextView v) {
		if (HCHCApplication.getInstance().isLoggedIn()) {
			getPopWindow().showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			doNetWorkGetBuyCarInfo("0.2", "24");
			MobclickAgent.onEvent(mActivity, "carDetails_buyCarEvent");
		} else {
			ToastUtils.show(mActivity, R.string.un_login);
		}
	}

	@OnClick({ R.id.consultBtn })
	public void consultBtn(View v) {
		callCustomerService();
		MobclickAgent.onEvent(mActivity, "carDetails_consult");
	}

	@OnClick({ R.id.exchangeBtn })
	public void exchangeBtn(View v) {
		ToastUtils.show(mActivity, "如何操作？");
	}

	@Override
	protected void initData() {
		super.initData();
		doNetWork();
	}

	@Override
	protected void initView() {
		super.initView();
		initBannerView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
			mId = bundle.getString("id");
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Shows a one-based position, so page 0 with three URLs reads "1/3".
	 */
	@Override
	public void onPageSelected(int position) {
		if (url_banners != null && url_banners.size() > 0) {
			indicatorTv.setText((position + 1) + "/" + url_banners.size());
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_detail;
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
	}


}

/*
 * Collects the inputs for a car valuation: city, brand/series/model, registration year and month,
 * and mileage. It gathers them through a city page, a model popup, a date picker and a text field.
 * Pressing next validates the inputs, sends them as an "assess" request and opens
 * AssessResultFragment with the response. The picker callbacks fill shared fields that doNetwork
 * and goResultPage later read. clearData wipes them when the view is destroyed or when a result
 * code equal to clearData (1) arrives.
 */
package com.dalvelia.lemonmarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SubPageActivity;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.AssessResultEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.net.ApiClient;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.widgets.ActionBar;
import com.dalvelia.lemonmarket.widgets.ToastUtils;
import com.dalvelia.lemonmarket.widgets.qdatepicker.MyDatePicker;
import com.dalvelia.lemonmarket.widgets.qdatepicker.OnDateSelectListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

public class AssessFragment extends BaseFragment {
	@ViewInject(R.id.actionBar)
	private ActionBar actionBar;
	/**
	 * city_id and province_id come back from the city page. mile is read from kmEdt only at
	 * validation time.
	 */
	private String city_id, province_id, mile;
	/**
	 * Set by clearData so that the next onResume blanks kmEdt a second time.
	 */
	private boolean resetEdt = false;
	PopWindowHelper popWindowHelper;

	@OnClick(R.id.nextBtn)
	public void buttonOnClick(View view) {
		verifyParams();
	}

	/**
	 * The null checks let this run when the views are not bound. Resetting the ids means a later
	 * validation rejects the form until the user picks again.
	 */
	public void clearData() {
		city_id = "";
		brand_id = "";
		series_id = "";
		car_id = "";
		month = "";
		year = "";
		mile = "";
		if (selectCityBtn != null) {
			selectCityBtn.setText("");
		}
		if (selectCarTypeBtn != null) {
			selectCarTypeBtn.setText("");
		}
		if (selectSPTimeBtn != null) {
			selectSPTimeBtn.setText("");
		}
		if (kmEdt != null) {
			kmEdt.setText("");
		}
		resetEdt = true;
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		super.initView();
		String[] array = getResources().getStringArray(R.array.tab_str);
		// The title is the third entry of the tab_str string array.
		actionBar.setTitle(array[2]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CitySelectFragment.RESULT_CODE carries the chosen city in "city_entity" and the province in
		// "province_id".
		if (resultCode == CitySelectFragment.RESULT_CODE && data != null) {
			KeyValueEntity entity = (KeyValueEntity) data
					.getSerializableExtra("city_entity");
			selectCityBtn.setText("" + entity.getName());
			selectCityBtn.setTag("" + entity.getId());
			city_id = entity.getId();
			province_id = data.getStringExtra("province_id");
		} else if (resultCode == clearData) {
			clearData();
		}
	}

	@Override
	public void onDestroyView() {
		// Clears the state before the views are released, so a recreated view starts blank.
		clearData();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-clears the mileage field after clearData has run.
		if(resetEdt){
		kmEdt.setText("");
		resetEdt=false;
		}
	}

	/**
	 * Filled by the model popup and date picker callbacks, then read by verifyParams, doNetwork
	 * and goResultPage.
	 */
	String brand_id, series_id, car_id, month, year;
	@ViewInject(R.id.selectCarTypeBtn)
	TextView selectCarTypeBtn;

	@OnClick(R.id.selectCarTypeBtn)
	public void selectCarTypeBtn(View view) {
		// The popup helper is created once and reused on later taps.
		if (popWindowHelper == null) {
			popWindowHelper = new PopWindowHelper(this);
		}
		popWindowHelper.showSelect(new PopWindowHelper.PopItemClick() {
			@Override
			public void onItemClick(KeyValueEntity entityBrand,
					KeyValueEntity entitySeries, KeyValueEntity entityModel) {
				// The button shows the pick as "Brand-Series-Model". All three ids are stored
				// together.
				selectCarTypeBtn.setText(entityBrand.getName() + "-"
						+ entitySeries.getName() + "-" + entityModel.getName());
				brand_id = entityBrand.getId();
				series_id = entitySeries.getId();
				car_id = entityModel.getId();
			}
		});
	}

	@ViewInject(R.id.selectCityBtn)
	private TextView selectCityBtn;

	@OnClick(R.id.selectCityBtn)
	public void selectCityBtn(View view) {
		Bundle bundle = new Bundle();
		// SubPageActivity hosts the fragment named by className. The pick returns through
		// onActivityResult with CitySelectFragment.RESULT_CODE.
		bundle.putString("className", CitySelectFragment.class.getName());
		bundle.putBoolean("only", true);
		SubPageActivity.startPage(AssessFragment.this, bundle);
	}

	MyDatePicker datePicker;
	@ViewInject(R.id.selectSPTimeBtn)
	TextView selectSPTimeBtn;

	@OnClick(R.id.selectSPTimeBtn)
	public void selectSPTimeBtn(View view) {
		// The picker is created once, but its listener is replaced on every tap.
		if (datePicker == null) {
			datePicker = new MyDatePicker(mActivity);
		}
		datePicker.setOnDateSelectListener(new OnDateSelectListener() {
			@Override
			public void onDateSelect(String date, int year, int month) {
				selectSPTimeBtn.setText("" + date);
				// Stored as decimal strings; for example, year 2015 and month 3 become "2015" and
				// "3".
				AssessFragment.this.year = year + "";
				AssessFragment.this.month = month + "";
			}
		});
		datePicker.show();
	}

	/**
	 * Result code that triggers clearData in onActivityResult.
	 */
	int clearData = 1;

	@Override
	protected int setLayout() {
		return R.layout.fragment_assess;
	}

	@ViewInject(R.id.kmEdt)
	private EditText kmEdt;

	/**
	 * Checks run in order city, brand, month, mileage, and the first missing one shows its hint
	 * and stops. Brand alone stands for the model pick because the popup sets brand, series and
	 * model together. Returns true only when the request was sent.
	 */
	private boolean verifyParams() {
		boolean valid = false;
		mile = kmEdt.getText().toString().trim();
		if (CommonUtil.isEmpty(city_id)) {
			ToastUtils.show(mActivity, R.string.hint_select_city);
		} else if (CommonUtil.isEmpty(brand_id)) {
			ToastUtils.show(mActivity, R.string.hint_select_car_type);
		} else if (CommonUtil.isEmpty(month)) {
			ToastUtils.show(mActivity, R.string.hint_select_spsj);
		} else if (CommonUtil.isEmpty(mile)) {
			ToastUtils.show(mActivity, R.string.hint_input_xslc);
		} else {
			CommonUtil.hideKeyboard(mActivity);
			doNetwork();
			valid = true;
			MobclickAgent.onEvent(mActivity, "onlineEvaluation_start");
		}
		return valid;
	}

	/**
	 * 评估
	 */
	private void doNetwork() {
		// A TreeMap sends the parameters in sorted key order.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("brand_id", brand_id + "");
		params.put("series_id", series_id + "");
		params.put("car_id", car_id + "");
		params.put("year", year + "");
		params.put("month", month + "");
		params.put("province", province_id + "");
		params.put("city", city_id + "");
		params.put("mile", mile + "");
		ApiClient.send("assess", params,
				new ApiCallback<AssessResultEntity>(mActivity) {
					@Override
					public void doFailure(Header header) {
						if (header != null) {
							ToastUtils.show(AssessFragment.this.mActivity, header.getMessage());
						}
					}

					@Override
					public void doSuccess(AssessResultEntity entity) {
						if (entity != null) {
							goResultPage(entity);
						}
					}
				});
	}

	/**
	 * Passes the response along with the brand, series and model ids to the result page, hosted by
	 * SubPageActivity through className.
	 */
	final void goResultPage(AssessResultEntity entity) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		bundle.putString("brand_id", brand_id);
		bundle.putString("series_id", series_id);
		bundle.putString("car_id", car_id);
		bundle.putString("className", AssessResultFragment.class.getName());
		SubPageActivity.startPage(this, bundle);
	}
}

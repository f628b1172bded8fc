package com.dalvelia.lemonmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.AssessResultEntity;
import com.dalvelia.lemonmarket.fragment.CitySelectFragment;
import com.dalvelia.lemonmarket.fragment.DetailFragment;
import com.dalvelia.lemonmarket.widgets.CustomImageView;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AssessTest {
	private MainActivity main;
	private View form;

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.selectTab(2);
		assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("评估").getView() != null));
		form = main.getSupportFragmentManager().findFragmentByTag("评估").getView();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String text(Object root, int id) {
		return ((TextView) (root instanceof View ? (View) root : ((Activity) root).getWindow().getDecorView()).findViewById(id)).getText().toString();
	}

	/** Picks three years ago, June, in the plate-date dialog. */
	private void pickDate() {
		form.findViewById(R.id.selectSPTimeBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup pickers = (ViewGroup) findPicker(dialog.getWindow().getDecorView()).getParent();
		((NumberPicker) pickers.getChildAt(0)).setValue(Calendar.getInstance().get(Calendar.YEAR) - 3);
		((NumberPicker) pickers.getChildAt(1)).setValue(6);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
	}

	private static NumberPicker findPicker(View v) {
		if (v instanceof NumberPicker) {
			return (NumberPicker) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			NumberPicker p = findPicker(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void assessAndResult() throws Exception {
		Host.login();
		// city: CitySelectFragment in "only" mode, province then sub-city, handed back with its RESULT_CODE
		form.findViewById(R.id.selectCityBtn).performClick();
		ShadowActivity.IntentForResult cityReq = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(cityReq.intent.getBooleanExtra("only", false));
		Activity city = Robolectric.buildActivity(SubPageActivity.class, cityReq.intent).setup().get();
		final ListView provinces = (ListView) city.findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> provinces.getAdapter().getCount() > 0));
		provinces.performItemClick(null, 0, 0);
		assertTrue(Host.waitFor(() -> SellTest.popup() != null && SellTest.popup().isShowing()));
		final ListView cities = (ListView) SellTest.popup().getContentView().findViewById(R.id.list0);
		cities.performItemClick(null, 0, 0);
		assertTrue(city.isFinishing());
		shadowOf(main).receiveResult(cityReq.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("东莞", text(form, R.id.selectCityBtn));
		SellTest.pickCarType(form.findViewById(R.id.selectCarTypeBtn));
		pickDate();
		int year = Calendar.getInstance().get(Calendar.YEAR) - 3;
		assertEquals(year + "年06月", text(form, R.id.selectSPTimeBtn));
		((TextView) form.findViewById(R.id.kmEdt)).setText("5");
		form.findViewById(R.id.nextBtn).performClick();
		assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult resReq = shadowOf(main).getNextStartedActivityForResult();
		AssessResultEntity.Assess assess = ((AssessResultEntity) resReq.intent.getSerializableExtra("entity")).getAssess();
		Activity result = Robolectric.buildActivity(SubPageActivity.class, resReq.intent).setup().get();
		Host.waitFor(() -> true);
		// valuation texts and the price scale
		assertEquals("奥迪 A4L 时尚型", text(result, R.id.nameTv));
		assertEquals("预估交易价：" + assess.getPrivate_price() + "万", text(result, R.id.yuguTv));
		assertEquals("新车售价：31.88万", text(result, R.id.csTv));
		String[] scale = (String[]) field(result.findViewById(R.id.customPrice), "txt");
		assertEquals("好车预估交易价@¥" + assess.getPrivate_price() + "万", scale[3]);
		// pie chart: first year in the centre, a tap on the second slice puts its year and price there
		PieChart chart = (PieChart) result.findViewById(R.id.chart1);
		AssessResultEntity.YearPrice y0 = assess.getYearly_forcast().get(0), y1 = assess.getYearly_forcast().get(1);
		assertEquals(y0.year + "年\n¥" + y0.year_price + "万", field(chart, "centerText"));
		chart.draw(new Canvas());
		float total = 0, before = Float.parseFloat(y0.year_price);
		for (AssessResultEntity.YearPrice y : assess.getYearly_forcast()) {
			total += Float.parseFloat(y.year_price);
		}
		double angle = Math.toRadians((before + Float.parseFloat(y1.year_price) / 2) / total * 360);
		float r = (Float) field(chart, "radius") * 0.8f;
		float x = (Float) field(chart, "cx") + (float) (r * Math.cos(angle));
		float y = (Float) field(chart, "cy") + (float) (r * Math.sin(angle));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(y1.year + "年\n¥" + Float.parseFloat(y1.year_price) + "万", field(chart, "centerText"));
		// sell button: the logged-in user's sell order for the assessed model
		result.findViewById(R.id.sellCarBtn).performClick();
		assertTrue(Host.waitFor(() -> "卖车申请已提交".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("111", SellTest.list("user/sellCarList").getList().get(0).getCar_id());
		// leaving the result page (result 1) clears the form
		shadowOf(main).receiveResult(resReq.intent, shadowOf(result).getResultCode(), null);
		assertEquals("", text(form, R.id.selectCityBtn));
		// similar cars open the detail page (the same kind of intent: after the result above)
		ViewGroup similar = (ViewGroup) result.findViewById(R.id.container);
		assertTrue(similar.getChildCount() > 0);
		similar.getChildAt(0).findViewById(R.id.changeBtn).performClick();
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(DetailFragment.class.getName(), detail.getStringExtra("className"));
		// a reply without a valuation shows none made up
		Intent none = new Intent(resReq.intent).putExtra("entity", new Gson().fromJson("{list:[]}", AssessResultEntity.class));
		assertEquals("", text(Robolectric.buildActivity(SubPageActivity.class, none).setup().get(), R.id.nameTv));
	}

	/** The price scale without an image or a text size in its layout: 16sp text, and wrap_content measures. */
	@Test
	public void priceScaleDefaults() throws Exception {
		CustomImageView scale = new CustomImageView(main);
		assertEquals(Math.round(16 * main.getResources().getDisplayMetrics().scaledDensity), field(scale, "mTextSize"));
		scale.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		assertTrue(scale.getMeasuredHeight() > 0);
	}

	/**
	 * City, car type, plate date, mileage: one message each in that order; blank mileage is empty.
	 * A form cleared by the result page's result 1 asks for the plate date again.
	 */
	@Test
	public void assessChecksInOrder() {
		View next = form.findViewById(R.id.nextBtn);
		TextView km = (TextView) form.findViewById(R.id.kmEdt);
		assertEquals("请选择城市", SellTest.click(next));
		pickDate();
		form.findViewById(R.id.selectCityBtn).performClick();
		Intent req = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(req, 1, null);
		Intent picked = new Intent().putExtra("province_id", "1")
				.putExtra("city_entity", new Gson().fromJson("{id:'101',name:'广州'}", KeyValueEntity.class));
		shadowOf(main).receiveResult(req, CitySelectFragment.RESULT_CODE, picked);
		assertEquals("请选择车型", SellTest.click(next));
		SellTest.pickCarType(form.findViewById(R.id.selectCarTypeBtn));
		km.setText("5");
		assertEquals("请选择上牌时间", SellTest.click(next));
		pickDate();
		km.setText("   ");
		assertEquals("请输入行驶里程", SellTest.click(next));
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}

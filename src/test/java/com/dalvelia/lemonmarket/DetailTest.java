/*
 * Checks the car detail page and the sell-order list adapter against the local API server.
 * Expected values come from the server's own replies through Host.call, never from constants. The
 * detail test first fetches the car and opens DetailFragment in SubPageActivity. It then checks
 * the text fields, the inspection rows and the slider. Next it walks the page's buttons: first
 * logged out, then after Host.login. The finance popup's last choices must come back in the order
 * the server stores. The adapter test registers two sell orders and checks that getView binds them
 * into one recycled row.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.dalvelia.lemonmarket.adapter.OrderSellListAdapter;
import com.dalvelia.lemonmarket.entity.car.MCarEntity;
import com.dalvelia.lemonmarket.entity.car.MCarListEntity;
import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.fragment.DetailFragment;
import com.dalvelia.lemonmarket.fragment.LoginFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Car detail (pictures, prices, inspection rows, buy with a finance plan, consult, login) and the sell-order adapter. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
	}

	/**
	 * Reads a TextView's text by id; the cast fails if the id names some other kind of view.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A choice counts as selected when it shows a right-hand compound drawable (index 2 of left,
	 * top, right, bottom).
	 */
	static boolean checked(View root, int id) {
		Drawable right = ((TextView) root.findViewById(id)).getCompoundDrawables()[2];
		return right != null;
	}

	@Test
	public void detailShowsCarAndBuysWithPlan() throws Exception {
		// The detail is fetched first so every later assertion compares against what the server
		// sends for car 1001.
		JSONObject car = Host.call("car/getDetail", "id", "1001").getJSONObject("detail");
		Activity a = SearchTest.page(DetailFragment.class, "id", "1001").get();
		View page = ((BaseFragment) ((SubPageActivity) a).getSupportFragmentManager().getFragments().get(0)).mainLayout;
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.container);
		// The seven rows exist only after the detail reply has been bound, so the row checks wait
		// for them.
		assertTrue(Host.waitFor(() -> rows.getChildCount() == 7));
		assertEquals(car.getString("name"), text(page, R.id.text0));
		assertEquals(car.getString("price_month"), text(page, R.id.monthTv));
		assertEquals("每天只需" + car.getString("price_day") + "元", text(page, R.id.dayTv));
		// text1 joins the registration date and the mileage in 万 units, split by " | ".
		assertTrue(text(page, R.id.text1).matches("2015年01月01上牌 \\| [0-9.]+万公里"));
		String[] entries = { "外观检测", "12", "内饰检测", "10", "维修保养记录", car.getString("repair"), "出险记录", car.getString("danger"),
				"违章记录", car.getString("illegal") };
		// Only rows 0, 1, 4, 5 and 6 carry a label and value pair; pair i sits at entries[2i] and
		// entries[2i+1], so for i = 2 row 4 must show "维修保养记录" and the car's repair value.
		int[] at = { 0, 1, 4, 5, 6 };
		for (int i = 0; i < at.length; i++) {
			assertEquals(entries[2 * i], text(rows.getChildAt(at[i]), R.id.text0));
			assertEquals(entries[2 * i + 1], text(rows.getChildAt(at[i]), R.id.text1));
		}
		SliderLayout slider = (SliderLayout) page.findViewById(R.id.slider);
		JSONArray pics = car.getJSONArray("pic_list");
		// Each step records the current slide's URL and then advances it; sets are compared, so
		// the order may differ but every picture must be shown.
		java.util.Set<String> shown = new java.util.HashSet<>(), sent = new java.util.HashSet<>();
		for (int i = 0; i < pics.length(); i++) {
			sent.add(pics.getString(i));
			shown.add(slider.getCurrentSlider().getUrl());
			slider.moveNextPosition(false);
			assertTrue(text(page, R.id.indicatorTv).endsWith("/" + pics.length()));
		}
		assertEquals(sent, shown);

		// Not logged in: buying only tells so; the login button opens the login page.
		page.findViewById(R.id.buyBtn).performClick();
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		// A logged-out buy shows only a toast and opens no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		page.findViewById(R.id.button).performClick();
		// Pages open as SubPageActivity with the fragment's class name in the "className" extra.
		assertEquals(LoginFragment.class.getName(), shadowOf(a).getNextStartedActivity().getStringExtra("className"));

		// Consult: the call dialog's call button dials the service number.
		page.findViewById(R.id.consultBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button must open the dialer with the number, not place the call.
		assertEquals("tel:4000000000", dial.getDataString());
		// The dialog closes itself once the dial intent is sent.
		assertFalse(dialog.isShowing());

		// Logged in: the plan popup starts at 20% / 24 months; each choice asks the server again.
		Host.login();
		page.findViewById(R.id.buyBtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View plan = popup.getContentView();
		// The amount arrives from the server, so the test polls for it; 16700.00 at 20% and
		// 25050.00 at 30% both equal the ratio times 83500.
		assertTrue(Host.waitFor(() -> text(plan, R.id.tv0).contains("16700.00")));
		assertTrue(checked(plan, R.id.percent_20) && checked(plan, R.id.period_24));
		plan.findViewById(R.id.percent_30).performClick();
		assertTrue(Host.waitFor(() -> text(plan, R.id.tv0).contains("25050.00")));
		plan.findViewById(R.id.period_36).performClick();
		// The choices are exclusive within each group: picking 36 clears 24, while 30% stays
		// selected.
		assertTrue(Host.waitFor(() -> checked(plan, R.id.period_36)));
		assertTrue(checked(plan, R.id.percent_30) && !checked(plan, R.id.percent_20) && !checked(plan, R.id.period_24));
		plan.findViewById(R.id.confirm_financial).performClick();
		// The popup closes on confirm, before the server's reply comes back as a toast.
		assertFalse(popup.isShowing());
		assertTrue(Host.waitFor(() -> "购车申请已提交".equals(ShadowToast.getTextOfLatestToast())));
		JSONArray orders = Host.call("user/buyCarList").getJSONArray("list");
		assertEquals(1, orders.length());
		JSONObject order = orders.getJSONObject(0);
		// The stored order must carry the last choices made, ratio 0.3 and 36 months, not the
		// defaults.
		assertEquals("1001 0.3 36", order.getString("car_id") + " " + order.getString("ratio") + " " + order.getString("totalNumberOfMonths"));
	}

	@Test
	public void sellOrderAdapterShowsNameAndPrice() {
		String mobile = Host.login();
		// Each sell request names a brand, series and car id; the names checked below come from
		// how the server resolves these ids.
		Host.call("user/sellCar", "mobile", mobile, "brand_id", "1", "series_id", "11", "car_id", "111");
		Host.call("user/sellCar", "mobile", mobile, "brand_id", "2", "series_id", "22", "car_id", "221");
		MCarListEntity sells = SellTest.list("user/sellCarList");
		assertEquals(2, sells.getList().size());
		OrderSellListAdapter adapter = new OrderSellListAdapter(RuntimeEnvironment.getApplication());
		adapter.addList(sells.getList());
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// A null convertView makes the adapter inflate a row; the loop then passes that row back
		// in and expects the same view returned and rebound.
		View row = adapter.getView(0, null, parent);
		for (int i = 0; i < 2; i++) {
			MCarEntity e = sells.getList().get(i);
			// The second row reuses the first row's view.
			assertEquals(row, adapter.getView(i, row, parent));
			assertTrue(e.getName().startsWith(i == 0 ? "奥迪 A4L" : "宝马 Z4"));
			assertEquals(e.getName(), text(row, R.id.nameTv));
			assertNotNull(e.getEvaluating_price());
			assertEquals("购车价：" + e.getEvaluating_price() + "万", text(row, R.id.priceTv));
		}
	}
}

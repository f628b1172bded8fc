package com.dalvelia.lemonmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.dalvelia.lemonmarket.entity.car.MCarListEntity;
import com.dalvelia.lemonmarket.net.EntityParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SellTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
	}

	/** The rows of a user list (user/sellCarList etc.) as the server gives them now. */
	public static MCarListEntity list(String path) {
		return (MCarListEntity) EntityParser.parseEntity(Host.call(path).toString(), MCarListEntity.class);
	}

	/** Picks the first brand, series and model in the car-type popup opened by the given button. */
	public static void pickCarType(View button) {
		button.performClick();
		assertTrue(Host.waitFor(() -> popup() != null && popup().isShowing()));
		View pop = popup().getContentView();
		for (int id : new int[] { R.id.list0, R.id.list1, R.id.list2 }) {
			final ListView list = (ListView) pop.findViewById(id);
			assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 0 && list.isShown()));
			list.performItemClick(null, 0, 0);
		}
		assertTrue(Host.waitFor(() -> !popup().isShowing()));
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private View openSellTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.selectTab(1);
		assertTrue(Host.waitFor(() -> tab() != null && tab().getView() != null));
		return tab().getView();
	}

	private Fragment tab() {
		return main.getSupportFragmentManager().findFragmentByTag("卖车");
	}

	/** Taps the view and gives the latest toast. */
	public static String click(View v) {
		v.performClick();
		Host.waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sellCar() throws Exception {
		String mobile = Host.login();
		View root = openSellTab();
		// banner id 2: its click opens the link in a browser
		final SliderLayout slider = (SliderLayout) root.findViewById(R.id.slider);
		assertTrue(Host.waitFor(() -> Host.slides(slider)));
		slider.getCurrentSlider().getView().performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1/sell.html", browse.getDataString());
		// steps rows from the arrays
		String[] titles = main.getResources().getStringArray(R.array.sell_car_step_title);
		ViewGroup steps = (ViewGroup) root.findViewById(R.id.sticky_content);
		assertEquals(titles.length, steps.getChildCount());
		assertEquals(titles[titles.length - 1],
				((TextView) steps.getChildAt(titles.length - 1).findViewById(R.id.text0)).getText().toString());
		// phone prefilled with the login's mobile; car type from the three popups
		assertEquals(mobile, ((TextView) root.findViewById(R.id.phoneEdt)).getText().toString());
		TextView type = (TextView) root.findViewById(R.id.selectCarTypeBtn);
		// a second brand drops the first one's series at once, before its own arrive
		type.performClick();
		assertTrue(Host.waitFor(() -> popup() != null && popup().isShowing()));
		ListView brands = popup().getContentView().findViewById(R.id.list0), series = popup().getContentView().findViewById(R.id.list1);
		assertTrue(Host.waitFor(() -> brands.getCount() > 1));
		brands.performItemClick(null, 0, 0);
		assertTrue(Host.waitFor(() -> series.getCount() > 0));
		brands.performItemClick(null, 1, 1);
		assertEquals(0, series.getCount());
		assertTrue(Host.waitFor(() -> series.getCount() > 0));
		pickCarType(type);
		assertEquals("奥迪-A4L-时尚型", type.getText().toString());
		root.findViewById(R.id.buttonSell).performClick();
		assertTrue(Host.waitFor(() -> "卖车申请已提交".equals(ShadowToast.getTextOfLatestToast())));
		MCarListEntity orders = list("user/sellCarList");
		assertEquals(1, orders.getList().size());
		assertEquals("111", orders.getList().get(0).getCar_id());
		// a reply without data is still the server's success
		Host.replying("{\"header\":{\"code\":200}}", () -> {
			root.findViewById(R.id.buttonSell).performClick();
			assertTrue(Host.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		});
	}

	/** Login first, then empty phone, wrong phone, no car type: one message each, nothing sent. */
	@Test
	public void sellChecksInOrder() {
		View root = openSellTab();
		View submit = root.findViewById(R.id.buttonSell);
		TextView phone = (TextView) root.findViewById(R.id.phoneEdt);
		assertEquals("未登录", click(submit));
		Host.login();
		assertEquals("请输入手机号码", click(submit));
		phone.setText("1234567890");
		assertEquals("请输入正确的手机号码", click(submit));
		phone.setText("13912345678");
		assertEquals("请选择车型", click(submit));
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(0, list("user/sellCarList").getList().size());
	}
}

/*
 * Robolectric tests for the 我的 tab of MainActivity, which setUp opens fresh for each test. The row
 * helper clicks a tab of the indicator and polls the pager's current page until its list has, or
 * has lost, a row holding a given button. mineOrders goes from the logged-out view through login
 * and orders created on the server, then edits the buy plan and cancels both orders, checking the
 * server lists after each change. The other tests check the pager's page types and when the sticky
 * header takes over a drag.
 */
package com.dalvelia.lemonmarket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelia.lemonmarket.Host;
import com.dalvelia.lemonmarket.MainActivity;
import com.dalvelia.lemonmarket.R;
import com.dalvelia.lemonmarket.SellTest;
import com.dalvelia.lemonmarket.fragment.mine.OrdersFragment;
import com.dalvelia.lemonmarket.fragment.mine.SettingFragment;
import com.dalvelia.lemonmarket.widgets.StickyLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MineOrdersTest {
	/**
	 * The controller is kept so that mineOrders can pause and resume the activity, which makes the
	 * tab redraw with the logged-in user.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private MineFragment mine;
	private View root;

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.selectTab(3);
		// The tab's fragment is found by its tab title, and the view can take a moment after
		// selectTab.
		assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("我的").getView() != null));
		mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("我的");
		root = mine.getView();
	}

	private ViewPager pager() {
		return (ViewPager) root.findViewById(R.id.pager);
	}

	private View row(int tab, int button) {
		return row(tab, button, true);
	}

	/** Shows the tab and waits until its list has (or no longer has) a row holding the given button. */
	private View row(final int tab, final int button, final boolean present) {
		// The one-element array lets the polling lambda hand the found row back to the caller.
		final View[] found = new View[1];
		((ViewGroup) ((ViewGroup) root.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab).performClick();
		assertTrue(Host.waitFor(() -> {
			// Each poll runs 50 ms of main looper time so that posted work and server replies are
			// delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			ListView list = (ListView) ((MineFragmentTabAdapter) pager().getAdapter()).currentFragment.getView()
					.findViewById(R.id.listView);
			found[0] = null;
			// Only attached child rows are scanned, and only while the list is shown. The first
			// row holding the button is taken.
			for (int i = 0; list.isShown() && i < list.getChildCount() && found[0] == null; i++) {
				found[0] = list.getChildAt(i).findViewById(button) != null ? list.getChildAt(i) : null;
			}
			// Success needs both the requested page and the wanted presence, so a stale list on
			// another page cannot pass.
			return pager().getCurrentItem() == tab && (found[0] != null) == present;
		}));
		return found[0];
	}

	private void clickAndWait(View v, final String toast) {
		v.performClick();
		assertTrue(Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void mineOrders() {
		// logged out: un_login text, login/register buttons; the two literal-id views and settings open pages
		assertEquals("未登录", ((TextView) root.findViewById(R.id.userNameTv)).getText().toString());
		assertEquals(View.VISIBLE, root.findViewById(R.id.signinBtn).getVisibility());
		// The settings button opens a page whose className extra is SettingFragment, and the other
		// two views open LoginFragment.
		for (int id : new int[] { 2131493048, 2131493022, R.id.action_bar_image_btn }) {
			root.findViewById(id).performClick();
			assertEquals(id == R.id.action_bar_image_btn ? SettingFragment.class.getName() : LoginFragment.class.getName(),
					shadowOf(main).getNextStartedActivity().getStringExtra("className"));
		}
		String mobile = Host.login();
		// Both orders are placed straight on the server, so they appear only after the pause and
		// resume makes the tab reload.
		Host.call("user/buyCar", "car_id", "1001", "ratio", "0.2", "totalNumberOfMonths", "24", "mobile", mobile);
		Host.call("user/sellCar", "mobile", mobile, "brand_id", "1", "series_id", "11", "car_id", "111");
		controller.pause().resume();
		assertEquals(mobile, ((TextView) root.findViewById(R.id.userNameTv)).getText().toString());
		assertEquals(View.GONE, root.findViewById(R.id.loginBtn).getVisibility());
		// loan tab lists the financed buy order
		assertTrue(((TextView) row(2, R.id.tv1).findViewById(R.id.nameTv)).getText().toString().contains("A4L 时尚型"));
		// buy tab: change the plan to 30% down in the finance popup
		row(0, R.id.modiftBtn).findViewById(R.id.modiftBtn).performClick();
		// The plan popup is the latest PopupWindow. Its tv0 text is filled once the current plan
		// arrives, and choosing 30% changes it to a figure containing 25050.
		View plan = SellTest.popup().getContentView();
		assertTrue(Host.waitFor(() -> ((TextView) plan.findViewById(R.id.tv0)).getText().length() > 0));
		plan.findViewById(R.id.percent_30).performClick();
		assertTrue(Host.waitFor(() -> ((TextView) plan.findViewById(R.id.tv0)).getText().toString().contains("25050")));
		clickAndWait(plan.findViewById(R.id.confirm_financial), "方案修改成功");
		assertEquals("0.3", SellTest.list("user/buyCarList").getList().get(0).getRatio());
		// editing again: confirm before this edit's plan arrives asks for one, not the last edit's
		row(0, R.id.modiftBtn).findViewById(R.id.modiftBtn).performClick();
		// Confirming before the new plan arrives gives the choose-a-plan toast instead of reusing
		// the previous edit's plan.
		SellTest.popup().getContentView().findViewById(R.id.confirm_financial).performClick();
		assertEquals("请选择金融解决方案", ShadowToast.getTextOfLatestToast());
		// cancel the buy order and the sell order: the rows leave the lists
		row(0, R.id.cancelBtn).findViewById(R.id.cancelBtn).performClick();
		// Waiting until no row on the page holds a cancel button shows that the cancelled buy
		// order left the list.
		row(0, R.id.cancelBtn, false);
		View sold = row(1, R.id.cancelBtn);
		assertEquals("卖车价：22.32万", ((TextView) sold.findViewById(R.id.priceTv)).getText().toString()); // 70% of 31.88
		sold.findViewById(R.id.cancelBtn).performClick();
		row(1, R.id.cancelBtn, false);
		// Both server lists being empty shows that each cancel reached the server.
		assertEquals(0, SellTest.list("user/buyCarList").getList().size());
		assertEquals(0, SellTest.list("user/sellCarList").getList().size());
	}

	/** Page i is an OrdersFragment of type i under the i-th title. */
	@Test
	public void tabAdapterPageTypes() {
		MineFragmentTabAdapter adapter = (MineFragmentTabAdapter) pager().getAdapter();
		// Page i is built with type i in its arguments and is titled with CONTENT[i].
		assertEquals(3, adapter.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, ((OrdersFragment) adapter.getItem(i)).getArguments().getInt("type"));
			assertEquals(MineFragment.CONTENT[i], adapter.getPageTitle(i));
		}
	}

	/** The sticky header unfolds on a drag down only while the shown list is at its first row. */
	@Test
	public void stickyGivesUpTouchAtFirstRow() {
		StickyLayout sticky = (StickyLayout) root.findViewById(R.id.sticky_layout);
		// The mine fragment yields the touch for DIRECTION_DOWN while the shown list is at its
		// first row, but not for direction value 1.
		assertTrue(mine.giveUpTouchEvent(null, StickyLayout.DIRECTION_DOWN));
		assertFalse(mine.giveUpTouchEvent(null, 1));
		sticky.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// From y 300, a move to 200 is an upward drag and is intercepted, and a further move to y
		// 0 folds the header to height 0.
		assertTrue(sticky.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 200, 0)));
		sticky.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 0, 0));
		assertEquals(0, root.findViewById(R.id.sticky_header).getLayoutParams().height);
		sticky.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		// A downward drag, from y 100 to 200, is also intercepted, since the list at its first row
		// yields and the header can unfold.
		assertTrue(sticky.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 200, 0)));
	}
}

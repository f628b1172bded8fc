/*
 * Tests the keyword search page, the filter page, the result list with paging and empty states,
 * and the order codes that the sort columns send. Against the test server's data, an unfiltered
 * search finds 26 cars. page builds any SubPageActivity by fragment class with extras given as key
 * and value pairs, and the other test classes share it. rows reads one text view out of each
 * adapter row, and opened checks and returns the extras of the next started SubPageActivity. The
 * sort test reads request URLs from the log under the loginfo tag.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.dalvelia.lemonmarket.fragment.SearchFilterFragment;
import com.dalvelia.lemonmarket.fragment.SearchFragment;
import com.dalvelia.lemonmarket.fragment.SearchResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Keyword search, filter search, search results, and SearchResultFragment's sort codes. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
	}

	static ActivityController<SubPageActivity> page(Class<?> fragment, String... extras) {
		// className tells SubPageActivity which fragment to host.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubPageActivity.class).putExtra("className", fragment.getName());
		// Extras are read in pairs, key at k and value at k+1, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		// setup takes the activity through create, start and resume, so the fragment's first
		// request is already under way.
		return Robolectric.buildActivity(SubPageActivity.class, i).setup();
	}

	/** The texts of view id in every row the adapter view shows (header/footer rows skipped). */
	static List<String> rows(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			// Each row is built fresh with no recycled view, and a row without the id is skipped.
			View row = list.getAdapter().getView(p, null, list).findViewById(id);
			if (row != null)
				out.add(((TextView) row).getText().toString());
		}
		return out;
	}

	/** The extras of the sub page the activity opened last (className plus what it hands over). */
	static Bundle opened(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Fails when the next started activity is not a SubPageActivity.
		assertEquals(SubPageActivity.class.getName(), next.getComponent().getClassName());
		return next.getExtras();
	}

	static void search(EditText edit, String keyword) {
		edit.setText(keyword);
		// Fires the keyboard's search action, which the page handles instead of a button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The keyword page once its hot keywords are shown. */
	static ActivityController<SubPageActivity> searchPage() {
		ActivityController<SubPageActivity> c = page(SearchFragment.class);
		AdapterView<?> hot = (AdapterView<?>) c.get().findViewById(R.id.hot_list);
		// Six hot keywords mean the hot list request has returned.
		assertTrue(Host.waitFor(() -> hot.getAdapter().getCount() == 6));
		return c;
	}

	@Test
	public void keywordSearchKeepsHistory() {
		ActivityController<SubPageActivity> c = searchPage();
		Activity a = c.get();
		AdapterView<?> hot = (AdapterView<?>) a.findViewById(R.id.hot_list);
		assertEquals("宝马", rows(hot, R.id.text0).get(0));
		EditText edit = (EditText) a.findViewById(R.id.searchEdit);
		// A keyword of one space counts as empty, so it gives a toast and opens nothing.
		search(edit, " ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		search(edit, "雅阁");
		Bundle b = opened(a);
		assertEquals(SearchResultFragment.class.getName(), b.getString("className"));
		assertEquals("雅阁", b.getString("arg0"));
		// Repeating a keyword moves it to the front without a duplicate: after 雅阁, 宝马, 雅阁 and 高尔夫
		// the history reads 高尔夫, 雅阁, 宝马.
		search(edit, "宝马");
		assertEquals("宝马", opened(a).getString("arg0"));
		search(edit, "雅阁");
		assertEquals("雅阁", opened(a).getString("arg0"));
		// Hot position 2 is 高尔夫, and searching it this way also enters the history.
		hot.performItemClick(null, 2, 2);
		assertEquals("高尔夫", opened(a).getString("arg0"));
		// The history list is refreshed on resume.
		c.pause().resume();
		ListView history = (ListView) a.findViewById(R.id.listView);
		assertEquals(List.of("高尔夫", "雅阁", "宝马"), rows(history, R.id.text0));
		// Tapping history row 2 searches 宝马 again and moves it to the front, as the next page
		// shows.
		history.performItemClick(null, 2, 2);
		assertEquals("宝马", opened(a).getString("arg0"));

		// Another SearchFragment reads the same saved history; clearing it empties the list for good.
		Activity again = searchPage().get();
		ListView list = (ListView) again.findViewById(R.id.listView);
		assertEquals(List.of("宝马", "高尔夫", "雅阁"), rows(list, R.id.text0));
		again.findViewById(R.id.clearBtn).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.noData).getVisibility());
		// A third page also finds the history empty, so the clear was saved.
		assertEquals(0, ((ListView) searchPage().get().findViewById(R.id.listView)).getAdapter().getCount());
	}

	static boolean count(Activity a, int n) {
		// The submit button's text carries the number of matching cars.
		return ((TextView) a.findViewById(R.id.submitBtn)).getText().toString().equals("找到" + n + "辆车");
	}

	static void touch(View v, int action, float x) {
		// A single-pointer event at the view's vertical middle.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
	}

	@Test
	public void filterSearchCountsAndSubmits() {
		Activity a = page(SearchFilterFragment.class).get();
		assertTrue(Host.waitFor(() -> count(a, 26)));
		TextView brandBtn = (TextView) a.findViewById(R.id.brandBtn);
		brandBtn.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView brands = (ListView) popup.getContentView().findViewById(R.id.list0);
		assertTrue(Host.waitFor(() -> brands.getAdapter().getCount() == 6));
		// Picking row 1 closes the popup, puts the brand on the button and recounts to 6.
		assertEquals("宝马", rows(brands, R.id.text).get(1));
		brands.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("宝马", brandBtn.getText().toString());
		assertTrue(Host.waitFor(() -> count(a, 6)));

		ViewGroup grid = (ViewGroup) a.findViewById(R.id.carType);
		// The first car type cell narrows the count to 4.
		grid.getChildAt(0).findViewById(R.id.text0).performClick();
		assertTrue(Host.waitFor(() -> count(a, 4)));

		// Drag the top of the price bar from 100 to 40 of 100: 40 * 500 = 20000 (20万). Each step
		// asks for a count, and the last step's count is the one shown.
		View bar = a.findViewById(R.id.rangeSeekBar);
		// The thumb travels between 10 px inside each edge, and each MOVE is one tenth further in,
		// from 90% down to 40%.
		float left = 10, right = bar.getWidth() - 10;
		touch(bar, MotionEvent.ACTION_DOWN, right);
		for (int step = 9; step >= 4; step--)
			touch(bar, MotionEvent.ACTION_MOVE, left + (right - left) * step / 10f);
		touch(bar, MotionEvent.ACTION_UP, left + (right - left) * 0.4f);
		assertTrue(Host.waitFor(() -> count(a, 2)));

		a.findViewById(R.id.submitBtn).performClick();
		Bundle b = opened(a);
		assertEquals(SearchResultFragment.class.getName(), b.getString("className"));
		// The extras carry brand id 2, the car_type code 1 of the first cell and the price's upper
		// bound 20000.
		assertEquals("2", b.getString("brand"));
		assertEquals("20000", b.getString("price"));
		assertEquals("1", b.getString("car_type"));

		View reset = a.findViewById(R.id.action_bar_button);
		// The action bar's reset restores all filters: 26 cars and the 不限 brand label.
		assertTrue(reset.isShown());
		reset.performClick();
		assertTrue(Host.waitFor(() -> count(a, 26)));
		assertEquals("不限", brandBtn.getText().toString());
	}

	static int shown(ListView list) {
		// getCount includes the header and footer views, so these are subtracted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static CarEntity car(ListView list, int i) {
		// Positions are shifted past the headers.
		return (CarEntity) list.getItemAtPosition(i + list.getHeaderViewsCount());
	}

	@Test
	public void searchResultsPagesSortsAndEmptyStates() {
		Activity a = page(SearchResultFragment.class).get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertTrue(Host.waitFor(() -> shown(list) == 10));
		// The footer is the last adapter position, and its first child takes the load-more click.
		View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		footer.performClick();
		// Pages hold 10 cars, so loads reach 10, 20 and then 26, after which the footer height is
		// 0.
		assertTrue(Host.waitFor(() -> shown(list) == 20));
		footer.performClick();
		assertTrue(Host.waitFor(() -> shown(list) == 26));
		assertEquals(0, footer.getLayoutParams().height);

		// sort3 reloads the first page sorted by ascending mileage.
		a.findViewById(R.id.sort3).performClick();
		assertTrue(Host.waitFor(() -> shown(list) == 10));
		for (int i = 1; i < 10; i++)
			assertTrue(km(car(list, i - 1)) <= km(car(list, i)));

		// The keyword and the filters reach the server: only matching rows come back.
		Activity byKey = page(SearchResultFragment.class, "arg0", "宝马").get();
		ListView keyList = (ListView) byKey.findViewById(R.id.listView);
		assertTrue(Host.waitFor(() -> shown(keyList) == 6));
		assertTrue(rows(keyList, R.id.text0).stream().allMatch(t -> t.contains("宝马")));
		// Brand 1, car_type 2 and a price bound of 15000 leave one car.
		ListView filtered = (ListView) page(SearchResultFragment.class, "brand", "1", "car_type", "2", "price", "15000").get()
				.findViewById(R.id.listView);
		assertTrue(Host.waitFor(() -> shown(filtered) == 1));
		assertEquals("Q5L", car(filtered, 0).getSeries_name());

		// A keyword with no matches shows noData with the no-data text.
		TextView none = (TextView) page(SearchResultFragment.class, "arg0", "无此车").get().findViewById(R.id.noData);
		assertTrue(Host.waitFor(() -> none.isShown()));
		assertEquals("暂无数据", none.getText().toString());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original infos are kept so they can be restored once the offline case is checked.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Opened offline, the page shows noData with the network-failure text, and tapping it once
		// online loads the first page and hides noData.
		Activity offline = page(SearchResultFragment.class).get();
		TextView noNet = (TextView) offline.findViewById(R.id.noData);
		assertTrue(noNet.isShown());
		assertEquals("网络链接失败\n点击刷新", noNet.getText().toString());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		noNet.performClick();
		ListView back = (ListView) offline.findViewById(R.id.listView);
		assertTrue(Host.waitFor(() -> shown(back) == 10));
		assertFalse(noNet.isShown());
	}

	static double km(CarEntity car) {
		// Mileage text ends in 万公里, and stripping that leaves a number.
		return Double.parseDouble(car.getMileage().replace("万公里", ""));
	}

	static String lastOrder() {
		String order = null;
		// Captures the order parameter of getSearch URLs logged with a URL: prefix, and the last
		// match wins, so the result is the code of the latest request.
		Matcher m = Pattern.compile("^URL:.*index/getSearch\\?.*[?&]order=(\\d+)").matcher("");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("loginfo"))
			if (m.reset(item.msg).find())
				order = m.group(1);
		return order;
	}

	@Test
	public void sortColumnsToggleTheirOrderCodes() {
		Activity a = page(SearchResultFragment.class).get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// The header reading 下拉刷新 again means a load has finished, so each tap waits for it before
		// the next one.
		assertTrue(Host.waitFor(() -> header.getText().toString().equals("下拉刷新")));
		// sort1 toggles 1 and 2, sort2 3 and 4, sort3 5 and 6, and sort0 stays 0; switching
		// columns restarts at the new column's first code, so sort2 after sort3 sends 3, not the 4
		// it last sent.
		int[] taps = { R.id.sort1, R.id.sort1, R.id.sort1, R.id.sort2, R.id.sort2, R.id.sort1, R.id.sort3, R.id.sort3, R.id.sort2, R.id.sort0, R.id.sort0 };
		String[] codes = { "1", "2", "1", "3", "4", "1", "5", "6", "3", "0", "0" };
		for (int i = 0; i < taps.length; i++) {
			a.findViewById(taps[i]).performClick();
			// Reading the log right after the click works only because the request URL is logged
			// during the click.
			assertEquals("tap " + i, codes[i], lastOrder());
			assertTrue(Host.waitFor(() -> header.getText().toString().equals("下拉刷新")));
		}
	}
}

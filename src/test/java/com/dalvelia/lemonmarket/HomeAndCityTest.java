/*
 * Covers the home tab and the city picker in MainActivity and SubPageActivity under Robolectric,
 * backed by the API server that Host starts. The home test loads and pages the car list, then
 * follows every entry point on the page. It then checks the banner's tab switch, a rebuild of the
 * home view, a refresh, a city change and a new start with a planted cache. The city test covers
 * the three ways of picking a city (located, hot and province popup) plus "only" mode. Each way
 * must save the city to UserPrefs and hand it back as the activity result. The helpers opened and
 * handedBack read what the activity started or returned.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.entity.car.CarEntity;
import com.dalvelia.lemonmarket.fragment.*;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.widgets.xListView.XListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeAndCityTest {

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
	}

	/** The page the activity opened last (SubPageActivity's className), or the activity's class. */
	private static String opened(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call of opened sees only
		// the activity started since the previous call.
		Intent i = shadowOf(a).getNextStartedActivity();
		String page = i.getStringExtra("className");
		return page != null ? page : i.getComponent().getClassName();
	}

	/**
	 * Header and footer views are skipped, and the ids go into a set, so a car shown twice is
	 * counted once.
	 */
	private static Set<String> ids(ListView lv) {
		Set<String> ids = new HashSet<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			ids.add(((CarEntity) lv.getItemAtPosition(i)).getId());
		return ids;
	}

	@Test
	public void homeListsCarsByPagesAndOpensItsPages() throws Exception {
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = run.get();
		View home = main.getSupportFragmentManager().findFragmentByTag("首页").getView();
		ListView lv = (ListView) home.findViewById(R.id.listView);
		assertTrue(Host.waitFor(() -> ids(lv).size() == 10));
		TextView city = (TextView) home.findViewById(R.id.action_bar_Back);
		assertEquals("北京", city.getText().toString()); // the located city
		// scrolling to the end loads the next page
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(Host.waitFor(() -> ids(lv).size() == 20));
		// The count includes the list's header and footer views, so 20 cars plus 2 such views give
		// 22.
		assertEquals(22, lv.getCount());

		// Position 1 is clicked, so its car's id is the one the detail page must receive.
		String first = ((CarEntity) lv.getItemAtPosition(1)).getId();
		lv.performItemClick(null, 1, 0);
		// The intent is only peeked here because opened, on the next line, consumes it.
		Intent detail = shadowOf(main).peekNextStartedActivity();
		assertEquals(DetailFragment.class.getName(), opened(main));
		assertEquals(first, detail.getStringExtra("id"));
		home.findViewById(R.id.btnRMore).performClick();
		assertEquals(SearchResultFragment.class.getName(), opened(main));
		home.findViewById(R.id.action_bar_image_btn).performClick();
		assertEquals(SearchFilterFragment.class.getName(), opened(main));
		// This view is found by its raw resource id.
		home.findViewById(2131493034).performClick();
		assertEquals(SearchFragment.class.getName(), opened(main));
		city.performClick();
		assertEquals(CitySelectFragment.class.getName(), opened(main));

		// the first banner selects the sell tab
		SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
		assertTrue(Host.waitFor(() -> Host.slides(slider)));
		slider.setCurrentPosition(0); // the banners cycle on a timer
		slider.getCurrentSlider().getView().performClick();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		// A click on banner 0 switches the tab host to the sell tab.
		assertEquals("卖车", tabs.getCurrentTabTag());

		// back on the home tab, the rebuilt view shows the loaded rows once
		tabs.setCurrentTabByTag("首页");
		shadowOf(Looper.getMainLooper()).idle();
		View back = main.getSupportFragmentManager().findFragmentByTag("首页").getView();
		ListView rows = (ListView) back.findViewById(R.id.listView);
		// The rebuilt view still has 22 entries, so returning to the tab does not append the
		// loaded rows a second time.
		assertEquals(22, rows.getCount());
		// a refresh after paging shows the cached page 1 alone until the server's page 1 replaces it
		((XListView) rows).setRefreshing();
		assertEquals(10, SearchTest.shown(rows));

		// a city picked on the city screen restarts MainActivity, and the home shows its cars
		UserPrefs.putValue("city_name", "成都");
		CitySelectFragment.cityChanged = true;
		run.pause().resume();
		assertFalse(CitySelectFragment.cityChanged);
		assertEquals("成都", ((TextView) back.findViewById(R.id.action_bar_Back)).getText().toString());
		// The wait ends only when the first car row belongs to the new city, which means the old
		// city's rows have been replaced.
		assertTrue(Host.waitFor(() -> "成都".equals(((CarEntity) rows.getItemAtPosition(1)).getCity_name())));
		// the rows start with the new city's page 1, each once (the list's own paging may add page 2)
		JSONArray page1 = Host.call("index/index", "pageNum", "1", "pageSize", "10").getJSONArray("list");
		for (int i = 0; i < page1.length(); i++)
			assertEquals(page1.getJSONObject(i).getString("id"), SearchTest.car(rows, i).getId());
		// The shown count must equal the number of distinct ids, so no car appears twice after the
		// switch.
		assertEquals(SearchTest.shown(rows), ids(rows).size());

		// the next start in the same city shows the cache, then page 1 from the server
		Host.Geocoding.city = "成都";
		UserPrefs.putValue("HomepageFragment", "{\"list\":[{\"id\":\"stale\"}]}");
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView again = (ListView) next.getSupportFragmentManager().findFragmentByTag("首页").getView()
				.findViewById(R.id.listView);
		assertTrue(Host.waitFor(() -> ids(again).size() == 10));
		// The cached row must be gone once the server's page 1 has arrived.
		assertFalse(ids(again).contains("stale"));
	}

	/**
	 * Opens CitySelectFragment in SubPageActivity; only = true hides the location and hot-city
	 * sections.
	 */
	private static SubPageActivity cityPage(boolean only) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubPageActivity.class)
				.putExtra("className", CitySelectFragment.class.getName()).putExtra("only", only);
		return Robolectric.buildActivity(SubPageActivity.class, i).setup().get();
	}

	/**
	 * A picked city must come back both as the activity result, with CitySelectFragment's code and
	 * a city_entity extra, and in UserPrefs as city_name and city_id.
	 */
	private static KeyValueEntity handedBack(Activity page, String name, String id) {
		assertEquals(CitySelectFragment.RESULT_CODE, shadowOf(page).getResultCode());
		KeyValueEntity city = (KeyValueEntity) shadowOf(page).getResultIntent().getSerializableExtra("city_entity");
		assertEquals(name, city.getName());
		assertEquals(id, city.getId());
		assertEquals(name, UserPrefs.getValue("city_name"));
		assertEquals(id, UserPrefs.getValue("city_id"));
		return city;
	}

	@Test
	public void citySelectSavesAndHandsBackTheCity() {
		SubPageActivity page = cityPage(false);
		TextView loc = (TextView) page.findViewById(R.id.loc);
		// The location label is filled from the Geocoding shadow's locality, which Host.device set
		// to "北京".
		assertTrue(Host.waitFor(() -> "北京".equals(loc.getText().toString())));
		loc.performClick();
		assertEquals("北京", UserPrefs.getValue("city_name"));
		// city_code takes the address's postal code, which the Geocoding shadow sets to "131".
		assertEquals("131", UserPrefs.getValue("city_code"));
		assertEquals(MainActivity.class.getName(), opened(page));
		// Tapping the located city saves it, starts MainActivity and finishes this page, with no
		// result hand-back.
		assertTrue(page.isFinishing());

		GridView hot = (GridView) page.findViewById(R.id.hot_list);
		assertTrue(Host.waitFor(() -> hot.getCount() == 5));
		hot.performItemClick(null, 0, 0);
		handedBack(page, "广州", "101");
		// A hot city is handed back without a province_id extra.
		assertNull(shadowOf(page).getResultIntent().getStringExtra("province_id"));

		ListView provinces = (ListView) page.findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> provinces.getCount() == 4));
		provinces.performItemClick(null, 1, 1); // 江苏
		// A province click shows its cities in a popup, which appears only after the server's
		// reply, hence the wait.
		assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView subs = (ListView) pop.getContentView().findViewById(R.id.list0);
		subs.performItemClick(null, 0, 0);
		handedBack(page, "南京", "201");
		// A city picked from the popup also carries its province's id, and the popup closes.
		assertEquals("2", shadowOf(page).getResultIntent().getStringExtra("province_id"));
		assertFalse(pop.isShowing());

		// "only" mode: no location, no hot cities, provinces still listed
		SubPageActivity only = cityPage(true);
		ListView list = (ListView) only.findViewById(R.id.list_view);
		assertTrue(Host.waitFor(() -> list.getCount() == 4));
		// In "only" mode both the location and hot-city sections are gone, and no hot cities are
		// loaded.
		assertEquals(View.GONE, only.findViewById(R.id.locLayout).getVisibility());
		assertEquals(View.GONE, only.findViewById(R.id.hotLayout).getVisibility());
		assertEquals(0, ((GridView) only.findViewById(R.id.hot_list)).getCount());
	}
}

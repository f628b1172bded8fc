/*
 * Robolectric tests for the splash and guide screen, the sub page's title stack, the guide version
 * check, the main tabs with their double-back exit, and the upgrade dialog. UserPrefs values such
 * as GUIDE_PAGE_VERSION and IgnoredVersion carry over from one activity start to the next within a
 * test, so each step depends on the ones before it. The splash is given a second of looper time
 * before its next screen can be checked. exitOf turns System.exit into an exception so that
 * exiting can be asserted.
 */
package com.dalvelia.lemonmarket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelia.lemonmarket.entity.KeyValueEntity;
import com.dalvelia.lemonmarket.fragment.*;
import com.dalvelia.lemonmarket.util.DeviceUtil;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

	@Before
	public void setUp() throws Exception {
		Host.device("北京");
	}

	/** Runs r with System.exit turned into a SecurityException; returns the exit status or null. */
	static Integer exitOf(Runnable r) {
		// Every permission check is allowed, but checkExit throws with the status as its message,
		// so a System.exit call unwinds back here instead of ending the test JVM. exitOf then
		// parses it back, so exit(0) returns Integer 0.
		SecurityManager sm = new SecurityManager() {
			@Override public void checkPermission(Permission p) {}
			@Override public void checkExit(int status) { throw new SecurityException("" + status); }
		};
		System.setSecurityManager(sm);
		try {
			r.run();
			return null;
		} catch (SecurityException e) {
			return Integer.valueOf(e.getMessage());
		} finally {
			// This runs on every path, so later tests never run under the exit-catching manager.
			System.setSecurityManager(null);
		}
	}

	static void idle() {
		// Runs the tasks already due on the paused main looper, such as fragment commits and
		// clicks posted by the code under test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static StartUpAct splash() {
		StartUpAct a = Robolectric.buildActivity(StartUpAct.class).setup().get();
		// Moves the main looper clock forward one second so the splash's delayed step has run
		// before the caller checks for a guide or a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return a;
	}

	private static void assertOpensMain(StartUpAct a) {
		// The splash must both start MainActivity and finish itself.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void startShowsGuideOnceAndEntersMain() {
		StartUpAct first = splash();
		ViewPager pager = (ViewPager) first.findViewById(R.id.guidePager);
		// The guide has three pages, and the version is saved as soon as the guide is shown, not
		// only when the user enters.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1", UserPrefs.getValue("GUIDE_PAGE_VERSION"));
		pager.setCurrentItem(2, false);
		idle();
		View enter = null;
		// The pager keeps neighbouring pages as children too, so each child is searched, and
		// assertNull proves that only one page, the last, shows its enter button.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.btnEnter);
			if (b.getVisibility() == View.VISIBLE) {
				assertNull(enter);
				enter = b;
			}
		}
		enter.performClick();
		assertOpensMain(first);

		// the guide version is saved: the next start goes straight to the main screen
		StartUpAct later = splash();
		assertNull(later.getSupportFragmentManager().findFragmentById(R.id.guide_container));
		assertOpensMain(later);

		// a newer guide version shows the guide again; dragging on past its last page enters too
		UserPrefs.putValue("GUIDE_PAGE_VERSION", "0");
		StartUpAct again = splash();
		pager = (ViewPager) again.findViewById(R.id.guidePager);
		pager.setCurrentItem(2, false);
		// A DOWN at x 250, then up to seven MOVEs stepping 30 px left (220, 190 … 40), makes a
		// leftward drag past the last page. The loop stops early once an activity start is
		// recorded.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		for (int i = 1; i < 8 && shadowOf(again).peekNextStartedActivity() == null; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 250 - 30 * i, 100, 0));
		assertOpensMain(again);

		// leaving the splash within its second runs nothing; back on it the second starts again,
		// and a guide once shown stays until the user enters
		UserPrefs.putValue("GUIDE_PAGE_VERSION", "0");
		// The splash is paused before its second is up, so no guide appears. Resuming restarts the
		// full second and the guide then shows. A later pause and resume with the guide showing
		// neither starts MainActivity nor finishes the splash.
		ActivityController<StartUpAct> left = Robolectric.buildActivity(StartUpAct.class).setup().pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(left.get().getSupportFragmentManager().findFragmentById(R.id.guide_container));
		left.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNotNull(left.get().getSupportFragmentManager().findFragmentById(R.id.guide_container));
		left.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		assertFalse(left.get().isFinishing());
	}

	/** A sub page's title follows its back stack: back shows the title below and forgets the one left. */
	@Test
	public void subPageTitleFollowsItsBackStack() {
		// A plain Fragment serves as the hosted page, and "A" is the title at the bottom of the
		// stack.
		Intent i = new Intent().putExtra("className", Fragment.class.getName()).putExtra("title", "A");
		SubPageActivity sub = Robolectric.buildActivity(SubPageActivity.class, i).setup().get();
		TextView title = (TextView) sub.findViewById(R.id.action_bar_title);
		for (String next : new String[] { "B", "C" }) {
			// The title is pushed before each back-stack commit, so the commit shows it. Back pops
			// both the entry and its title, which brings "A" back for the next round.
			sub.titleStack.add(next);
			sub.getSupportFragmentManager().beginTransaction().add(R.id.container, new Fragment()).addToBackStack(null).commit();
			idle();
			assertEquals(next, title.getText().toString());
			sub.onBackPressed();
			idle();
			assertEquals("A", title.getText().toString());
		}
		sub.onBackPressed();
		// With the back stack empty, back finishes the activity.
		assertTrue(sub.isFinishing());
	}

	@Test
	public void shouldShowGuideComparesManifestWithSaved() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// The guide shows when nothing is saved or the saved version is below the manifest's, but
		// not when the saved version equals or exceeds it. Here "0" shows it, while "1" and "2" do
		// not.
		assertTrue(DeviceUtil.shouldShowGuide(c)); // nothing saved
		UserPrefs.putValue("GUIDE_PAGE_VERSION", "0");
		assertTrue(DeviceUtil.shouldShowGuide(c));
		UserPrefs.putValue("GUIDE_PAGE_VERSION", "1");
		assertFalse(DeviceUtil.shouldShowGuide(c));
		UserPrefs.putValue("GUIDE_PAGE_VERSION", "2");
		assertFalse(DeviceUtil.shouldShowGuide(c));
		// Removing the entry from Robolectric's package info for this app shows that a manifest
		// without the value also brings the guide.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName())
				.applicationInfo.metaData.remove("GUIDE_PAGE_VERSION");
		assertTrue(DeviceUtil.shouldShowGuide(c)); // missing in the manifest
	}

	@Test
	public void mainTabsClearAssessAndExitOnDoubleBack() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost host = (FragmentTabHost) main.findViewById(R.id.tabhost);
		String[] titles = main.getResources().getStringArray(R.array.tab_str);
		Class<?>[] pages = { HomepageFragment.class, SellFragment.class, AssessFragment.class, MineFragment.class };
		assertEquals(4, titles.length);
		// Going from the last tab down to the first selects each tab freshly, and its fragment is
		// looked up by the tab title used as tag.
		for (int i = 3; i >= 0; i--) {
			main.selectTab(i);
			idle();
			assertEquals(titles[i], host.getCurrentTabTag());
			assertTrue(pages[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(titles[i])));
		}
		// the assess form gets a city (from the city page), then its tab is selected again
		main.selectTab(2);
		idle();
		AssessFragment assess = (AssessFragment) main.getSupportFragmentManager().findFragmentByTag(titles[2]);
		// Gson's fromJson reads this lenient JSON, with unquoted keys and single quotes, into the
		// city entity.
		Intent city = new Intent().putExtra("city_entity", new Gson().fromJson("{id:'101',name:'广州'}", KeyValueEntity.class));
		// The city result is delivered as the city page would send it. Next then asks for a car
		// type, which shows that the city was taken. After the tab is left and selected again,
		// Next asks for a city, so reselecting the tab cleared the form.
		assess.onActivityResult(0, CitySelectFragment.RESULT_CODE, city);
		assess.getView().findViewById(R.id.nextBtn).performClick();
		assertEquals(main.getString(R.string.hint_select_car_type), ShadowToast.getTextOfLatestToast());
		main.selectTab(0);
		main.selectTab(2);
		idle();
		assess.getView().findViewById(R.id.nextBtn).performClick();
		assertEquals(main.getString(R.string.hint_select_city), ShadowToast.getTextOfLatestToast());

		// The first back only shows the again_exit toast and neither finishes nor exits. The
		// second finishes the activity and calls System.exit(0), which exitOf reports as 0.
		assertNull(exitOf(main::onBackPressed));
		assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertEquals(Integer.valueOf(0), exitOf(main::onBackPressed));
		assertTrue(main.isFinishing());
	}

	@Test
	public void upgradeDialogOpensUrlOrRemembersIgnoredVersion() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog appears once MainActivity's upgrade check has been answered, and its message
		// names the offered version.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.has_new_version), shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1.0"));
		// The positive button opens the download URL with an ACTION_VIEW intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/lemonmarket-1.1.0.apk", view.getDataString());

		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new MainActivity shows its own dialog. Declining it saves the offered version as
		// IgnoredVersion, dismisses the dialog and leaves the activity open.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1.1.0", UserPrefs.getValue("IgnoredVersion"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(other.isFinishing());
		// the declined version is not offered again on the next start
		AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listView);
		// The list filling shows that the upgrade check already came back, and the latest dialog
		// staying the same object shows that no new dialog was made.
		assertTrue(Host.waitFor(() -> list.getCount() > 2)); // requests are answered in order: the upgrade check first
		assertSame(declined, ShadowAlertDialog.getLatestAlertDialog());

		// a forced upgrade (the server has none) shows even if declined before; cancel closes the main screen
		UserPrefs.putValue("IgnoredVersion", "9");
		// The callback is fed directly with a forced upgrade to version "9". It is shown even
		// though "9" is stored as ignored, declining it finishes the activity, and IgnoredVersion
		// keeps "9".
		new UpgradeCheckCallback(other).onSuccess(new ResponseInfo<String>("{header:{code:200},data:{list:"
				+ "{isUpgrade:true,isForceUpgrade:true,upgradeUrl:'u',upgradeVersion:'9'}}}"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(other.isFinishing());
		assertEquals("9", UserPrefs.getValue("IgnoredVersion"));
	}
}

/*
 * Generic host for a single fragment page. The startPage overloads put a fragment class name, plus
 * an optional title and arguments, into an Intent and open this activity for a result. onCreate
 * injects the views, wires the action bar back button, loads the named fragment into container
 * with the bundle as its arguments, and then registers BackStackTitleListener. titleStack holds
 * page titles indexed by back stack depth: onBackPressed trims it and the listener reads from it.
 */
package com.dalvelia.lemonmarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvelia.lemonmarket.fragment.BaseFragment;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.widgets.ActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_sub)
public class SubPageActivity extends FragmentActivity {
	
	@ViewInject(R.id.actionBar) 
    ActionBar actionBar;
	
	/**
	 * Does nothing when the activity or bundle is null. All four overloads use request code
	 * BaseFragment.REQUESTD_DETAIL.
	 */
	public static void startPage(Activity activity, Bundle bundle) {
		if (activity == null || bundle == null)
			return;
		Intent intent = new Intent(activity, SubPageActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, BaseFragment.REQUESTD_DETAIL);
	}
	
	/**
	 * The bundle carries no title, so loadFragment hides the title bar for this page.
	 */
	public static void startPage(Activity activity, String className) {
		if (activity == null || !CommonUtil.isNotEmpty(className))
			return;
		Bundle bundle = new Bundle();
		bundle.putString("className", className);
		startPage(activity, bundle);
	}
	
	public static void startPage(Fragment fragment, Bundle bundle) {
		if (fragment == null || bundle == null)
			return;
		// Started through the fragment, so the result is delivered to that fragment's
		// onActivityResult.
		Intent intent = new Intent(fragment.getActivity(), SubPageActivity.class);
		intent.putExtras(bundle);
		fragment.startActivityForResult(intent, BaseFragment.REQUESTD_DETAIL);
	}
	
	public static void startPage(Fragment fragment, String className) {
		if (fragment == null || !CommonUtil.isNotEmpty(className))
			return;
		Bundle bundle = new Bundle();
		bundle.putString("className", className);
		startPage(fragment, bundle);
	}
	
	/**
	 * Index n holds the title to show when the back stack has n entries.
	 */
	List<String> titleStack = new ArrayList<String>();

	public void loadFragment(Bundle b) {
		if (b == null || "".equals(b.getString("className")))
			return;
		if (getSupportFragmentManager().getFragments() != null) {
			getSupportFragmentManager().getFragments().clear();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The whole bundle, including className and title, becomes the fragment's arguments.
		ft.add(R.id.container, Fragment.instantiate(this, b.getString("className"), b));
		ft.commit();
		// Reset even when there is no title, which leaves depth 0 with no entry.
		titleStack.clear();
		String title = b.getString("title");
		// A null or empty title hides the action bar rather than showing a blank title.
		if (CommonUtil.isNotEmpty(title)) {
			actionBar.setTitle(title);
			titleStack.add(title);
		} else
			hideTitleBar();
	}

	public void setPageTitle(Object oTitle) {
		actionBar.setTitle(oTitle);
	}

	public ActionBar getTitleBar() {
		return actionBar;
	}

	public void hideTitleBar() {
		actionBar.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// While back stack entries exist, back goes to the fragment manager instead of closing the
		// activity. The title of the page that is left (index count) is dropped with it.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// E.g. titles [A, B, C] with a count of 2: size 3 is greater than 2, so C at index 2
			// is removed, and after the pop the listener shows B at count 1.
			if (titleStack != null && titleStack.size() > 0
					&& titleStack.size() > getSupportFragmentManager().getBackStackEntryCount())
				titleStack.remove(getSupportFragmentManager().getBackStackEntryCount());
			getSupportFragmentManager().popBackStack();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The action bar back button pops a back stack entry when there is one; otherwise it
		// finishes the activity.
		actionBar.setImgBtnLListener(new SubPageBackClickListener(this));
		loadFragment(getIntent().getExtras());
		// From this point on, every back stack change resets the title from titleStack.
		getSupportFragmentManager().addOnBackStackChangedListener(new BackStackTitleListener(this));
	}
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

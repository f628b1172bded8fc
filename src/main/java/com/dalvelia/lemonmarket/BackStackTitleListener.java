/*
 * Keeps the SubPageActivity action bar title in step with the fragment back stack after each
 * change.
 */
package com.dalvelia.lemonmarket;

import android.support.v4.app.FragmentManager;

import com.dalvelia.lemonmarket.util.Logger;

class BackStackTitleListener implements FragmentManager.OnBackStackChangedListener {
	
	final SubPageActivity activity;
	
	BackStackTitleListener(SubPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackStackChanged() {
		Logger.warn("" + activity.getSupportFragmentManager().getBackStackEntryCount());
		// The title is taken from titleStack at an index equal to the current back stack entry
		// count. With a count of 0, index 0 is the title that loadFragment stored.
		String title = activity.titleStack.get(activity
				.getSupportFragmentManager().getBackStackEntryCount());
		activity.actionBar.setTitle(title);
	}
	
}

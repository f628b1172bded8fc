/*
 * When the selected tab's tag equals the third title (index 2), clears that tab's AssessFragment
 * data. Other tabs are ignored.
 */
package com.dalvelia.lemonmarket;

import android.widget.TabHost;

import com.dalvelia.lemonmarket.fragment.AssessFragment;

class MainTabChangeListener implements TabHost.OnTabChangeListener {
	
    final MainActivity activity;
	final String[] tabTitles;

	MainTabChangeListener(MainActivity activity, String[] titles) {
		this.activity = activity;
		this.tabTitles = titles;
	}

    @Override
	public void onTabChanged(String tabId) {
		if (tabId.equals(tabTitles[2])) {
			try {
				// Any exception from the lookup or the cast is only printed. A null result means
				// no fragment has that tag yet.
				AssessFragment fragment = (AssessFragment) activity.getSupportFragmentManager().findFragmentByTag(tabId);
				if (fragment != null)
					fragment.clearData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}

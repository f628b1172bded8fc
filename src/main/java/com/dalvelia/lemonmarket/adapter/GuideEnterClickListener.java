/*
 * Handles the enter button on the guide pages by calling goToMain on the hosting StartUpAct. The
 * stored adapter is not used in onClick.
 */
package com.dalvelia.lemonmarket.adapter;

import android.content.Context;
import android.view.View;

import com.dalvelia.lemonmarket.StartUpAct;

class GuideEnterClickListener implements View.OnClickListener {

	final GuidePagerAdapter pagerAdapter;

	GuideEnterClickListener(GuidePagerAdapter pAdapter) {

		pagerAdapter = pAdapter;
	}

	@Override
	public void onClick(View pView) {

		Context context = pView.getContext();
		// The view's Context must be the StartUpAct itself. Any other Context makes the click do
		// nothing.
		if (context != null && context instanceof StartUpAct) {

			((StartUpAct) context).goToMain();
		}
	}

}

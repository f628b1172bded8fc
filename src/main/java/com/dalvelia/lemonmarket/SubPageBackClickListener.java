/*
 * Action bar back button handler for SubPageActivity. It pops the top back stack entry if one
 * exists; otherwise it finishes the activity.
 */
package com.dalvelia.lemonmarket;

import android.view.View;

class SubPageBackClickListener implements View.OnClickListener {
	final SubPageActivity activity;
	
	SubPageBackClickListener(SubPageActivity subPageActivity) {
		this.activity = subPageActivity;
	}
	
	@Override
	public void onClick(View view) {
		if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
			activity.getSupportFragmentManager().popBackStack();
		else
			activity.finish();
	}
}

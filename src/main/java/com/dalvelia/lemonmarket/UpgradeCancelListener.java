/*
 * Cancel button of the upgrade dialog. On a forced upgrade it closes MainActivity; otherwise it
 * stores the offered version as IgnoredVersion so that UpgradeCheckCallback does not offer it
 * again.
 */
package com.dalvelia.lemonmarket;

import android.content.DialogInterface;

import com.dalvelia.lemonmarket.util.UserPrefs;

class UpgradeCancelListener implements DialogInterface.OnClickListener{

	final UpgradeCheckCallback callback;
	final boolean forceUpgrade;
	final String version;
	
	UpgradeCancelListener(UpgradeCheckCallback callback, boolean forceUpgrade, String version) {
		this.callback = callback;
		this.forceUpgrade = forceUpgrade;
		this.version = version;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (forceUpgrade) {
			dialog.dismiss();
			callback.activity.finish();
		}  else {
			UserPrefs.putValue("IgnoredVersion", version);
			dialog.dismiss();
		}
	}
}

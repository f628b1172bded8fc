package com.dalvelia.lemonmarket;

import android.content.DialogInterface;

/**
 * OK button handler. It passes the upgrade URL to the callback's openUrl; on a forced upgrade it
 * then closes MainActivity, as cancel does.
 */
class UpgradeOpenListener implements DialogInterface.OnClickListener{
	
	final UpgradeCheckCallback callback;
	final String url;
	final boolean forceUpgrade;
	
	UpgradeOpenListener(UpgradeCheckCallback upgradeCheckCallback, String url, boolean forceUpgrade) {
		this.callback = upgradeCheckCallback;
		this.url = url;
		this.forceUpgrade = forceUpgrade;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.openUrl(url);
		if (forceUpgrade)
			callback.activity.finish();
	}
}

package com.dalvelia.lemonmarket;

import android.content.DialogInterface;

/**
 * OK button handler. It passes the upgrade URL to the callback's openUrl.
 */
class UpgradeOpenListener implements DialogInterface.OnClickListener{
	
	final UpgradeCheckCallback callback;
	final String url;
	
	UpgradeOpenListener(UpgradeCheckCallback upgradeCheckCallback, String url) {
		this.callback = upgradeCheckCallback;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.openUrl(url);
	}
}

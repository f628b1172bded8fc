/*
 * Runs after the splash delay. When DeviceUtil reports the guide is due, it shows the guide and
 * saves its version; otherwise it opens the main screen.
 */
package com.dalvelia.lemonmarket;

import com.dalvelia.lemonmarket.util.DeviceUtil;

class  SplashDelayTask implements Runnable {
	
	final StartUpAct activity;
	SplashDelayTask(StartUpAct startUpAct) {
		this.activity = startUpAct;
	}

	@Override
	public void run() {
		if (DeviceUtil.shouldShowGuide(activity)) {
			activity.showGuidePage();
			DeviceUtil.saveGuideVersion(activity);	
		} else {
			activity.goToMain();
		}
	}

}

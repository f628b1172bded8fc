/*
 * Sets up application-wide state when the process starts. onCreate reads a debug flag from the
 * manifest meta-data into Logger.enabled, stores itself in a static singleton, and builds a Baidu
 * location client. Login state is not held here: it is derived on each call from the "userId"
 * value stored in UserPrefs. checkLoginWithToast uses the singleton as the toast context, so it
 * needs onCreate to have run first.
 */
package com.dalvelia.lemonmarket;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.Logger;
import com.dalvelia.lemonmarket.util.UserPrefs;
import com.dalvelia.lemonmarket.widgets.ToastUtils;

public class HCHCApplication extends Application {

    /**
     * Assigned in onCreate. It stays null until the application has been created.
     */
    private static HCHCApplication instance;

    private LocationClient locationClient;
    public static HCHCApplication getInstance() {
		return instance;
	}

    private void loadDebugFlag() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
            // A missing enable_debug key gives false, so Logger.enabled stays false unless the
            // manifest sets the key.
            Logger.enabled = appInfo.metaData.getBoolean("enable_debug", false);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个 baidu location client
     */
    public LocationClient createLocationClient() {
        // Passes the static instance, so this method needs onCreate to have set it first. Each
        // call builds a new client and replaces the stored one.
        locationClient = new LocationClient(instance);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(100);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        locationClient.setLocOption(option);
        return locationClient;
    }

    public boolean isLoggedIn() {
        String id = UserPrefs.getValue("userId");
        // The user counts as logged in only when the stored userId is non-empty.
        return CommonUtil.isNotEmpty(id);
    }
    
    public boolean checkLoginWithToast() {
    	if (isLoggedIn()) {
    		return true;
    	} else {
			ToastUtils.show(instance, R.string.un_login);
			return false;
		}
    }

    public void clearUserData() {
        UserPrefs.clearAll();
    }

    @Override
	public void onCreate() {
		super.onCreate();
		loadDebugFlag();
		// instance must be set before createLocationClient runs, because that method passes
		// instance to LocationClient.
		instance = this;
		createLocationClient();
	}
   
    
}

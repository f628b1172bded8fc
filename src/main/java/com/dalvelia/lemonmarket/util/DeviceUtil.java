/*
 * Reads the device id and decides whether the guide pages show by comparing a GUIDE_PAGE_VERSION
 * number in the manifest meta-data with the one last saved in UserPrefs. Calling saveGuideVersion
 * after the guide makes the two equal.
 */
package com.dalvelia.lemonmarket.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtil {
	
	private static String deviceId;
	
	public static String getSavedGuideVersion(){
		return UserPrefs.getValue("GUIDE_PAGE_VERSION");
	}
	
	
	
	/**
	 * 获取当前设备的DeviceId
	 * @param ctx
	 * @return
	 */
	@SuppressLint("MissingPermission")
	public static String getDeviceId(Context ctx) {
		// Cached in a static field once non-empty; a null result is not cached, so the next call
		// asks TelephonyManager again.
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}
	
	public static String getMetaData(Context context, String metaDataName) {
		Object obj = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			obj = metaData.get(metaDataName);
		} catch (Exception e) {
		}
		
		// A missing key gives null and an absent bundle throws, which is ignored; both cases end
		// as "".
		return obj != null ? obj.toString() : "";
	}
	
	public static String getManifestGuideVersion(Context context){
		return getMetaData(context, "GUIDE_PAGE_VERSION");
	}
	
	public static void saveGuideVersion(Context context){
		UserPrefs.putValue("GUIDE_PAGE_VERSION", getManifestGuideVersion(context));
	}
		
	public static boolean shouldShowGuide(Context context){
	    // Starts true, so an unparsable value, such as "" before anything is saved, shows the
	    // guide; manifest 3 with saved 2 gives true, both 3 gives false.
	    boolean result = true;
 		String manifestVersionCode = getManifestGuideVersion(context);
		String saveVersionCode = getSavedGuideVersion();
		try {
			int versionCode = Integer.parseInt(manifestVersionCode);
			int saveCode = Integer.parseInt(saveVersionCode);
			result = versionCode > saveCode;			
		} catch (Exception e) {
		}
		return result;
	}
}

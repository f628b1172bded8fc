// Stands in for the device location SDK (Baidu location), written for this app.
package com.baidu.location;

/** Receives the locations a LocationClient reports, on the main thread. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

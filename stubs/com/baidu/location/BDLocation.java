// Stands in for the device location SDK (Baidu location), written for this app.
package com.baidu.location;

/** One reported location: the city the platform's geocoder gave, or null when there was no fix or no address. */
public class BDLocation {
	private final String city;
	private final String cityCode;

	BDLocation(String city, String cityCode) {
		this.city = city;
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}

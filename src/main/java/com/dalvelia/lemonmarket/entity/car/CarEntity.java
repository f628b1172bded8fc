/*
 * Holds one car listing as strings and turns some of them into display text. The constructor sets
 * every field to "", except price_month to "0.00" and is_new to "0". getMileage converts the raw
 * kilometre count into a ten-thousand-kilometre string, getThumb maps empty values to "", and
 * is_new reads the flag as a boolean. Detail in CarDetailEntity extends this class and inherits
 * these defaults.
 */
package com.dalvelia.lemonmarket.entity.car;

import com.dalvelia.lemonmarket.util.CommonUtil;

import java.text.DecimalFormat;

public class CarEntity extends DataEntity{
	
	private String id; 
	private String name;
	private String brand_id;
	private String brand_name;
	private String series_name;
	private String car_name;
	private String city_name;
	private String thumb;
	private String mileage;
	private String rate;
	private String reg_date;
	private String price_type;
	private String price;
	private String price_month;
	private String price_day;
	private String is_new;
 
	public CarEntity(){
		super();
		this.id = "";
		this.name = "";
		this.brand_id = "";
		this.brand_name = "";
		this.series_name = "";
		this.car_name = "";
		this.city_name = "";
		this.thumb = "";
		this.mileage = "";
		this.rate = "";
		this.reg_date = "";
		this.price_type = "";
		this.price = "";
		this.price_month = "0.00";
		this.price_day = "";
		this.is_new = "0";
	}
	
	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getCar_name() {
		return car_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getId() {
		return id;
	}

	/**
	 * Divides by 10000 and keeps one decimal: "123456" gives 12.3456, formatted as "12.3" plus the
	 * unit. Empty input, including null or the text "null", is written back into the field as "0"
	 * and returns "0.0" plus the unit; text that Double.valueOf cannot parse is printed as a stack
	 * trace and returned with the plain kilometre unit.
	 */
	public String getMileage() {
		String result;
		if (CommonUtil.isEmpty(mileage))
			mileage = "0";
		try {
			double littleKiloMeters = Double.valueOf(mileage) / 10000.0;
			DecimalFormat df = new DecimalFormat("###,###,##0.0");
			result = df.format(littleKiloMeters) + "万公里";
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = mileage + "公里";
		}
		return result;
	}

	public String getName() {
		return name;
	}
	
	public String getPrice() {
		return price;
	}

	public String getPrice_day() {
		return price_day;
	}

	public String getPrice_month() {
		return price_month;
	}

	public String getPrice_type() {
		return price_type;
	}
	
	public String getRate() {
		return rate;
	}
	
	public String getReg_date() {
		return reg_date;
	}
	
	public String getSeries_name() {
		return series_name;
	}
	
	public String getThumb() {
		// Maps null and the text "null" to "", so callers of getThumb get neither.
		return CommonUtil.isEmpty(thumb) ? "" : thumb;
	}
	
	public boolean is_new(){
		// True only for exactly "1"; the constructor's "0", empty text and any other value give
		// false.
		return CommonUtil.isNotEmpty(is_new) && is_new.equals("1");
	}
	
	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPrice_day(String price_day) {
		this.price_day = price_day;
	}

	public void setPrice_month(String price_month) {
		this.price_month = price_month;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}
	
	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}

/*
 * Holds one car record's fields as strings, each starting empty so getters return "" until a
 * setter runs. The only getter that transforms its value is getMileage, which formats mileage for
 * display. Every other getter returns its field unchanged.
 */
package com.dalvelia.lemonmarket.entity.car;

import com.dalvelia.lemonmarket.util.PhoneUtil;

import java.text.DecimalFormat;

public class MCarEntity extends DataEntity {
	/**
	 * Every field is a string, including prices, counts and dates, so any numeric use must parse
	 * them first.
	 */
	private String evaluating_price;
	private String id, name, thumb, mileage, price_month, create_time, status;
	private String reg_date, order_number, ratio, totalNumberOfMonths, car_id;
	private String reg_time;// 上牌日期
	private String ctime;// 车源创建时间
	private String money;

	/**
	 * Starting each field at "" means a record built field by field never exposes null for an
	 * unset value.
	 */
	public MCarEntity() {
		id = "";
		name = "";
		thumb = "";
		mileage = "";
		evaluating_price = "";
		price_month = "";
		create_time = "";
		status = "";
		reg_date = "";
		order_number = "";
		ratio = "";
		totalNumberOfMonths = "";
		car_id = "";
		reg_time = "";
		ctime = "";
		money = "";
	}

	/**
	 * car_id has a getter but no setter here, so outside code cannot change it from "".
	 */
	public String getCar_id() {
		return car_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCtime() {
		return ctime;
	}

	public String getEvaluating_price() {
		return evaluating_price;
	}

	public String getId() {
		return id;
	}

	/**
	 * When PhoneUtil.isNumeric accepts the text, the raw kilometre count is divided by 10000 and
	 * shown in units of ten thousand km with at most two decimals. For example, "123456" becomes
	 * 12.3456, formatted as "12.35万公里". Otherwise the raw text just gets the 公里 suffix, so an
	 * empty value yields "公里".
	 */
	public String getMileage() {
		String mileageStr = "";
		if (PhoneUtil.isNumeric(mileage)) {
			DecimalFormat df = new DecimalFormat("###,###,###.##");
			Long mileageL = Long.valueOf(mileage);
			mileageStr = df.format(mileageL / 10000f) + "万公里";
		} else {
			mileageStr = mileage + "公里";
		}
		return mileageStr;
	}

	public String getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public String getOrder_number() {
		return order_number;
	}

	public String getPrice_month() {
		return price_month;
	}

	public String getRatio() {
		return ratio;
	}

	public String getReg_date() {
		return reg_date;
	}

	public String getReg_time() {
		return reg_time;
	}

	public String getStatus() {
		return status;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTotalNumberOfMonths() {
		return totalNumberOfMonths;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setEvaluating_price(String evaluating_price) {
		this.evaluating_price = evaluating_price;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public void setPrice_month(String price_month) {
		this.price_month = price_month;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTotalNumberOfMonths(String totalNumberOfMonths) {
		this.totalNumberOfMonths = totalNumberOfMonths;
	}
}

/*
 * Holds a valuation reply: an Assess with price ranges, mileage, registration time and a yearly
 * forecast list, plus a list of CarEntity items. The outer constructor creates an empty Assess and
 * an empty list, and each nested constructor sets its strings to "", so a fresh object reads as
 * empty rather than null. Assess and YearPrice are non-static inner classes, so each instance is
 * tied to an enclosing AssessResultEntity.
 */
package com.dalvelia.lemonmarket.entity.car;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssessResultEntity extends DataEntity{
	
	/**
	 * 估价结果
	 * 
	 */
	public class Assess implements Serializable{
		private String buy_price;
		private String max_buy_price;
		private String max_private_price;
		private String max_sell_price;
		private String mileage;
		private String min_buy_price;
		private String min_sell_price;
		private String name;
		private String new_car_price;
		private String private_price;
		private String reg_time;
		private String sell_price;
		
		/**
		 * Starts as an empty ArrayList; setYearly_forcast replaces it, and passing null makes
		 * getYearly_forcast return null.
		 */
		private List<YearPrice> yearly_forcast;

		public String getBuy_price() {
			return buy_price;
		}

		public String getMax_buy_price() {
			return max_buy_price;
		}

		public String getMax_private_price() {
			return max_private_price;
		}

		public String getMax_sell_price() {
			return max_sell_price;
		}

		public String getMileage() {
			return mileage;
		}

		public String getMin_buy_price() {
			return min_buy_price;
		}

		public String getMin_sell_price() {
			return min_sell_price;
		}

		public String getName() {
			return name;
		}

		public String getNew_car_price() {
			return new_car_price;
		}

		public String getPrivate_price() {
			return private_price;
		}

		public String getReg_time() {
			return reg_time;
		}

		public String getSell_price() {
			return sell_price;
		}

		public List<YearPrice> getYearly_forcast(){
			return yearly_forcast;
		}

		/**
		 * Every field starts empty. A field the reply leaves out stays empty. Prices are kept as
		 * strings, not numbers.
		 */
		public Assess() {
			super();
			min_sell_price = "";
			sell_price = "";
			max_sell_price = "";
			private_price = "";
			min_buy_price = "";
			max_private_price = "";
			buy_price = "";
			max_buy_price = "";
			name = "";
			reg_time = "";
			mileage = "";
			new_car_price = "";
			yearly_forcast = new ArrayList<YearPrice>();
		}

		public void setMax_sell_price(String max_sell_price) {
			this.max_sell_price = max_sell_price;
		}

		public void setNew_car_price(String new_car_price) {
			this.new_car_price = new_car_price;
		}

		public void setYearly_forcast(List<YearPrice> yearly_forcast) {
			this.yearly_forcast = yearly_forcast;
		}
	}

	/**
	 * Each year and price pair is kept as two public strings, both starting as "".
	 */
	public class YearPrice implements Serializable {
		public String year;
		public String year_price;

		public YearPrice() {
			super();
			this.year = "";
			this.year_price = "";
		}
	}
	
	private Assess assess;
	/**
	 * Created empty in the constructor; getList returns this same list, so callers that add to it
	 * change this object's contents.
	 */
	private ArrayList<CarEntity> list;
	
	public Assess getAssess() {
		return assess;
	}
	
	public ArrayList<CarEntity> getList(){
		return list;
	}

	
	public AssessResultEntity(){
		super();
		assess = new Assess();
		list = new ArrayList<CarEntity>();
	}
	
}

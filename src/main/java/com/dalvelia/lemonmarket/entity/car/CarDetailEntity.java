/*
 * Holds the full record for one car: a Detail that extends CarEntity with many more string fields,
 * a list of picture strings and a list of AssessmentItem entries. The outer constructor leaves
 * detail null, so getDetail returns null until something assigns the field. Detail's constructor
 * sets each string field it declares to "" but leaves both lists null, and most getters return the
 * field as is.
 */
package com.dalvelia.lemonmarket.entity.car;

import java.util.List;

public class CarDetailEntity extends DataEntity{

	/**
	 * One inspection entry: entry starts as "" and the two int counts start at 0, so an entry with
	 * no data reads as 0 of 0.
	 */
	public class AssessmentItem {
		public String entry;
		public int fail_count;
		public int totle_count;

		public AssessmentItem() {
			super();
			this.entry = "";
		}
	}

	/**
	 * 车辆详细信息
	 *
	 */
	public class Detail extends CarEntity {
		/**
		 * Not set by the constructor, so this and pic_list stay null unless assigned elsewhere;
		 * getAssessment_result and getPic_list return them without a null check.
		 */
		private List<AssessmentItem> assessment_result;
		private List<String> pic_list;
		private String annual_time;
		private String assessment_division;
		private String auction_id;
		private String bank_models;
		private String c_name;
		private String car_id;
		private String car_type;
		private String car_type_id;
		private String car_up_type;
		private String check_id;
		private String cid;
		private String city_id;
		private String ctime;
		private String danger;
		private String displacement;
		private String driving_method;
		private String end_time;
		private String engine_number;
		private String eps;
		private String evaluating_price;
		private String fair_price;
		private String frame_number;
		private String hope_price;
		private String hu_type;
		private String illegal;
		private String price_count;
		private String province_id;
		private String release_date;
		private String repair;
		private String series_type;
		private String start_time;
		private String status;
		private String supplement_comment;
		private String transmission_type;
		private String type;
		private String vehicle_number_plate;
		private String web_id;
		
		public Detail() {
			// super() runs CarEntity's constructor first, so the inherited fields also get its
			// defaults, including "0.00" for price_month and "0" for is_new.
			super();
			car_id = "";
			web_id = "";
			car_up_type = "";
			c_name = "";
			bank_models = "";
			province_id = "";
			city_id = "";
			check_id = "";
			auction_id = "";
			release_date = "";
			price_count = "";
			displacement = "";
			frame_number = "";
			vehicle_number_plate = "";
			engine_number = "";
			eps = "";
			hope_price = "";
			evaluating_price = "";
			fair_price = "";
			series_type = "";
			annual_time = "";
			car_type_id = "";
			driving_method = "";
			transmission_type = "";
			car_type = "";
			hu_type = "";
			start_time = "";
			end_time = "";
			ctime = "";
			status = "";
			type = "";
			cid = "";
			repair = "";
			danger = "";
			illegal = "";
			assessment_division = "";
			supplement_comment = "";
		}
		
		public String getAnnual_time() {
			return annual_time;
		}

		public String getAssessment_division() {
			return assessment_division;
		}

		public List<AssessmentItem> getAssessment_result() {
			return assessment_result;
		}

		public String getAuction_id() {
			return auction_id;
		}

		public String getBank_models() {
			return bank_models;
		}

		public String getC_name() {
			return c_name;
		}
		
		public String getCar_id() {
			return car_id;
		}

		public String getCar_type() {
			return car_type;
		}

		public String getCar_type_id() {
			return car_type_id;
		}
		
		public String getCar_up_type() {
			return car_up_type;
		}

		public String getCheck_id() {
			return check_id;
		}

		public String getCid() {
			return cid;
		}

		public String getCity_id() {
			return city_id;
		}

		public String getCtime() {
			return ctime;
		}

		public String getDanger() {
			return danger;
		}

		public String getDisplacement() {
			return displacement;
		}

		public String getDriving_method() {
			return driving_method;
		}

		public String getEnd_time() {
			return end_time;
		}

		public String getEngine_number() {
			return engine_number;
		}

		public String getEps() {
			return eps;
		}

		public String getEvaluating_price() {
			return evaluating_price;
		}

		public String getFair_price() {
			return fair_price;
		}

		public String getFrame_number() {
			return frame_number;
		}

		public String getHope_price() {
			return hope_price;
		}

		public String getHu_type() {
			return hu_type;
		}

		public String getIllegal() {
			return illegal;
		}

		public List<String> getPic_list() {
			return pic_list;
		}

		public String getPrice_count() {
			return price_count;
		}

		public String getProvince_id() {
			return province_id;
		}

		public String getRelease_date() {
			return release_date;
		}

		public String getRepair() {
			return repair;
		}

		public String getSeries_type() {
			return series_type;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getStatus() {
			return status;
		}

		public String getSupplement_comment() {
			// Unlike the other getters here, a null comment is turned into "", so callers can
			// append or measure it directly.
			return supplement_comment == null ? "" : supplement_comment;
		}

		public String getTransmission_type() {
			return transmission_type;
		}

		public String getType() {
			return type;
		}

		public String getVehicle_number_plate() {
			return vehicle_number_plate;
		}

		public String getWeb_id() {
			return web_id;
		}
	}
	
	/**
	 * Stays null after construction; callers of getDetail must check for null before reading any
	 * field.
	 */
	private Detail detail;

	public Detail getDetail() {
		return detail;
	}
	
	/**
	 * Creates no Detail; only the DataEntity defaults apply, with result false and total 0.
	 */
	public CarDetailEntity(){
		super();
	}
}

/*
 * Wraps a single payment plan returned under the list key. Unlike the list wrapper above, the plan
 * is not created up front, so getList returns null until it is filled in.
 */
package com.dalvelia.lemonmarket.entity.car;

import java.io.Serializable;

public class PaymentsEntity extends DataEntity {
	private PaymentPlan list;

	public PaymentPlan getList() {
		return list;
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing PaymentsEntity. Every
	 * field is a string that starts empty, and each getter returns it unchanged.
	 */
	public class PaymentPlan implements Serializable {
		/**
		 * The _24 and _36 fields pair monthly and daily amounts for the two terms named in their
		 * suffixes. Bail and service money are separate one-off amounts kept beside them.
		 */
		private String ratio, totalNumberOfMonths, price_month_24, price_month_36,
				price_day_24, price_day_36, bail_money, service_money;

		/**
		 * The empty defaults let views show a blank field instead of the text "null" when the plan
		 * omits a value.
		 */
		public PaymentPlan() {
			ratio = "";
			totalNumberOfMonths = "";
			price_month_24 = "";
			price_month_36 = "";
			price_day_24 = "";
			price_day_36 = "";
			bail_money = "";
			service_money = "";
		}

		public String getBail_money() {
			return bail_money;
		}

		public String getPrice_day_24() {
			return price_day_24;
		}

		public String getPrice_day_36() {
			return price_day_36;
		}

		public String getPrice_month_24() {
			return price_month_24;
		}

		public String getPrice_month_36() {
			return price_month_36;
		}

		public String getRatio() {
			return ratio;
		}

		public String getService_money() {
			return service_money;
		}

		public String getTotalNumberOfMonths() {
			return totalNumberOfMonths;
		}

		public void setBail_money(String bail_money) {
			this.bail_money = bail_money;
		}

		public void setPrice_day_24(String price_day_24) {
			this.price_day_24 = price_day_24;
		}

		public void setPrice_day_36(String price_day_36) {
			this.price_day_36 = price_day_36;
		}

		public void setPrice_month_24(String price_month_24) {
			this.price_month_24 = price_month_24;
		}

		public void setPrice_month_36(String price_month_36) {
			this.price_month_36 = price_month_36;
		}

		public void setRatio(String ratio) {
			this.ratio = ratio;
		}

		public void setService_money(String service_money) {
			this.service_money = service_money;
		}

		public void setTotalNumberOfMonths(String totalNumberOfMonths) {
			this.totalNumberOfMonths = totalNumberOfMonths;
		}

	}

}

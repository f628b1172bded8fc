/*
 * Login result that adds a nested data object holding the API key, last login time and user id.
 */
package com.dalvelia.lemonmarket.entity.old;

public class LoginEntity extends BaseEntity {
	private Login data;

	public Login getData() {
		return data;
	}

	/**
	 * These fields have no defaults, so each getter returns null until a value is assigned.
	 */
	public class Login {
		private String api_key, last_login_time, uid;

		public String getApi_key() {
			return api_key;
		}

		public String getLast_login_time() {
			return last_login_time;
		}

		public String getUid() {
			return uid;
		}

	}
}

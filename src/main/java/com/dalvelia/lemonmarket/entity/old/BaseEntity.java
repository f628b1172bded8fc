/*
 * Base result type that carries a return code and an optional error object. isResultOk is the
 * success test that callers share.
 */
package com.dalvelia.lemonmarket.entity.old;

import com.dalvelia.lemonmarket.util.CommonUtil;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private Error error;
	private String ret_code;

	public BaseEntity() {
		ret_code = "";
	}

	/**
	 * Never returns null. With no error set, it returns a fresh Error holding the "-1"
	 * placeholders.
	 */
	public Error getError() {
		if (error != null) {
			return error;
		} else {
			return new Error();
		}
	}

	public String getRet_code() {
		return ret_code;
	}

	/**
	 * Succeeds only when ret_code is exactly "0". An empty or null code counts as failure.
	 */
	public boolean isResultOk() {
		if (CommonUtil.isNotEmpty(ret_code)) {
			return ret_code.equals("0");
		}
		return false;
	}
}

package com.dalvelia.lemonmarket.entity.car;

import java.io.Serializable;

/**
 * The reply's "header" object. Code 200 is success, 512 means not logged in.
 */
public class Header implements Serializable {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

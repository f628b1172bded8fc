/*
 * Base of every reply entity here, holding a header, a result flag and a total.
 */
package com.dalvelia.lemonmarket.entity.car;

import java.io.Serializable;

public class DataEntity implements Serializable{
	private Header header;
	private boolean result;
	private int total;
	
	public Header getHeader() {
		// A null header yields a new Header that is not stored, so changes made to it are lost.
		return header != null ? header : new Header();
	}
	public int getTotal() {
		return total;
	}
	public boolean isResult() {
		return result;
	}
	
	/**
	 * 保存解析过的header
	 * @param header
	 */
	public void setHeader(Header header) {
		this.header = header;
	}
}

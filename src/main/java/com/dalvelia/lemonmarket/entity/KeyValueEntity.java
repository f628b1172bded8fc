package com.dalvelia.lemonmarket.entity;

import java.io.Serializable;

/**
 * An id and name pair (city, province, brand, series, model, hot keyword). spell is the letter
 * the city list groups by.
 */
public class KeyValueEntity implements Serializable {
	String id;
	public String name;
	String spell;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSpell() {
		return spell;
	}
}

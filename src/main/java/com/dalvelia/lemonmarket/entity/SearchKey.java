package com.dalvelia.lemonmarket.entity;

/**
 * One saved search keyword. Stored by DbUtils in the table "SearchKey"; id is the
 * auto-increment key, so a higher id is a newer search.
 */
public class SearchKey {
	private int id;
	private String keyword;

	public SearchKey() {
	}

	public SearchKey(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}

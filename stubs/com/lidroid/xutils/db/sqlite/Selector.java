// Stands in for xUtils 2 (com.lidroid.xutils) Selector, written for this app.
package com.lidroid.xutils.db.sqlite;

/** Which entity table DbUtils.findAll reads, and its order. */
public class Selector {

	private final Class<?> entityType;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** column is a field name of the entity, never user input. */
	public Selector orderBy(String column, boolean desc) {
		orderBy = column + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The ORDER BY clause without the keywords, or null. */
	public String getOrderBy() {
		return orderBy;
	}
}

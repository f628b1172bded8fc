// Stands in for xUtils 2 (com.lidroid.xutils) WhereBuilder, written for this app.
package com.lidroid.xutils.db.sqlite;

/** One condition "column op ?"; the value goes in as its argument. */
public class WhereBuilder {

	private final String clause;
	private final String[] args;

	private WhereBuilder(String clause, String[] args) {
		this.clause = clause;
		this.args = args;
	}

	/** column and op come from the app's code; value is bound as a parameter. */
	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column + " " + op + " ?", new String[] { String.valueOf(value) });
	}

	public String getClause() {
		return clause;
	}

	public String[] getArgs() {
		return args;
	}
}

// Stands in for xUtils 2 (com.lidroid.xutils) DbUtils, written for this app.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores entities in xutils.db: one table per class, named after its simple name, one column per
 * non-static non-transient field (int/long INTEGER, others TEXT). A field named id is the
 * auto-increment key. Tables are created when first used.
 */
public class DbUtils {

	private static final String DB_NAME = "xutils.db";

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}

	/** Inserts the entity and sets its id field to the new row id. */
	public void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTableIfNotExist(type);
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field field : columns(type)) {
				if (field.getName().equals("id")) {
					idField = field;
					continue;
				}
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(field.getName());
				} else if (isInteger(field)) {
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					values.put(field.getName(), String.valueOf(value));
				}
			}
			long rowId = db.insertOrThrow(type.getSimpleName(), null, values);
			if (idField != null) {
				if (idField.getType() == long.class) {
					idField.setLong(entity, rowId);
				} else {
					idField.setInt(entity, (int) rowId);
				}
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			createTableIfNotExist(entityType);
			db.delete(entityType.getSimpleName(), whereBuilder.getClause(), whereBuilder.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTableIfNotExist(entityType);
			db.delete(entityType.getSimpleName(), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Reads every row of the selector's table, in its order, as new entities. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		try {
			// Creating a missing table here means a table never written to gives an empty list,
			// while xUtils 2 returns null from findAll when the entity's table does not exist yet.
			createTableIfNotExist(type);
			List<Field> fields = columns(type);
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<T> list = new ArrayList<T>();
			Cursor cursor = db.query(type.getSimpleName(), null, null, null, null, null, selector.getOrderBy());
			try {
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field field : fields) {
						int index = cursor.getColumnIndexOrThrow(field.getName());
						if (cursor.isNull(index)) {
							continue;
						}
						if (field.getType() == int.class || field.getType() == Integer.class) {
							field.set(entity, cursor.getInt(index));
						} else if (field.getType() == long.class || field.getType() == Long.class) {
							field.set(entity, cursor.getLong(index));
						} else {
							field.set(entity, cursor.getString(index));
						}
					}
					list.add((T) entity);
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (SQLException | IllegalArgumentException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (");
		boolean first = true;
		for (Field field : columns(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(field.getName());
			if (field.getName().equals("id")) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(isInteger(field) ? " INTEGER" : " TEXT");
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	/** The class's own non-static non-transient fields, made accessible. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static boolean isInteger(Field field) {
		Class<?> t = field.getType();
		return t == int.class || t == long.class || t == Integer.class || t == Long.class;
	}
}

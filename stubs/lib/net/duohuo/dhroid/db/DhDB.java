// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: entities kept
// in Android SQLite, one table per class (its simple name), one column per field (its name) except
// static fields and those marked @NoColumn. Tables are made, and missing columns added, on first use.
// The key is the field marked @Column(pk = true), else a field named id, else the first column.
// The where strings are the SQL after WHERE as the callers write it; ":field" is read as field.
package net.duohuo.dhroid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.NoColumn;
import net.duohuo.dhroid.ioc.IocContainer;

public class DhDB {
	private SQLiteDatabase db;
	private final Set<Class<?>> tablesReady = new HashSet<Class<?>>();

	/** Opens or creates the database file in the application's database folder. */
	public synchronized void init(String name, int version) {
		Context context = IocContainer.getShare().getApplication();
		db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		db.setVersion(version);
		tablesReady.clear();
	}

	/** The first matching row, or null. */
	public <T> T queryFrist(Class<T> clazz, String where) {
		List<T> list = query(clazz, where, " limit 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> queryList(Class<T> clazz, String where) {
		return query(clazz, where, "");
	}

	/** A plain insert; it throws when the key is taken. */
	public void save(Object entity) {
		List<Field> columns = columns(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			names.append(i == 0 ? "" : ",").append('"').append(columns.get(i).getName()).append('"');
			marks.append(i == 0 ? "?" : ",?");
			args[i] = value(columns.get(i), entity);
		}
		table(entity.getClass()).execSQL("INSERT INTO " + tableName(entity.getClass()) + " (" + names + ") VALUES ("
				+ marks + ")", args);
	}

	/** Writes every column of the row with the entity's key. */
	public void update(Object entity) {
		List<Field> columns = columns(entity.getClass());
		StringBuilder sets = new StringBuilder();
		Object[] args = new Object[columns.size() + 1];
		for (int i = 0; i < columns.size(); i++) {
			sets.append(i == 0 ? "" : ",").append('"').append(columns.get(i).getName()).append("\"=?");
			args[i] = value(columns.get(i), entity);
		}
		Field key = key(entity.getClass());
		args[columns.size()] = value(key, entity);
		table(entity.getClass()).execSQL("UPDATE " + tableName(entity.getClass()) + " SET " + sets + " WHERE \""
				+ key.getName() + "\" IS ?", args);
	}

	/** Deletes the row with the entity's key; null does nothing. */
	public void delete(Object entity) {
		if (entity == null) {
			return;
		}
		Field key = key(entity.getClass());
		table(entity.getClass()).execSQL("DELETE FROM " + tableName(entity.getClass()) + " WHERE \"" + key.getName()
				+ "\" IS ?", new Object[] { value(key, entity) });
	}

	public void execProxy(SqlProxy proxy) {
		table(proxy.clazz).execSQL("DELETE FROM " + tableName(proxy.clazz)
				+ (proxy.where == null ? "" : " WHERE " + fields(proxy.where)));
	}

	private <T> List<T> query(Class<T> clazz, String where, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = table(clazz).rawQuery("SELECT * FROM " + tableName(clazz)
				+ (where == null ? "" : " WHERE " + fields(where)) + limit, null);
		try {
			while (cursor.moveToNext()) {
				list.add(read(clazz, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private <T> T read(Class<T> clazz, Cursor cursor) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : columns(clazz)) {
				int i = cursor.getColumnIndex(field.getName());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> type = field.getType();
				Object value;
				if (type == int.class || type == Integer.class) {
					value = cursor.getInt(i);
				} else if (type == long.class || type == Long.class) {
					value = cursor.getLong(i);
				} else if (type == double.class || type == Double.class) {
					value = cursor.getDouble(i);
				} else if (type == float.class || type == Float.class) {
					value = cursor.getFloat(i);
				} else if (type == boolean.class || type == Boolean.class) {
					value = cursor.getInt(i) != 0;
				} else if (type == Date.class) {
					value = new Date(cursor.getLong(i));
				} else if (type == String.class) {
					value = cursor.getString(i);
				} else {
					continue;
				}
				field.set(entity, value);
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + clazz.getName(), e);
		}
	}

	/** The database, with the entity's table made or brought up to its fields. */
	private synchronized SQLiteDatabase table(Class<?> clazz) {
		if (db == null) {
			init("dhdb.db", Const.DATABASE_VERSION);
		}
		if (tablesReady.add(clazz)) {
			Set<String> present = new HashSet<String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName(clazz) + ")", null);
			while (cursor.moveToNext()) {
				present.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
			}
			cursor.close();
			StringBuilder create = new StringBuilder();
			for (Field field : columns(clazz)) {
				String column = '"' + field.getName() + "\" " + sqlType(field.getType());
				Column ann = field.getAnnotation(Column.class);
				if (ann != null && ann.pk()) {
					column += " PRIMARY KEY";
				}
				if (present.isEmpty()) {
					create.append(create.length() == 0 ? "" : ",").append(column);
				} else if (!present.contains(field.getName().toLowerCase())) {
					db.execSQL("ALTER TABLE " + tableName(clazz) + " ADD COLUMN " + column.replace(" PRIMARY KEY", ""));
				}
			}
			if (present.isEmpty()) {
				db.execSQL("CREATE TABLE " + tableName(clazz) + " (" + create + ")");
			}
		}
		return db;
	}

	private static String tableName(Class<?> clazz) {
		return '"' + clazz.getSimpleName() + '"';
	}

	/** ":name" placeholders in a where string become the column name. */
	private static String fields(String where) {
		return where.replaceAll(":([A-Za-z_])", "$1");
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> columns = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
						&& !field.isAnnotationPresent(NoColumn.class)) {
					field.setAccessible(true);
					columns.add(field);
				}
			}
		}
		return columns;
	}

	private static Field key(Class<?> clazz) {
		List<Field> columns = columns(clazz);
		for (Field field : columns) {
			Column ann = field.getAnnotation(Column.class);
			if (ann != null && ann.pk()) {
				return field;
			}
		}
		for (Field field : columns) {
			if (field.getName().equalsIgnoreCase("id")) {
				return field;
			}
		}
		return columns.get(0);
	}

	private static String sqlType(Class<?> type) {
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		}
		return "TEXT";
	}

	/** The field's value as SQLite binds it. */
	private static Object value(Field field, Object entity) {
		Object value;
		try {
			value = field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value == null || value instanceof Number) {
			return value;
		}
		return value.toString();
	}
}

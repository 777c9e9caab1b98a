// Replacement for xUtils 2 (com.lidroid.xutils): a small working DbUtils over android.database.sqlite.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * Stores plain objects in SQLite without annotations. The table of a class is its full name with
 * '.' replaced by '_'. Its columns are the class's own and inherited fields that are neither
 * static nor transient and hold a number, boolean, char or String; other fields are not stored.
 * The int or long field "id" is the auto-increment primary key. The table is made on the first
 * save.
 */
public class DbUtils {
	private static final String TAG = "DbUtils";
	private static final HashMap<String, DbUtils> sInstances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase mDatabase;
	private boolean mAllowTransaction = false;
	private boolean mDebug = false;

	public static class DaoConfig {
		private final Context mContext;
		private String mDbName = "xUtils.db";

		public DaoConfig(Context context) {
			mContext = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			mDbName = dbName;
		}
	}

	private DbUtils(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * Opens the database named in the config, or returns the instance already open on it.
	 */
	public static synchronized DbUtils create(DaoConfig config) {
		String path = config.mContext.getDatabasePath(config.mDbName).getPath();
		DbUtils dbUtils = sInstances.get(path);
		if (dbUtils == null || !dbUtils.mDatabase.isOpen()) {
			dbUtils = new DbUtils(config.mContext.openOrCreateDatabase(config.mDbName, Context.MODE_PRIVATE, null));
			sInstances.put(path, dbUtils);
		}
		return dbUtils;
	}

	/**
	 * With transactions allowed, each list save is one transaction.
	 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		mAllowTransaction = allowTransaction;
		return this;
	}

	/**
	 * In debug mode each statement is logged.
	 */
	public DbUtils configDebug(boolean debug) {
		mDebug = debug;
		return this;
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(entityType) });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * @return the selected rows as new objects of the selector's class, or null if the table
	 *         does not exist yet
	 */
	public List<?> findAll(Selector selector) throws DbException {
		Class<?> entityType = selector.getEntityType();
		if (!tableIsExist(entityType)) {
			return null;
		}
		String sql = selector.toString();
		debugSql(sql);
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			List<Field> columns = columns(entityType);
			Constructor<?> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			cursor = mDatabase.rawQuery(sql, selector.getBindArgs());
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, readColumn(cursor, index, field.getType()));
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Inserts each entity as a new row and writes the id the row got into its "id" field.
	 */
	public void saveBindingIdAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		Class<?> entityType = entities.get(0).getClass();
		if (mAllowTransaction) {
			mDatabase.beginTransaction();
		}
		try {
			createTableIfNotExist(entityType);
			String table = tableName(entityType);
			for (Object entity : entities) {
				ContentValues values = new ContentValues();
				Field idField = null;
				for (Field field : columns(entity.getClass())) {
					// Only a field named "id" is taken as the key here; xUtils 2 also takes a
					// field marked @Id or one named "_id".
					if (field.getName().equals("id")) {
						idField = field;
					} else {
						putColumn(values, field.getName(), field.get(entity));
					}
				}
				if (idField == null) {
					throw new DbException("No id field in " + entity.getClass().getName());
				}
				debugSql("INSERT INTO " + table + " " + values.keySet());
				long id = mDatabase.insertOrThrow(table, null, values);
				if (idField.getType() == long.class || idField.getType() == Long.class) {
					idField.set(entity, Long.valueOf(id));
				} else {
					idField.set(entity, Integer.valueOf((int) id));
				}
			}
			if (mAllowTransaction) {
				mDatabase.setTransactionSuccessful();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (mAllowTransaction) {
				mDatabase.endTransaction();
			}
		}
	}

	public void execNonQuery(String sql) throws DbException {
		debugSql(sql);
		try {
			mDatabase.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"");
		sql.append(tableName(entityType)).append("\" (");
		boolean hasId = false;
		for (Field field : columns(entityType)) {
			Class<?> type = field.getType();
			sql.append('"').append(field.getName()).append('"');
			if (field.getName().equals("id") && (type == int.class || type == Integer.class
					|| type == long.class || type == Long.class)) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				hasId = true;
			} else if (type == String.class || type == char.class || type == Character.class) {
				sql.append(" TEXT");
			} else if (type == double.class || type == Double.class || type == float.class
					|| type == Float.class) {
				sql.append(" REAL");
			} else {
				sql.append(" INTEGER");
			}
			sql.append(", ");
		}
		if (!hasId) {
			throw new DbException("No int or long id field in " + entityType.getName());
		}
		sql.setLength(sql.length() - 2);
		sql.append(")");
		execNonQuery(sql.toString());
	}

	private static String tableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> columns = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
						&& !field.isSynthetic() && isColumnType(field.getType())) {
					field.setAccessible(true);
					columns.add(field);
				}
			}
		}
		return columns;
	}

	private static boolean isColumnType(Class<?> type) {
		// Date, java.sql.Date and byte[] fields, which xUtils 2 stores through its column
		// converters, fail this test here, so they get no column and are neither saved nor read.
		return type.isPrimitive() || type == String.class || type == Integer.class
				|| type == Long.class || type == Short.class || type == Byte.class
				|| type == Double.class || type == Float.class || type == Boolean.class
				|| type == Character.class;
	}

	private static void putColumn(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value).booleanValue() ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, Double.valueOf(((Number) value).doubleValue()));
		} else if (value instanceof Number) {
			values.put(column, Long.valueOf(((Number) value).longValue()));
		} else {
			values.put(column, value.toString());
		}
	}

	private static Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(cursor.getLong(index));
		} else if (type == short.class || type == Short.class) {
			return Short.valueOf(cursor.getShort(index));
		} else if (type == byte.class || type == Byte.class) {
			return Byte.valueOf((byte) cursor.getInt(index));
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(cursor.getDouble(index));
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(cursor.getFloat(index));
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(cursor.getInt(index) != 0);
		} else {
			String text = cursor.getString(index);
			return Character.valueOf(text.length() > 0 ? text.charAt(0) : '\0');
		}
	}

	private void debugSql(String sql) {
		if (mDebug) {
			Log.d(TAG, sql);
		}
	}
}

// Replacement for afinal's FinalDb (not served by any registry), on real SQLite.
// An entity class maps to the table named by the class's full name with '.' turned into '_'
// (afinal's rule); its non-static fields map to columns of the same names, and a field named "id"
// or "_id" is the primary key. A missing table is created on use.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final HashMap<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens (or creates) the database file dbName in the app's databases folder. */
	public static synchronized FinalDb create(Context context, String dbName) {
		File file = context.getDatabasePath(dbName);
		FinalDb dao = daoMap.get(file.getAbsolutePath());
		if (dao == null || !dao.db.isOpen()) {
			file.getParentFile().mkdirs();
			dao = new FinalDb(SQLiteDatabase.openOrCreateDatabase(file, null));
			daoMap.put(file.getAbsolutePath(), dao);
		}
		return dao;
	}

	/** SELECT * FROM the class's table WHERE strWhere ORDER BY orderBy ASC, one entity per row. */
	public <T> List<T> findAllByWhereOrderByAsc(Class<T> clazz, String strWhere, String orderBy) {
		checkTableExist(clazz);
		String sql = "SELECT * FROM " + quote(getTableName(clazz)) + " WHERE " + strWhere + " ORDER BY " + orderBy
				+ " ASC";
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			List<Field> fields = fields(clazz);
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int col = cursor.getColumnIndex(f.getName());
					if (col >= 0 && !cursor.isNull(col)) {
						f.set(entity, read(cursor, col, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor c, int col, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return c.getInt(col);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(col);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(col);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(col);
		} else if (type == boolean.class || type == Boolean.class) {
			String s = c.getString(col);
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		}
		return c.getString(col);
	}

	private void checkTableExist(Class<?> clazz) {
		String table = getTableName(clazz);
		if (checkedTables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
		boolean first = true;
		for (Field f : fields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			Class<?> t = f.getType();
			boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class
					|| t == boolean.class || t == Boolean.class;
			boolean real = t == double.class || t == Double.class || t == float.class || t == Float.class;
			sql.append(quote(f.getName())).append(integer ? " INTEGER" : real ? " REAL" : " TEXT");
			if (isId(f)) {
				sql.append(integer ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(")");
		db.execSQL(sql.toString());
		checkedTables.add(table);
	}

	private static String getTableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}

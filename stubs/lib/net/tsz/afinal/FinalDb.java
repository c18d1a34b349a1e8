/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal), which no registry serves. Each class is a real
 * SQLite table, named by its @Table annotation or else by the class's simple name, with a column
 * per field; an int field "id" is the autoincrement key. A table is created when first used, and
 * rows read back become new objects. The where-strings come from the caller as given; the values
 * FinalDb itself writes go in as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;
    // Tables this instance has created or found. An upgrade drops tables while this instance first
    // opens the database, before any name is added here.
    private final Set<String> tables = new HashSet<String>();

    private FinalDb(Context context, String dbName, int version, final DbUpdateListener listener) {
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener, this stub leaves the old tables in place on an upgrade,
                // whereas afinal drops all of them.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    /**
     * isDebug is ignored here; afinal uses it to log the SQL it runs.
     */
    public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
            DbUpdateListener dbUpdateListener) {
        return new FinalDb(context, dbName, dbVersion, dbUpdateListener);
    }

    public void save(Object entity) {
        tableFor(entity.getClass()).insert(tableName(entity.getClass()), null, values(entity));
    }

    public void update(Object entity, String strWhere) {
        tableFor(entity.getClass()).update(tableName(entity.getClass()), values(entity), strWhere, null);
    }

    public void deleteAll(Class<?> clazz) {
        tableFor(clazz).delete(tableName(clazz), null, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = tableFor(clazz).query(tableName(clazz), null, strWhere, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        // Without @Table this stub uses the simple class name, whereas afinal uses the full class
        // name with its dots turned into underscores.
        return table != null ? table.name() : clazz.getSimpleName();
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isKey(Field field) {
        // Here only an int field named id is the key, whereas afinal also takes a field marked @Id
        // or one named _id.
        return field.getName().equals("id") && field.getType() == int.class;
    }

    /** Opens the database and creates the class's table when it is not there yet. */
    private SQLiteDatabase tableFor(Class<?> clazz) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!tables.add(tableName(clazz))) {
            return db;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        String separator = "";
        for (Field field : columns(clazz)) {
            sql.append(separator).append(field.getName());
            Class<?> type = field.getType();
            if (isKey(field)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                sql.append(" REAL");
            } else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
                sql.append(" INTEGER");
            } else {
                sql.append(" TEXT");
            }
            separator = ", ";
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                if (isKey(field)) {
                    continue;
                }
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}

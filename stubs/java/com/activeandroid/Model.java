// Stand-in for ActiveAndroid (not served by any registry): written from this app's callers.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * A row of the table named by the subclass's @Table; each @Column field is a column. Tables are
 * created on first use, with an "Id" key that save() fills in.
 */
public abstract class Model {
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

    private Long mId;

    public static synchronized void initialize(Context context) {
        sDatabase = new SQLiteOpenHelper(context, "ActiveAndroid.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        sCreated.clear();
    }

    /** The database with the table of the given model class in it. */
    public static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : type.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    Class<?> t = field.getType();
                    sql.append(", ").append(column.name()).append(t == int.class || t == long.class
                            || t == boolean.class ? " INTEGER" : t == float.class || t == double.class ? " REAL" : " TEXT");
                }
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return sDatabase;
    }

    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    public final Long getId() {
        return mId;
    }

    /**
     * ActiveAndroid's save returns the row id, but this one returns nothing, so callers read the
     * id back through getId.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            // Only public @Column fields are found here through getFields, and each value goes in
            // as its toString text. ActiveAndroid also maps non-public fields and stores typed
            // values.
            for (Field field : getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    Object value = field.get(this);
                    values.put(column.name(), value == null ? null : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = database(getClass());
        if (mId == null) {
            mId = db.insert(tableName(getClass()), null, values);
        } else {
            db.update(tableName(getClass()), values, "Id = ?", new String[]{mId.toString()});
        }
    }

    /** Fills a new instance from the cursor's current row. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        T model = type.newInstance();
        ((Model) model).mId = cursor.getLong(cursor.getColumnIndex("Id"));
        for (Field field : type.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                int index = cursor.getColumnIndex(column.name());
                Class<?> t = field.getType();
                if (t == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (t == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (t == boolean.class) {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                } else if (t == float.class) {
                    field.setFloat(model, cursor.getFloat(index));
                } else if (t == double.class) {
                    field.setDouble(model, cursor.getDouble(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
        }
        return model;
    }
}

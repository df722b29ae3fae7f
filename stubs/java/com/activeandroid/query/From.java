// Stand-in for ActiveAndroid (not served by any registry): written from this app's callers.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;

import java.util.ArrayList;

/** The table and the where clause of a Select or a Delete. */
public class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArgs = new Object[0];

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    /** The matching rows; a Delete removes them and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> ArrayList<T> execute() {
        String table = Model.tableName(mType);
        String where = mWhere == null ? "" : " WHERE " + mWhere;
        if (mDelete) {
            Model.database(mType).execSQL("DELETE FROM " + table + where, mArgs);
            return null;
        }
        String[] args = new String[mArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(mArgs[i]);
        }
        ArrayList<T> rows = new ArrayList<T>();
        Cursor cursor = Model.database(mType).rawQuery("SELECT * FROM " + table + where + " ORDER BY Id", args);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(mType, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        ArrayList<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}

// Stand-in for ActiveAndroid (not served by any registry): written from this app's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Select().from(Type.class).where(sql, args...).execute() or executeSingle(). */
public class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}

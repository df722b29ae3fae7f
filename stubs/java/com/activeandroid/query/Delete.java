// Stand-in for ActiveAndroid (not served by any registry): written from this app's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Delete().from(Type.class).where(sql, args...).execute() deletes the matching rows. */
public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}

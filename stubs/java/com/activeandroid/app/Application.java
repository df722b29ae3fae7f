// Stand-in for ActiveAndroid (not served by any registry): written from this app's callers.
package com.activeandroid.app;

import com.activeandroid.Model;

/** Opens the app's SQLite database for the models when the application starts. */
public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Model.initialize(this);
    }
}

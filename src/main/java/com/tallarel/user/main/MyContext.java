/*
 * Static holder of the application context that hands out the app's one private preferences file;
 * init must run first, since getInstance returns null until then.
 */
package com.tallarel.user.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局Context, 持有应用唯一的SharedPreferences
 */
public class MyContext {
    private static final String PREFS_NAME = "tallarel_user";
    private static MyContext instance;
    private Context context;

    private MyContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new MyContext(context);
    }

    public static MyContext getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

// Stand-in for LitePal (not served): keeps the context and the one SQLite database the models live in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            sDatabase = sContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return sDatabase;
    }
}

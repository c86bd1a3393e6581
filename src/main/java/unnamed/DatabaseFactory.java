package unnamed;

import android.content.Context;

/**
 * Opens the app's database (alarms and saved lock-screen notifications).
 */
public class DatabaseFactory {
    private static final String DB_NAME = "lock_clock.db";

    public static DaoMaster.DatabaseOpenHelper getOpenHelperWarp(Context context) {
        // Schema version 1 is the only one, so there is no upgrade step yet.
        return new DaoMaster.DatabaseOpenHelper(context, DB_NAME) {
        };
    }
}

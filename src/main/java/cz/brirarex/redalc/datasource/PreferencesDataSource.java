/*
 * Deletes every row of the day_record, day and start_amount tables in one transaction. Either all
 * three are emptied, or, if any delete throws, all three are rolled back; other tables such as
 * messages are left as they are.
 */
package cz.brirarex.redalc.datasource;

import android.database.sqlite.SQLiteDatabase;

public class PreferencesDataSource extends BaseDataSource {

    PreferencesDataSource(final SQLiteDatabase database) {
        super(database);
    }

    public void clearDatabase() {
        database.beginTransaction();
        try {
            database.delete("day_record", null, null);
            database.delete("day", null, null);
            database.delete("start_amount", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}

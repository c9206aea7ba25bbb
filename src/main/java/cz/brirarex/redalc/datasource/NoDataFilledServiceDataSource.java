/*
 * Holds only the database passed to its package-level constructor and adds no queries.
 */
package cz.brirarex.redalc.datasource;

import android.database.sqlite.SQLiteDatabase;

public class NoDataFilledServiceDataSource extends BaseDataSource {

    NoDataFilledServiceDataSource(final SQLiteDatabase database) {
        super(database);
    }

}

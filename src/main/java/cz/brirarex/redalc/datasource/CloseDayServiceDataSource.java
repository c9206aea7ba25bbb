package cz.brirarex.redalc.datasource;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-alone dedicated datasource for closing days
 *
 */
public class CloseDayServiceDataSource extends BaseDataSource {

    /**
     * Adds nothing to the base operations; created through DataSourceFactory by its database
     * constructor.
     */
    CloseDayServiceDataSource(SQLiteDatabase database) {
        super(database);
    }

}

/*
 * Keeps a baseline record of drinks for each weekday. start_amount has one column per weekday,
 * monday through sunday, each holding the _id of a day_record row with wine, wine_glass, beer and
 * drink counts. A start_amount row is inserted only when the table is empty. Saving creates or
 * overwrites the linked record, and reading follows the link back. getStartAmountColumnByDayOfWeek
 * maps indices 0 (Monday) through 6 (Sunday) to column names and is shared with
 * TargetAmountDataSource.
 */
package cz.brirarex.redalc.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.brirarex.redalc.datasource.dto.DayRecordDTO;

public class StartAmountDataSource extends BaseDataSource {

    StartAmountDataSource(final SQLiteDatabase database) {
        super(database);
    }

    public void saveStartAmountDayRecord(final int day, final int wine, final int wineGlass, final int beer, final int drink) {
        // This is resolved before the transaction, so an invalid day throws IllegalStateException
        // without touching the database.
        final String startAmountColumn = getStartAmountColumnByDayOfWeek(day);
        final ContentValues dayRecordContentValues = new ContentValues();
        dayRecordContentValues.put("wine", wine);
        dayRecordContentValues.put("wine_glass", wineGlass);
        dayRecordContentValues.put("beer", beer);
        dayRecordContentValues.put("drink", drink);

        // The lookup and the writes share one transaction, so a new day_record row and the link to
        // it are committed together or not at all.
        database.beginTransaction();
        try {
            final Cursor startAmountCursor = database.query("start_amount", new String[]{startAmountColumn}, null, null, null, null, null);
            if (startAmountCursor.moveToFirst()) {
                // The row exists but this weekday has no record yet, so a record is inserted and
                // its id is stored. The update has no where clause, so it sets the column on every
                // start_amount row.
                if (startAmountCursor.isNull(0)) {
                    final int dayRecordId = (int) database.insert("day_record", null, dayRecordContentValues);
                    ContentValues startAmountContentValues = new ContentValues();
                    startAmountContentValues.put(startAmountColumn, dayRecordId);
                    database.update("start_amount", startAmountContentValues, null, null);
                } else {
                    // A record is already linked, so its counts are overwritten in place and the
                    // stored id stays the same.
                    database.update("day_record", dayRecordContentValues, "_id=?", new String[]{startAmountCursor.getString(0)});
                }
            } else {
                // The table is empty, so the record and the first start_amount row are created;
                // the other weekday columns start empty.
                final int dayRecordId = (int) database.insert("day_record", null, dayRecordContentValues);
                ContentValues startAmountContentValues = new ContentValues();
                startAmountContentValues.put(startAmountColumn, dayRecordId);
                database.insert("start_amount", null, startAmountContentValues);
            }
            startAmountCursor.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Returns null when there is no start_amount row or this weekday's column is empty. Otherwise
     * it loads the linked record through getDayRecordById.
     */
    public DayRecordDTO getStartAmountDayRecordByDayOfWeek(int day) {
        final Integer dayRecordId = getStartAmountDayRecordId(day);
        if (dayRecordId == null) {
            return null;
        }
        return getDayRecordById(dayRecordId);
    }

    private Integer getStartAmountDayRecordId(final int day) {
        Integer ret = null;

        final String startAmountColumn = getStartAmountColumnByDayOfWeek(day);
        final Cursor startAmountCursor = database.query("start_amount", new String[]{startAmountColumn}, null, null, null, null, null);
        // A missing row and a NULL column both leave ret null.
        if (startAmountCursor.moveToFirst() && !startAmountCursor.isNull(0)) {
            ret = startAmountCursor.getInt(0);
        }
        startAmountCursor.close();
        return ret;
    }

    /**
     * Package-level so that other data sources use the same index order. For example, 4 yields
     * friday, and 7 or -1 throws.
     */
    static String getStartAmountColumnByDayOfWeek(final int day) {
        final String startAmountColumn;
        switch (day) {
            case 0:
                startAmountColumn = "monday";
                break;
            case 1:
                startAmountColumn = "tuesday";
                break;
            case 2:
                startAmountColumn = "wednesday";
                break;
            case 3:
                startAmountColumn = "thursday";
                break;
            case 4:
                startAmountColumn = "friday";
                break;
            case 5:
                startAmountColumn = "saturday";
                break;
            case 6:
                startAmountColumn = "sunday";
                break;
            default:
                throw new IllegalStateException(day + " is not a valid day of week (0-6).");
        }
        return startAmountColumn;
    }
}

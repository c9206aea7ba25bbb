/*
 * Stores text messages in the messages table and reads them back newest first. Each save stamps
 * the current time through DateHelper and tags the row with the message type constant. The read
 * method returns a raw cursor, which the caller must close.
 */
package cz.brirarex.redalc.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Date;

public class MessagesDataSource extends BaseDataSource {

    MessagesDataSource(final SQLiteDatabase database) {
        super(database);
    }

    public Cursor getAllMessagesCursor() {
        return database.query("messages", null, null, null, null, null, "time DESC");
    }

    public long saveTextMessage(final String message) {
        final ContentValues messageValues = new ContentValues();
        messageValues.put("time", DateHelper.formatDateTime(new Date()));
        messageValues.put("type", DatabaseConstants.Messages.TYPE_MESSAGE);
        messageValues.put("content", message);
        // Returns the new row id, or -1 if the insert fails.
        return database.insert("messages", null, messageValues);
    }
}

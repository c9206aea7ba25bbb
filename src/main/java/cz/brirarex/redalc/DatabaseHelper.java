/*
 * Creates and migrates the app's local SQLite database from the table and column names in
 * DatabaseConstants. SQLiteOpenHelper calls onCreate when the database file does not exist yet,
 * and the tables are then built directly at the current schema. On an existing file with a lower
 * stored version it calls onUpgrade, which adds the columns that older versions lack. The
 * createXxxTable helpers each issue one CREATE TABLE statement and are called only from onCreate.
 */
package cz.brirarex.redalc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Databázový pomocník pro vytvoření instance lokální databáze aplikace.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "redalc.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version, so each
	 * increase needs a matching case there.
	 */
	private static final int DATABASE_VERSION = 3;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * day_record is created first because start_amount and day declare foreign keys to it. A fresh
	 * install gets every column here, so none of the onUpgrade steps apply to it.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		createDayRecordTable(database);
		createStartAmountTable(database);
		createDayTable(database);
		createMessageTable(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

		// The cases have no break, so they run as a chain. A version 1 database gets both
		// psych_help and doctor_appointment, and a version 2 database gets only
		// doctor_appointment.
		switch (oldVersion) {
		case 1:
			db.execSQL("alter table " + DatabaseConstants.Day.TABLE + " add column " + DatabaseConstants.Day.PSYCH_HELP
					+ " integer");
		case 2:
			db.execSQL("alter table " + DatabaseConstants.Day.TABLE + " add column "
					+ DatabaseConstants.Day.DOCTOR_APPOINTMENT + " integer");
		}
	}

	/**
	 * Holds one integer count per drink kind; the _ID column is the key that day and start_amount
	 * refer to.
	 */
	private void createDayRecordTable(SQLiteDatabase database) {
		database.execSQL("create table " + DatabaseConstants.DayRecord.TABLE + " (" + DatabaseConstants.DayRecord._ID
				+ " integer primary key," + DatabaseConstants.DayRecord.WINE + " integer,"
				+ DatabaseConstants.DayRecord.WINE_GLASS + " integer," + DatabaseConstants.DayRecord.BEER
				+ " integer," + DatabaseConstants.DayRecord.DRINK + " integer" + ");");
	}

	/**
	 * Seven weekday columns, each declared as a foreign key to day_record._ID, so a starting
	 * amount is stored per day of the week.
	 */
	private void createStartAmountTable(SQLiteDatabase database) {
		database.execSQL("create table " + DatabaseConstants.StartAmount.TABLE + " ("
				+ DatabaseConstants.StartAmount._ID + " integer primary key," + DatabaseConstants.StartAmount.MONDAY
				+ " integer," + DatabaseConstants.StartAmount.TUESDAY + " integer,"
				+ DatabaseConstants.StartAmount.WEDNESDAY + " integer," + DatabaseConstants.StartAmount.THURSDAY
				+ " integer," + DatabaseConstants.StartAmount.FRIDAY + " integer,"
				+ DatabaseConstants.StartAmount.SATURDAY + " integer," + DatabaseConstants.StartAmount.SUNDAY
				+ " integer," + "foreign key(" + DatabaseConstants.StartAmount.MONDAY + ") references "
				+ DatabaseConstants.DayRecord.TABLE + "(" + DatabaseConstants.DayRecord._ID + ")," + "foreign key("
				+ DatabaseConstants.StartAmount.TUESDAY + ") references " + DatabaseConstants.DayRecord.TABLE + "("
				+ DatabaseConstants.DayRecord._ID + ")," + "foreign key(" + DatabaseConstants.StartAmount.WEDNESDAY
				+ ") references " + DatabaseConstants.DayRecord.TABLE + "(" + DatabaseConstants.DayRecord._ID + "),"
				+ "foreign key(" + DatabaseConstants.StartAmount.THURSDAY + ") references "
				+ DatabaseConstants.DayRecord.TABLE + "(" + DatabaseConstants.DayRecord._ID + ")," + "foreign key("
				+ DatabaseConstants.StartAmount.FRIDAY + ") references " + DatabaseConstants.DayRecord.TABLE + "("
				+ DatabaseConstants.DayRecord._ID + ")," + "foreign key(" + DatabaseConstants.StartAmount.SATURDAY
				+ ") references " + DatabaseConstants.DayRecord.TABLE + "(" + DatabaseConstants.DayRecord._ID + "),"
				+ "foreign key(" + DatabaseConstants.StartAmount.SUNDAY + ") references "
				+ DatabaseConstants.DayRecord.TABLE + "(" + DatabaseConstants.DayRecord._ID + ")" + ");");
	}

	/**
	 * The date is stored as text and target as real; the remaining columns are integers, including
	 * the status codes from DatabaseConstants.Day, and day_record links the day to its drink
	 * counts.
	 */
	private void createDayTable(SQLiteDatabase database) {
		database.execSQL("create table " + DatabaseConstants.Day.TABLE + " (" + DatabaseConstants.Day._ID
				+ " integer primary key," + DatabaseConstants.Day.DATE + " text,"
				+ DatabaseConstants.Day.DOCTOR_APPOINTMENT + " text," + DatabaseConstants.Day.SEND_REPORT_DAY_STATUS
				+ " integer," + DatabaseConstants.Day.COMPUTE_WHO_TEST_STATUS + " integer,"
				+ DatabaseConstants.Day.IS_RISK_DAY + " integer," + DatabaseConstants.Day.TARGET + " real,"
				+ DatabaseConstants.Day.ALCOHOL_FREE + " integer," + DatabaseConstants.Day.DRUG_HELP + " integer,"
				+ DatabaseConstants.Day.PSYCH_HELP + " integer," + DatabaseConstants.Day.DAY_CLOSED + " integer,"
				+ DatabaseConstants.Day.DAY_RECORD + " integer," + "foreign key(" + DatabaseConstants.Day.DAY_RECORD
				+ ") references " + DatabaseConstants.DayRecord.TABLE + "(" + DatabaseConstants.DayRecord._ID + ")"
				+ ");");
	}
	
	/**
	 * time is stored as text, and content holds the message body; the type column holds one of the
	 * Messages.TYPE_* codes.
	 */
	private void createMessageTable(SQLiteDatabase db) {
		db.execSQL("create table " + DatabaseConstants.Messages.TABLE + " (" + DatabaseConstants.Messages._ID
				+ " integer primary key," + DatabaseConstants.Messages.TIME + " text, "
				+ DatabaseConstants.Messages.TYPE + " type integer," + DatabaseConstants.Messages.CONTENT + " text" + ");");
	}
}

/*
 * Checks the database schema through redalc.db on disk. One test lets the app create the file on
 * launch; the other builds version 1 and version 2 databases by hand, stores a day, a day record
 * and a message in each, and reopens them through DatabaseHelper. Both compare the day table's
 * column names as a sorted set against VERSION_3_DAY, so the order of columns in the table does
 * not matter. Each upgrade pass deletes and rebuilds the file, so the two versions never share
 * state.
 */
package cz.brirarex.redalc;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

/**
 * Job 16: a fresh install creates the database at version 3; databases of versions 1 and 2 are
 * upgraded and keep their rows.
 */
public class DatabaseHelperTest extends AppTestCase {

	/**
	 * The columns of version 3's day table; versions 1 and 2 lack some of them.
	 */
	private static final String VERSION_3_DAY = "[_id, alcohol_free, compute_who_test_status, date, day_closed, day_record,"
			+ " doctor_appointment, drug_help, is_risk_day, psych_help, send_report_day_status, target]";

	@Test
	public void freshInstallCreatesVersion3() throws Exception {
		// launchApp settles background work before returning, and opening read-only below fails if
		// the app has not created the file by then.
		launchApp();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("redalc.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(3, db.getVersion());
		// dayColumns sorts the names, so this string equals the constant only when exactly these
		// twelve columns exist.
		assertEquals(VERSION_3_DAY, dayColumns(db));
		db.close();
	}

	@Test
	public void versions1And2UpgradeAndKeepTheirRows() throws Exception {
		// Version 1 had neither psych_help nor doctor_appointment in day, version 2 had no
		// doctor_appointment.
		String[] oldDay = { "_id integer primary key, date text, send_report_day_status integer, compute_who_test_status integer,"
				+ " is_risk_day integer, target real, alcohol_free integer, drug_help integer, day_closed integer, day_record integer",
				"psych_help integer" };
		// Each pass runs the same upgrade check on a differently built file, first version 1 and
		// then version 2.
		for (int version = 1; version <= 2; version++) {
			// Deleting first makes sure the second pass does not reopen the tables the first pass
			// already upgraded.
			context().deleteDatabase("redalc.db");
			SQLiteDatabase old = context().openOrCreateDatabase("redalc.db", 0, null);
			old.execSQL("create table day_record (_id integer primary key, wine integer, wine_glass integer, beer integer, drink integer)");
			old.execSQL("create table start_amount (_id integer primary key, monday integer, tuesday integer, wednesday integer,"
					+ " thursday integer, friday integer, saturday integer, sunday integer)");
			// Version 1 gets only oldDay[0]; version 2 also gets psych_help from oldDay[1].
			old.execSQL("create table day (" + oldDay[0] + (version == 2 ? ", " + oldDay[1] : "") + ")");
			old.execSQL("create table messages (_id integer primary key, time text, type type integer, content text)");
			// The values fill _id, wine, wine_glass, beer and drink: wine_glass 2 and beer 1 are
			// what the join later expects.
			old.execSQL("insert into day_record values (1, 0, 2, 1, 0)");
			// Only some columns are set, so psych_help stays null in version 2, and the assertion
			// below reads it as "null".
			old.execSQL("insert into day (_id, date, target, drug_help, day_record) values (1, '2014-03-05', 25.5, 1, 1)");
			old.execSQL("insert into messages values (1, '2014-03-05 14:30:00', 1, 'Hello')");
			// This sets SQLite's user_version, which is the number the assertions below expect to
			// have become 3.
			old.setVersion(version);
			old.close();

			// DatabaseHelper is opened directly here, not through an app launch, so only the
			// helper's own open path runs.
			SQLiteDatabase db = new DatabaseHelper(context()).getWritableDatabase();
			assertEquals(3, db.getVersion());
			assertEquals(VERSION_3_DAY, dayColumns(db));
			Cursor day = db.rawQuery("select date, target, drug_help, psych_help, doctor_appointment, wine_glass, beer from day"
					+ " join day_record on day.day_record = day_record._id", null);
			day.moveToFirst();
			// getString on a NULL column gives null, which concatenates as "null": psych_help and
			// doctor_appointment must exist but be empty, while 25.5, 1, 2 and 1 show that the old
			// values survived.
			assertEquals("2014-03-05|25.5|1|null|null|2|1", day.getString(0) + "|" + day.getDouble(1) + "|" + day.getInt(2) + "|"
					+ day.getString(3) + "|" + day.getString(4) + "|" + day.getInt(5) + "|" + day.getInt(6));
			day.close();
			// stringForQuery returns the first column of the first row, so the one message must
			// still be there.
			assertEquals("Hello", DatabaseUtils.stringForQuery(db, "select content from messages", null));
			db.close();
		}
	}

	private static String dayColumns(SQLiteDatabase db) {
		Set<String> columns = new TreeSet<>();
		Cursor c = db.rawQuery("pragma table_info(day)", null);
		while (c.moveToNext()) {
			columns.add(c.getString(c.getColumnIndexOrThrow("name")));
		}
		c.close();
		return columns.toString();
	}
}

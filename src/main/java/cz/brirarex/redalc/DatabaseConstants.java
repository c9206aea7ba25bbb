/*
 * Names of the app's four SQLite tables and their columns, plus the integer codes stored in some
 * of those columns. Each table interface extends BaseColumns, so it also has the _ID column that
 * DatabaseHelper uses as the integer primary key. The Day table links to DayRecord through
 * DAY_RECORD, and StartAmount links to DayRecord through each of its weekday columns.
 */
package cz.brirarex.redalc;

import android.provider.BaseColumns;

/**
 * Obsahuje konstanty názvů tabulek a sloupců pro ukládání dat v lokální databázi.
 */
public interface DatabaseConstants {

	/**
	 * One row holds a count for each drink kind (wine, wine glass, beer, drink); Day and
	 * StartAmount point to these rows by _ID.
	 */
	interface DayRecord extends BaseColumns {

		String TABLE = "day_record";

		String WINE = "wine";

		String WINE_GLASS = "wine_glass";

		String BEER = "beer";

		String DRINK = "drink";
	}

	/**
	 * Each weekday column stores the _ID of a separate day_record row, so a full week of start
	 * amounts spans seven day_record rows.
	 */
	interface StartAmount extends BaseColumns {

		String TABLE = "start_amount";

		String MONDAY = "monday";

		String TUESDAY = "tuesday";

		String WEDNESDAY = "wednesday";

		String THURSDAY = "thursday";

		String FRIDAY = "friday";

		String SATURDAY = "saturday";

		String SUNDAY = "sunday";
	}

	interface Day extends BaseColumns {

		String TABLE = "day";

		String DATE = "date";

		String DAY_RECORD = "day_record";

		String TARGET = "target";

		String ALCOHOL_FREE = "alcohol_free";

		String DRUG_HELP = "drug_help";

		String PSYCH_HELP = "psych_help";

		String DOCTOR_APPOINTMENT = "doctor_appointment";

		String DAY_CLOSED = "day_closed";

		String IS_RISK_DAY = "is_risk_day";

		String SEND_REPORT_DAY_STATUS = "send_report_day_status";

		/**
		 * The SRD_* codes are the values kept in the SEND_REPORT_DAY_STATUS column.
		 */
		int SRD_DONT_SEND = 0;

		int SRD_NOT_SENT_YET = 1;

		int SRD_NOT_ENOUGH_DATA = 2;

		int SRD_SENT_SUCCESSFULLY = 3;

		String COMPUTE_WHO_TEST_STATUS = "compute_who_test_status";

		/**
		 * The WHO_* codes are the values kept in the COMPUTE_WHO_TEST_STATUS column; codes 2 to 5
		 * are the risk levels.
		 */
		int WHO_DO_NOT_COMPUTE = 0;

		int WHO_COMPUTE = 1;

		int WHO_NO_RISK = 2;

		int WHO_MEDIUM_RISK = 3;

		int WHO_HIGH_RISK = 4;

		int WHO_VERY_HIGH_RISK = 5;
	}

	interface Messages extends BaseColumns {
		String TABLE = "messages";
		
		String TIME = "time";

		String CONTENT = "content";

		String TYPE = "type";
		
		/**
		 * The TYPE_* codes are the values kept in the Messages.TYPE column.
		 */
		int TYPE_MESSAGE = 1;
		
		int TYPE_REPORT_SENT = 2;
		
		int TYPE_DOCTOR_REMINDER = 3;
	}
}

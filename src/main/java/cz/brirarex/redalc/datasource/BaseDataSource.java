package cz.brirarex.redalc.datasource;

import android.content.ContentQueryMap;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;
import cz.brirarex.redalc.datasource.dto.DayFlagsDTO;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.datasource.dto.WarningColor;
import cz.brirarex.redalc.util.DateHelper;
import cz.brirarex.redalc.util.Drinks;

import java.util.Calendar;
import java.util.Date;

/**
 * Abstract datasource that contains general operations shared by the other
 * datasources
 *
 */
public abstract class BaseDataSource {

	protected final SQLiteDatabase database;

	BaseDataSource(SQLiteDatabase database) {
		this.database= database;
	}

	/**
	 * Calculates sum of alcohol in grams from values present in given
	 * {@link ContentValues}
	 *
	 * @param cv
	 *            to retrieve pieces of drinks actual drunken from
	 * @return value in grams of alcohol consumed or null, if no drink values
	 *         are present in given {@link ContentValues}
	 */
	Integer getAlcoholInGrams(ContentValues cv) {
		// Stays null until at least one drink column is present, so a day with no record (all
		// columns null from a left join) is told apart from a day with zero drinks.
		Integer ret= null;
		Integer wine= cv.getAsInteger("wine");
		if (wine != null)
			ret= (ret == null ? 0 : ret) + wine * 80;
		Integer wineGlass= cv.getAsInteger("wine_glass");
		if (wineGlass != null)
			ret= (ret == null ? 0 : ret) + wineGlass * 10;
		Integer beer= cv.getAsInteger("beer");
		if (beer != null)
			ret= (ret == null ? 0 : ret) + beer * 10;
		Integer drink= cv.getAsInteger("drink");
		if (drink != null)
			ret= (ret == null ? 0 : ret) + drink * 10;
		return ret;
	}

	/**
	 * @param id
	 *            of {@link DayRecordDTO} to retrieve
	 * @return reference to object inicialized from database
	 */
	DayRecordDTO getDayRecordById(int id) {
		Cursor cursor= null;
		// Selects all columns because cursorToRecord reads _id and every drink column by name.
		cursor= database.query("day_record", null, "_id= ?", new String[] { String.valueOf(id) }, null, null, null);
		DayRecordDTO ret= null;
		if (cursor.moveToFirst())
			ret= cursorToRecord(cursor);
		cursor.close();
		return ret;
	}

	/**
	 * @param cursor
	 *            containin all collumns from <code>day_record</code> table
	 * @return object initialized from database
	 */
	protected static DayRecordDTO cursorToRecord(Cursor cursor) {
		DayRecordDTO ret= new DayRecordDTO();
		ret.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		for (Drinks d : Drinks.values())
			ret.setByType(d, cursor.getInt(cursor.getColumnIndex(d.getDbColumnName())));
		return ret;
	}

	/**
	 * Retrieves day recordfor particular date ONLY if it's stored in DB
	 *
	 * @param date
	 *            to retrieve data
	 * @return reference to contained data or null if data for given date was
	 *         not stored
	 */
	public DayRecordDTO getDayRecordByDate(String date) {
		Integer dayRecordId= getDayRecordIdByDate(date);
		return dayRecordId == null ? null : getDayRecordById(dayRecordId);
	}

	/**
	 * Retrieves day recordfor particular date ONLY if it's stored in DB
	 *
	 * @param date
	 *            to retrieve data
	 * @return reference to contained data or null if data for given date was
	 *         not stored
	 */
	public DayRecordDTO getDayRecordByDate(Date date) {
		return getDayRecordByDate(DateHelper.formatDate(date));
	}

	/**
	 * Determines warning color for particular day based on actual alcohol
	 * consumation
	 *
	 * @param date
	 *            to determine warning color for
	 * @return color of warning
	 */
	public WarningColor getWarningColorByDate(Date date) {
		// Left join keeps the day row when no day_record is linked, so target is still read while
		// drink columns come back null.
		Cursor cursor= database.rawQuery("select target,beer,drink,wine,wine_glass from day left join day_record on day.day_record=day_record._id where date=?", new String[] {
				DateHelper.formatDate(date) });
		Float target= null;
		Integer alcoholSum= null;
		if (cursor.moveToFirst()) {
			ContentValues contentValues= new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
			target= contentValues.getAsFloat("target");
			alcoholSum= getAlcoholInGrams(contentValues);
		}
		cursor.close();
		return getWarningColor(target, alcoholSum);
	}

	/**
	 * Retrieves id of database entry in <code>day_record</code> table that is
	 * associated with particular date
	 *
	 * @param date
	 *            formatted date
	 * @return database id or null if no data stored in DB
	 * @see DateHelper#formatDate(Date)
	 */
	protected Integer getDayRecordIdByDate(String date) {
		Integer ret= null;
		Cursor dayCursor= null;
		dayCursor= database.query("day", new String[] { "day_record" }, "date=?", new String[] { date }, null, null, null);
		// A day row can exist with a null day_record link (flags only), which is reported as no
		// record.
		if (dayCursor.moveToFirst())
			if (!dayCursor.isNull(0))
				ret= dayCursor.getInt(0);
		dayCursor.close();
		return ret;
	}

	/**
	 * Retrieves id of database entry in <code>day_record</code> table that is
	 * associated with particular date
	 *
	 * @param date
	 *            source date
	 * @return database id or null if no data stored in DB
	 * @see DateHelper#formatDate(Date)
	 */
	protected Integer getDayRecordIdByDate(Date date) {
		return getDayRecordIdByDate(DateHelper.formatDate(date));
	}

	/**
	 * Determines color indicating warning level of amount drunken on given
	 * date. If target of consumation or amount drunken is not passed to
	 * this method GREEN is considered to be OK
	 *
	 * @param target
	 *            of alcohol for date or null if not set
	 * @param alcoholSum
	 *            of alcohol current drunken or null
	 * @return warning color
	 */
	WarningColor getWarningColor(Float target, Integer alcoholSum) {
		WarningColor color= WarningColor.GREEN;
		// Over target by up to 10% is YELLOW, beyond is RED; e.g. target 20 gives YELLOW for 21-22
		// g and RED from 23 g. Equal to target stays GREEN.
		if (target != null && alcoholSum != null && alcoholSum > target)
			color= (alcoholSum <= (target * 1.1f) ? WarningColor.YELLOW : WarningColor.RED);
		return color;
	}

	/**
	 * Saves day-specific flags. If the day is alcohol free all amounts are
	 * zeroed, otherwise a day record with zero amounts is removed
	 *
	 * @param date
	 *            date of day
	 * @param alcoholFree
	 *            should be present value of <code>alcohol_free</code> flag
	 * @param drugHelp
	 *            should be present value of <code>drug_help</code> flag
	 * @param closed
	 *            indicating whether day is already closed
	 * @param psychHelp
	 *            indicating whether user already use psychological help that day
	 */
	public void saveDayFlags(String date, boolean alcoholFree, boolean drugHelp, boolean closed, boolean psychHelp) {
		// The day row and its day_record must change together, so all steps run in one
		// transaction.
		database.beginTransaction();
		try {
			ContentValues contentValues= new ContentValues();
			contentValues.put("date", date);
			contentValues.put("alcohol_free", alcoholFree);
			contentValues.put("drug_help", drugHelp);
			contentValues.put("day_closed", closed);
			contentValues.put("psych_help", psychHelp);
			Cursor dayCursor= database.query("day", new String[] { "_id", "day_record" }, "date=?", new String[] { date }, null, null, null);
			String dayId= null;
			String dayRecordId= null;
			if (dayCursor.moveToFirst()) {
				// Read before any update so dayRecordId reflects the link as it was; it is null
				// when the day has no record.
				dayId= dayCursor.getString(0);
				dayRecordId= dayCursor.getString(1);
				database.update("day", contentValues, "_id=?", new String[] { dayId });
			} else
				dayId= Long.toString(database.insert("day", null, contentValues));
			// An alcohol-free day is stored as a day_record with all amounts zero, creating and
			// linking one if missing.
			if (alcoholFree) {
				ContentValues dayRecordContentValues= createDayRecordContentValues(0, 0, 0, 0);
				if (dayRecordId == null) {
					dayRecordId= Long.toString(database.insert("day_record", null, dayRecordContentValues));
					ContentValues dayContentValues= new ContentValues();
					dayContentValues.put("day_record", dayRecordId);
					database.update("day", dayContentValues, "date = ?", new String[] { date });
				} else
					database.update("day_record", dayRecordContentValues, "_id = ?", new String[] { dayRecordId });
			} else if (dayRecordId != null && isZeroAlcoholContent(dayRecordId))
				deleteDayRecord(dayId, dayRecordId);
			dayCursor.close();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	private boolean isZeroAlcoholContent(String dayRecordId) {
		// Matches only when every amount is zero, so any nonzero column makes this false.
		Cursor cursor= database.query("day_record", null, "_id=? and wine=? and wine_glass=? and beer=? and drink=?", new String[] { dayRecordId, "0", "0", "0", "0" }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public DayFlagsDTO getDayFlags(Date date) {
		// Returns all flags false when no day row exists for the date.
		DayFlagsDTO ret= new DayFlagsDTO();
		Cursor dayCursor= database.query("day", new String[] { "alcohol_free", "drug_help", "day_closed", "psych_help" }, "date=?", new String[] { DateHelper.formatDate(date) }, null, null, null);
		if (dayCursor.moveToFirst()) {
			// Null or missing flag columns read as false; any positive value reads as true.
			ret.setAlcoholFree(dayCursor.isNull(0) ? false : dayCursor.getInt(0) > 0 ? true : false);
			ret.setDrugHelp(dayCursor.isNull(1) ? false : dayCursor.getInt(1) > 0 ? true : false);
			ret.setClosed(dayCursor.isNull(2) ? false : dayCursor.getInt(2) > 0 ? true : false);
			ret.setPsychHelp(dayCursor.isNull(3) ? false : dayCursor.getInt(3) > 0 ? true : false);
		}
		dayCursor.close();
		return ret;
	}

	private ContentValues createDayRecordContentValues(int wine, int wineGlass, int beer, int drink) {
		ContentValues ret= new ContentValues();
		ret.put("wine", wine);
		ret.put("wine_glass", wineGlass);
		ret.put("beer", beer);
		ret.put("drink", drink);
		return ret;
	}

	/**
	 * Deletes the record and clears the day's link to it so no dangling reference remains.
	 */
	private void deleteDayRecord(String dayId, String dayRecordId) {
		database.delete("day_record", "_id=?", new String[] { dayRecordId });
		ContentValues dayContentValues= new ContentValues();
		dayContentValues.putNull("day_record");
		database.update("day", dayContentValues, "_id=?", new String[] { dayId });
	}

	/**
	 * Saves amount, if all values are zero then database entry is destroyed and
	 * it's reference from day table is removed
	 *
	 * @param date
	 *            to save amounts for
	 * @param wine
	 *            amount of bottles of wine
	 * @param wineGlass
	 *            amount of glasses of wine
	 * @param beer
	 *            amount of beers
	 * @param drink
	 *            amount of shots
	 */
	public void saveAmount(String date, int wine, int wineGlass, int beer, int drink) {
		// All-zero amounts mean no record is kept; the day's record is deleted rather than stored
		// as zeros.
		boolean zeroAlcoholContent= (wine + wineGlass + beer + drink == 0);
		final ContentValues dayRecordContentValues= createDayRecordContentValues(wine, wineGlass, beer, drink);
		Log.d(MainDataSource.class.getName(), "dayRecordContentValues=" + dayRecordContentValues);
		database.beginTransaction();
		try {
			Cursor dayCursor= database.query("day", new String[] { "_id", "day_record" }, "date=?", new String[] { date }, null, null, null);
			if (dayCursor.moveToFirst()) {
				if (zeroAlcoholContent)
					deleteDayRecord(dayCursor.getString(0), dayCursor.getString(1));
				else if (dayCursor.isNull(1)) {
					int dayRecordId= (int) database.insert("day_record", null, dayRecordContentValues);
					ContentValues dayContentValues= new ContentValues();
					dayContentValues.put("day_record", dayRecordId);
					database.update("day", dayContentValues, "_id=?", new String[] { dayCursor.getString(0) });
				} else
					database.update("day_record", dayRecordContentValues, "_id=?", new String[] { dayCursor.getString(1) });
			} else
			// non-existing record
			if (!zeroAlcoholContent) {
				int dayRecordId= (int) database.insert("day_record", null, dayRecordContentValues);
				ContentValues dayContentValues= new ContentValues();
				dayContentValues.put("date", date);
				dayContentValues.put("day_record", dayRecordId);
				database.insert("day", null, dayContentValues);
			}
			// Any recorded drink clears the alcohol-free flag on the day, which exists by this
			// point.
			if (!zeroAlcoholContent) {
				ContentValues values= new ContentValues();
				values.put("alcohol_free", false);
				database.update("day", values, "date = ?", new String[] { date });
			}
			dayCursor.close();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Retrieves star date of alcohol reduction from SharedPreferences stored
	 * under key <code>cfg_reduction_startdate</code>
	 *
	 * @param ctx
	 *            to get SharedPreference for from
	 * @return date of reduction start or null if not set
	 */
	public String getReductionStartDate(Context ctx) {
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getString("cfg_reduction_startdate", null);
	}

	/**
	 * Calculates saved servings of required drink: the target of the reduction
	 * start date multiplied by the number of logged days since the start, minus
	 * the alcohol actually consumed in that period, divided by the alcohol per
	 * serving of the drink.
	 *
	 * @param drink
	 *            type of drink to calcute
	 *
	 * @return number of servings of given drink or null if reduction start
	 *         date is not set
	 */
	public Integer getBottlesLess(Drinks drink, Context ctx) {
		// The count, sums and target are read in one transaction so they see the same data.
		this.database.beginTransaction();
		try {
			String reductionStart= getReductionStartDate(ctx);
			// Returning inside the try still ends the transaction in finally, without marking it
			// successful.
			if (reductionStart == null)
				return null;
			String today= DateHelper.formatDate(new java.util.Date());

			int totalAlcoholConsumptionSoFar;
			int loggedDaysFromStart;
			StringBuilder sb= new StringBuilder();

			// building up the query
			sb.append("SELECT COUNT(dr.").append("_id").append(")");
			final Drinks drinks[]= Drinks.values();
			for (int i= 0; i < drinks.length; i++) {
				final Drinks d= drinks[i];
				sb.append(", SUM(dr.").append(d.getDbColumnName()).append(")");
			}
			// Only days with a linked day_record are counted, so unlogged days add neither target
			// nor consumption.
			sb.append(" FROM ").append("day").append(" d").append(" JOIN ").append("day_record").append(" dr").append(" ON dr.").append("_id")
					.append(" = d.").append("day_record").append(" WHERE d.").append("date").append(" <= ? AND d.").append("date").append(" >= ?");
			// executing the query ..
			Cursor c= this.database.rawQuery(sb.toString(), new String[] { today, reductionStart });
			try {
				c.moveToFirst();
				// The aggregate query always returns one row; with no matching days the count is 0
				// and the sums read as 0.
				loggedDaysFromStart= c.getInt(0);
				totalAlcoholConsumptionSoFar= 0;
				// calculate total amount of alcohol consumed so far
				for (int i= 0; i < drinks.length; i++) {
					final Drinks d= drinks[i];
					int drinkCount= c.getInt(i + 1);
					totalAlcoholConsumptionSoFar+= d.getAlcoholPerServing() * drinkCount;
				}
			} finally {
				c.close();
			}
			Double targetForStartDate= getTargetForDate(reductionStart);
			this.database.setTransactionSuccessful();

			// Target of the start date times logged days; e.g. target 20 g over 10 days with 150 g
			// drunk gives 50 g less.
			Double totalConsumptionWithoutReduction= targetForStartDate * loggedDaysFromStart;
			int alcoholLess= (int) (totalConsumptionWithoutReduction - totalAlcoholConsumptionSoFar);

			// Integer division drops partial servings, e.g. 50 g at 20 g per serving gives 2.
			return alcoholLess / drink.getAlcoholPerServing();
		} finally {
			this.database.endTransaction();
		}
	}

	/**
	 * Retrieves amounts and flags of all days available for interval [start,
	 * start+numOfDays]. The passed calendar is moved past the last day.
	 *
	 * @param start
	 *            calendar indicating date of first day to retrieve
	 * @param numOfDays
	 *            number of days following the first day to retrieve
	 * @return array of days to render, has size of numOfDays + 1
	 */
	public CalendarDayDTO[] getCalendarDayRecords(Calendar start, int numOfDays) {
		Calendar end= (Calendar) start.clone();
		// The range is inclusive at both ends, so numOfDays 20 covers 21 days.
		end.add(Calendar.DATE, numOfDays);
		Cursor cursor= database.rawQuery("select doctor_appointment,alcohol_free,date,send_report_day_status,compute_who_test_status,is_risk_day,target,beer,drink,wine,wine_glass from day "
				+ "left join day_record on day.day_record=day_record._id where date>=? and date<=?", new String[] {
				DateHelper.formatDate(start.getTime()),
				DateHelper.formatDate(end.getTime()) });

		// The latest date that has a target marks the calendar's last day.
		final SQLiteStatement statement= database.compileStatement("select max(date) from day where target is not null");
		final String maxDateString= DatabaseUtils.stringForQuery(statement, null);

		// note: index must be 'date'
		ContentQueryMap contentQueryMap= new ContentQueryMap(cursor, "date", false, null);

		// One entry per day in the range, including days with no day row, which stay GREEN with no
		// data.
		final CalendarDayDTO ret[]= new CalendarDayDTO[numOfDays + 1];
		for (int i= 0; i < ret.length; i++) {
			Date currentDate= start.getTime();
			String currentDateString= DateHelper.formatDate(currentDate);
			ret[i]= new CalendarDayDTO();
			ret[i].setDate(currentDate);
			ret[i].setLastDay(currentDateString.equals(maxDateString));
			ContentValues contentValues= contentQueryMap.getValues(currentDateString);
			if (contentValues != null) {
				Integer isRiskDay= contentValues.getAsInteger("is_risk_day");
				ret[i].setRiskDay(isRiskDay != null && isRiskDay > 0);
				ret[i].setDoctorAppointment(contentValues.getAsString("doctor_appointment"));
				ret[i].setComputeWhoTestStatus(contentValues.getAsInteger("compute_who_test_status"));
				ret[i].setSendReportDayStatus(contentValues.getAsInteger("send_report_day_status"));
				ret[i].setTarget(contentValues.getAsFloat("target"));
				Integer alcoholInGrams= getAlcoholInGrams(contentValues);
				Integer isAlcoholFree= contentValues.getAsInteger("alcohol_free");
				// Drink amounts take precedence; an alcohol-free day without a record still shows
				// a sum of 0.
				if (alcoholInGrams != null)
					ret[i].setAlcoholSum(alcoholInGrams);
				else if (isAlcoholFree != null && isAlcoholFree > 0)
					ret[i].setAlcoholSum(0);
			}
			ret[i].setWarningColor(getWarningColor(ret[i].getTarget(), ret[i].getAlcoholSum()));
			// Advances the caller's calendar, so after the call it points one day past the range.
			start.add(Calendar.DATE, 1);
		}
		contentQueryMap.close();
		cursor.close();
		statement.close();
		return ret;
	}

	/**
	 * Retrieves target amount of alcohol per day
	 *
	 * @param date
	 *            to retrieve target for
	 * @return target value for the day or null if not set
	 */
	public Double getTargetForDate(String date) {
		String target= DatabaseUtils.stringForQuery(database, "SELECT target FROM day WHERE date = ?", new String[] { date });
		// Null when there is no day row or its target is null.
		return target == null ? null : Double.parseDouble(target);
	}

	/**
	 * Calculates date for current day modification. If the current time is
	 * before 6 o'clock and the previous day is not closed yet, the previous day
	 * is edited.
	 */
	public Date getCurrentEditDate() {
		Date today= new Date();
		Date ret= today;
		// Before 6 o'clock, an unclosed yesterday is still edited, so late-night drinks count for
		// the previous day.
		if (DateHelper.getHours(ret) < 6) {
			Date yesterday= DateHelper.plusDays(-1, today);
			DayFlagsDTO dayFlags= getDayFlags(yesterday);
			if (!dayFlags.isClosed())
				ret= yesterday;// force the usage of yesterday
		}
		return ret;
	}

	/**
	 * Retrieves the earliest date, not later than today, for which the report
	 * was not sent (report status 1).
	 *
	 * @return the date or null if there is no such day
	 */
	public Date getLastNotSentReportDate() {
		final Date ret;
		String now= DateHelper.formatDate(new Date());
		// Oldest matching date first, limited to one row, so the earliest unsent report is
		// returned.
		Cursor c= this.database.query("day", new String[] { "date" }, "send_report_day_status" + " = ?" + " and " + "date" + "<= ?",
				new String[] { String.valueOf(DatabaseConstants.Day.SRD_NOT_SENT_YET), now }, null, null, "date" + " ASC", "1");
		try {
			if (!c.moveToFirst())
				ret= null;
			else
				ret= DateHelper.parseDate(c.getString(c.getColumnIndexOrThrow("date")));
		} finally {
			c.close();
		}
		return ret;
	}
}

package cz.brirarex.redalc.datasource;

import android.database.sqlite.SQLiteDatabase;

import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Dedicated datasource for calendar-related views
 *
 */
public class CalendarDataSource extends BaseDataSource {

	CalendarDataSource(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * Retrieves day records from three weeks interval. The first week is the
	 * one preceding the week of <code>date</code>.
	 *
	 * @param date
	 *            to select three week interval for
	 * @return array of days for all weeks from given three week interval
	 * @see #getCalendarDayRecords(Calendar, int)
	 */
	public CalendarDayDTO[] getThreeWeekDayRecords(Date date) {
		// Starting one week back and adding 20 days yields the previous, current and next week: 21
		// days.
		Calendar start= DateHelper.getStartCalendarOfWeek(date);
		start.add(Calendar.WEEK_OF_YEAR, -1);
		return getCalendarDayRecords(start, 20);
	}
}

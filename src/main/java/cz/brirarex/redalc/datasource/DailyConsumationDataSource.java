package cz.brirarex.redalc.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;
import cz.brirarex.redalc.datasource.dto.DoctorAppointmentDTO;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-alone dedicated datasource, used from daily updater Activities
 *
 */
public class DailyConsumationDataSource extends BaseDataSource {

	DailyConsumationDataSource(SQLiteDatabase database) {
		super(database);
	}

	public CalendarDayDTO getCalendarDay(Date date) {
		Calendar start= Calendar.getInstance();
		start.setTime(date);
		// A zero-day range returns exactly one entry for the given date.
		return getCalendarDayRecords(start, 0)[0];
	}

	/**
	 * Retrieves saved time of doctor appointment time for given date.
	 *
	 * @param date
	 *            to retrieve appointment date for
	 * @return date/time info to raise notification at, or null if not set
	 */
	public DoctorAppointmentDTO getDoctorAppointmentByDay(Date date) {
		DoctorAppointmentDTO ret= null;
		Cursor cursor= database.query("day", new String[] { "doctor_appointment" }, "date" + "= ?", new String[] { DateHelper.formatDate(date) }, null,
				null, null);
		try {
			if (cursor.moveToFirst()) {
				String doctorAppointmentString= cursor.getString(0);
				if (doctorAppointmentString != null) {
					Calendar c= Calendar.getInstance();
					c.setTime(DateHelper.parseHour(doctorAppointmentString));
					ret= new DoctorAppointmentDTO(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
				}
			}
		} finally {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Removes value from doctor_appointment column
	 *
	 * @param date
	 *            to remove appointment for
	 */
	public void deleteDoctorAppointmentByDay(Date date) {
		ContentValues cv= new ContentValues();
		cv.putNull("doctor_appointment");
		database.update("day", cv, "date" + " = ?", new String[] { DateHelper.formatDate(date) });
	}

	/**
	 * Saves doctor appointment time to the database, creating the day entry if
	 * it does not exist yet.
	 *
	 * @param date
	 *            of appointment to be saved
	 */
	public void saveDoctorAppointment(Date date) {
		String dayDateString= DateHelper.formatDate(date);
		ContentValues contentValues= new ContentValues();
		contentValues.put("date", dayDateString);
		contentValues.put("doctor_appointment", DateHelper.formatHour(date));
		// Updates first and inserts only if no day row matched, so each date keeps a single row.
		int updatedRows= database.update("day", contentValues, "date" + "=?", new String[] { dayDateString });
		if (updatedRows == 0)
			database.insert("day", null, contentValues);
	}

}

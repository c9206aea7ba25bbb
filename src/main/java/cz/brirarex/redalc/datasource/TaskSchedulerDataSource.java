/*
 * Finds when the next scheduled event falls by querying the day table. The next report day, WHO
 * computation day and risk day are each the earliest date strictly after today that has the
 * matching flag. These three queries ask for a single row ordered by date. The next appointment
 * joins a day's date with the hour and minute of its stored time. Every cursor is closed in a
 * finally block.
 */
package cz.brirarex.redalc.datasource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class TaskSchedulerDataSource extends BaseDataSource {

    TaskSchedulerDataSource(final SQLiteDatabase database) {
        super(database);
    }

    public Date getNextDoctorReportDay() {
        // Dates are compared as text, so today is excluded and only later dates qualify; null
        // means none are scheduled.
        final String now = DateHelper.formatDate(new Date());
        final Cursor c = database.query("day", new String[]{ "date" }, "date > ? and send_report_day_status = ?", new String[]{ now, String.valueOf(DatabaseConstants.Day.SRD_NOT_SENT_YET)}, null, null, "date", "1");
        try {
            // On a fresh cursor, moveToNext lands on the first row, just as moveToFirst does in
            // the methods below.
            if (!c.moveToNext()) return null;
            return DateHelper.parseDate(c.getString(0));
        } finally {
            c.close();
        }
    }

    public Date getNextWhoTestDay() {
        final String now = DateHelper.formatDate(new Date());
        final Cursor c = database.query("day", new String[]{ "date" }, "date > ? and compute_who_test_status = ?", new String[]{ now, String.valueOf(DatabaseConstants.Day.WHO_COMPUTE)}, null, null, "date", "1");
        try {
            if (!c.moveToFirst()) return null;
            return DateHelper.parseDate(c.getString(0));
        } finally {
            c.close();
        }

    }

    public Date getNextRiskDay() {
        final String now = DateHelper.formatDate(new Date());
        // A true boolean put through ContentValues is stored as 1, which is why "1" is matched
        // here.
        final Cursor c = database.query("day", new String[]{ "date" }, "date > ? and is_risk_day = ?", new String[]{ now, "1"}, null, null, "date", "1");
        try {
            if (!c.moveToFirst()) return null;
            return DateHelper.parseDate(c.getString(0));
        } finally {
            c.close();
        }
    }

    /**
     * The first appointment later than the given time; unlike the others this includes its day.
     * The result joins the stored date with the hour and minute of the stored time.
     */
    public Date getNextDoctorAppointment(final Date after) {
        // Only the date part reaches SQL, so earlier appointments on the same day are also fetched
        // and then skipped by the time check.
        final String afterStr = DateHelper.formatDate(after);
        final Cursor c = database.query("day",
                new String[]{"date", "doctor_appointment"},
                "date >= ? and doctor_appointment IS NOT NULL", new String[]{ afterStr },
                null, null, "date");
        try {
            // Rows arrive in date order, and the first combined date-time later than after is
            // returned; null if none is.
            while (c.moveToNext()) {
                final Calendar dateCal = Calendar.getInstance();
                dateCal.setTime(DateHelper.parseDate(c.getString(0)));
                final Calendar timeCal = Calendar.getInstance();
                timeCal.setTime(DateHelper.parseHour(c.getString(1)));
                // Only hour and minute are taken from the time column; every other field stays as
                // parseDate set it.
                dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
                dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
                if (dateCal.getTime().after(after)) return dateCal.getTime();
            }
            return null;
        } finally {
            c.close();
        }

    }
}

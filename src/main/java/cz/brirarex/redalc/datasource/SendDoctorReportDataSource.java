/*
 * Builds per-day report entries and records which days are marked for sending.
 * getDailyReportsForReportOnDate joins each day with its day_record over a 14-day window ending on
 * the report date. It sums alcohol across every Drinks value and maps the stored WHO status onto
 * WHOTestRisk. setReportStatusForDay writes a status into the day rows that match a date string.
 */
package cz.brirarex.redalc.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.backend.shared.dto.DailyReport;
import cz.brirarex.redalc.backend.shared.dto.WHOTestRisk;
import cz.brirarex.redalc.util.DateHelper;
import cz.brirarex.redalc.util.Drinks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendDoctorReportDataSource extends BaseDataSource {

    SendDoctorReportDataSource(final SQLiteDatabase database) {
        super(database);
    }

    public List<DailyReport> getDailyReportsForReportOnDate(final Date reportDate) {
        // The window is open at the start and closed at the end. With a report date of the 15th,
        // startDate is the 1st, and the rows kept run from the 2nd through the 15th.
        final Date startDate = DateHelper.plusDays(-14, reportDate);
        // Dates are compared as text, so this works only if formatDate yields strings that sort in
        // date order. The inner join leaves out days with no matching day_record row.
        final Cursor c = database.rawQuery("SELECT * FROM day d JOIN day_record dr ON d.day_record = dr._id WHERE d.date > ? AND d.date <= ?",
                new String[] { DateHelper.formatDate(startDate), DateHelper.formatDate(reportDate) });
        final List<DailyReport> dtos = new ArrayList<DailyReport>(14);
        try {
            while (c.moveToNext()) {
                final DailyReport dto = new DailyReport();
                dto.setDate(DateHelper.parseDate(c.getString(c.getColumnIndexOrThrow("date"))));
                int alcoholSum = 0;
                // Each Drinks value names its own column. For example, 2 glasses at 10 per serving
                // plus 1 glass at 16 gives a day amount of 36.
                for (Drinks d : Drinks.values()) {
                    final int glasses = c.getInt(c.getColumnIndexOrThrow(d.getDbColumnName()));
                    alcoholSum += d.getAlcoholPerServing() * glasses;
                }
                dto.setDayAmount(alcoholSum);
                dto.setDayTargetAmount(c.getDouble(c.getColumnIndexOrThrow("target")));
                // Any nonzero stored value counts as true for both help flags.
                dto.setDrugHelp(c.getInt(c.getColumnIndexOrThrow("drug_help")) != 0);
                dto.setPsychHelp(c.getInt(c.getColumnIndexOrThrow("psych_help")) != 0);
                final int whoTest = c.getInt(c.getColumnIndexOrThrow("compute_who_test_status"));
                switch(whoTest) {
                    case DatabaseConstants.Day.WHO_NO_RISK:
                        dto.setWhoTestRisk(WHOTestRisk.NONE);
                        break;
                    case DatabaseConstants.Day.WHO_MEDIUM_RISK:
                        dto.setWhoTestRisk(WHOTestRisk.MEDIUM);
                        break;
                    case DatabaseConstants.Day.WHO_HIGH_RISK:
                        dto.setWhoTestRisk(WHOTestRisk.HIGH);
                        break;
                    case DatabaseConstants.Day.WHO_VERY_HIGH_RISK:
                        dto.setWhoTestRisk(WHOTestRisk.VERY_HIGH);
                        break;
                    // Any code other than the four risk constants leaves the risk null, including
                    // codes such as the compute flags.
                    default:
                        dto.setWhoTestRisk(null);
                        break;
                }
                dtos.add(dto);
            }
        } finally {
            c.close();
        }
        return dtos;
    }

    /**
     * Updates every day row whose date text equals the argument exactly, so the caller must use
     * the stored format. The log shows how many rows matched, 0 if none.
     */
    public void setReportStatusForDay(final String date, int status) {
        final ContentValues vals = new ContentValues();
        vals.put("send_report_day_status", status);
        final int count = database.update("day", vals, "date= ?", new String[] { date });
        Log.d(getClass().getName(), "Set status '" + status + "' to " + count + " records");
    }

}

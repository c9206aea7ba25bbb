/*
 * Builds a schedule of daily alcohol targets that step down from a weekly baseline, and saves the
 * plan settings in shared preferences. prepareDays reads the seven weekday baseline records and
 * turns them into grams per weekday. From these it derives the daily average, the heaviest weekday
 * and the weekdays at or above a sex-dependent threshold. Inside one transaction it resets the
 * scheduling fields of days from today on, then inserts or updates one day row per day. Every 14th
 * day is flagged for a report and every 28th for a WHO computation.
 */
package cz.brirarex.redalc.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import cz.brirarex.redalc.DatabaseConstants;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TargetAmountDataSource extends BaseDataSource {

    TargetAmountDataSource(final SQLiteDatabase database) {
        super(database);
    }

    /**
     * Resets every day row dated today or later: no risk flag, no WHO computation, no report and
     * no target. Rows are updated rather than deleted, so their ids and other columns remain, and
     * past days are untouched.
     */
    public void clearDaysInFuture() {
        final String today = DateHelper.formatDate(new Date());
        final ContentValues values = new ContentValues();
        values.put("is_risk_day", false);
        values.put("compute_who_test_status", DatabaseConstants.Day.WHO_DO_NOT_COMPUTE);
        values.put("send_report_day_status", DatabaseConstants.Day.SRD_DONT_SEND);
        values.put("target", (Double)null);
        database.update("day", values, "date >= ?", new String[] { today });
    }

    /**
     * reduction is a percentage. With reductionDays 0 the loop writes no days, the float step
     * becomes NaN or infinite, and the preferences still record 0 days.
     */
    public void prepareDays(final Context ctx, final int reduction, int reductionDays, boolean male) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        final ContentValues[] startAmountDayRecords = getStartAmountDayRecords();
        // Values are per weekday with index 0 for Monday; a weekday with no record counts as 0
        // grams.
        final int[] alcoholInGrams = getAlcoholInGrams(startAmountDayRecords);
        final Integer totalAlcoholInGrams = getTotalAlcoholInGrams(alcoholInGrams);
        // Always divides by 7, so empty weekdays lower the average. For example, 70 g on Monday
        // alone gives 10 g per day.
        final float averageAlcoholInGrams = getAverageAlcoholInGrams(totalAlcoholInGrams);
        final int maxDayOfWeek;
        final boolean[] hddDaysOfWeek;
        maxDayOfWeek = getMaxDayOfWeek(alcoholInGrams);
        hddDaysOfWeek = getHddDaysOfWeek(alcoholInGrams, male);
        // With an average of 40 g and a reduction of 25, the target is 40 × 0.75 = 30 g. Over 10
        // reduction days the step is 1 g per day.
        final float targetAlcoholLevel = averageAlcoholInGrams * (1 - ((float)reduction / 100.0f));
        final float dayStep = (averageAlcoholInGrams - targetAlcoholLevel) / reductionDays;
        Log.d(TargetAmountDataSource.class.getName(), "averageAlcoholInGrams="+averageAlcoholInGrams);
        Log.d(TargetAmountDataSource.class.getName(), "targetAlcoholLevel="+targetAlcoholLevel);
        Log.d(TargetAmountDataSource.class.getName(), "dayStep="+dayStep);
        database.beginTransaction();
        try {
            int day;
            // Runs inside this transaction, so the reset and the new rows commit or roll back
            // together.
            clearDaysInFuture();
            // Read after the reset; it maps date text to row id for today onward so the loop can
            // choose between insert and update.
            final Map<String, Integer> existingDaysIds = getExistingFutureDaysIds(DateHelper.formatDate(new Date()));
            // Day 0 gets the full average and each later day is one step lower. The last written
            // day is therefore one step above the target: 31 g in the example above.
            float targetForDay = averageAlcoholInGrams;
            for( day = 0; day < reductionDays; day++) {
                final Calendar calendar = getCurrentCalendarWithDayOffset(day);
                final String date = DateHelper.formatDate(calendar.getTime());
                // 0 = Monday, same indexing as the start amount columns
                final int dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                final ContentValues dayContentValues = new ContentValues();
                dayContentValues.put("date", date);
                // The heaviest weekday is always a risk day, even if it is below the threshold.
                dayContentValues.put("is_risk_day", dayOfWeek == maxDayOfWeek || hddDaysOfWeek[dayOfWeek]);
                // Day 0, today, sets neither status. An existing row for today keeps the values
                // clearDaysInFuture just wrote, and a new row gets whatever the table supplies for
                // unset columns.
                if (day > 0) {
                    if (day % 14 == 0) dayContentValues.put("send_report_day_status", DatabaseConstants.Day.SRD_NOT_SENT_YET);
                    else dayContentValues.put("send_report_day_status", DatabaseConstants.Day.SRD_DONT_SEND);
                    // Days 28, 56 and so on also pass the 14-day test, so they are marked for both
                    // a report and a WHO computation.
                    if (day % 28 == 0) dayContentValues.put("compute_who_test_status", DatabaseConstants.Day.WHO_COMPUTE);
                    else dayContentValues.put("compute_who_test_status", DatabaseConstants.Day.WHO_DO_NOT_COMPUTE);
                }
                dayContentValues.put("target", targetForDay);
                final Integer existingDayId = existingDaysIds.get(date);
                if (existingDayId == null) {
                    database.insert("day", null, dayContentValues);
                } else {
                    // The map lookup only decides between insert and update; the update itself
                    // matches on the date text.
                    database.update("day", dayContentValues, "date = ?", new String[] { date });
                }
                targetForDay -= dayStep;
            }
            // Preferences are written only if nothing above threw. The stored target is truncated,
            // so 30.7 becomes 30.
            database.setTransactionSuccessful();
            final SharedPreferences.Editor e = prefs.edit();
            e.putInt("cfg_reduction_target_ammount", (int)targetAlcoholLevel);
            // After the loop, day equals reductionDays, and the end date is that many days after
            // today.
            e.putInt("cfg_reduction_days", day);
            e.putString("cfg_reduction_startdate", DateHelper.formatDate(new Date()));
            e.putString("cfg_reduction_enddate", DateHelper.formatDate(DateHelper.plusDays(day, new Date())));
            e.putInt("cfg_reduction_percents", reduction);
            e.commit();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Keyed by the stored date text. If a date appears in more than one row, the map keeps one of
     * their ids.
     */
    private Map<String, Integer> getExistingFutureDaysIds(final String today) {
        final Map<String, Integer> ret;
        final Cursor c = database.query("day", new String[]{ "date", "_id"}, "date >= ?", new String[]{ today }, null, null, null);
         try {
            ret = new HashMap<String, Integer>(c.getCount());
             while (c.moveToNext()) {
                 ret.put(c.getString(0), c.getInt(1));
             }
         } finally {
             c.close();
         }
        return ret;
    }

    /**
     * setFirstDayOfWeek does not change DAY_OF_WEEK values, so the weekday mapping in prepareDays
     * stays Monday-based. The offset adds calendar days and keeps the current time of day.
     */
    private Calendar getCurrentCalendarWithDayOffset(int offset) {
        final Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.add(Calendar.DATE, offset);
        return cal;
    }

    /**
     * A weekday is flagged at 60 g or more when male is true and at 40 g or more otherwise. For
     * example, 50 g is flagged only when male is false.
     */
    private boolean[] getHddDaysOfWeek(final int[] alcoholInGrams, final boolean male) {
        final boolean[] ret = new boolean[alcoholInGrams.length];
        for (int i = 0; i < ret.length; i++) {
            if (male) {
                ret[i] = alcoholInGrams[i] >= 60;
            } else {
                ret[i] = alcoholInGrams[i] >= 40;
            }
        }
        return ret;
    }

    /**
     * Strict greater-than keeps the earliest of tied weekdays. If all weekdays are 0, Monday
     * (index 0) is returned.
     */
    private int getMaxDayOfWeek(final int[] alcoholInGrams) {
        int ret = 0;
        for (int i = 1; i < alcoholInGrams.length; i++) {
            if (alcoholInGrams[i] > alcoholInGrams[ret]) ret = i;
        }
        return ret;
    }
    private float getAverageAlcoholInGrams(final Integer totalAlcoholInGrams) {
        return (float)totalAlcoholInGrams / 7;
    }
    private int getTotalAlcoholInGrams(final int[] alcoholInGrams) {
        Integer ret = 0;
        for (int alcohol : alcoholInGrams) {
            ret += alcohol;
        }
        return ret;
    }

    /**
     * A null from the per-record overload counts as 0 grams.
     */
    private int[] getAlcoholInGrams(final ContentValues[] contentValues) {
        int[] ret = new int[contentValues.length];
        for (int i = 0; i < ret.length; i++) {
            final Integer alcoholInGrams = getAlcoholInGrams(contentValues[i]);
            ret[i] = alcoholInGrams == null ? 0 : alcoholInGrams;
        }
        return ret;
    }

    private ContentValues[] getStartAmountDayRecords() {
        final ContentValues[] ret = new ContentValues[7];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = getStartAmountDayRecord(i);
        }
        return ret;
    }

    /**
     * Returns an empty ContentValues when there is no start_amount row, the weekday column is
     * empty, or no day_record has the linked id. Otherwise it copies every column of that record.
     */
    private ContentValues getStartAmountDayRecord(final int day) {
        final String column = StartAmountDataSource.getStartAmountColumnByDayOfWeek(day);
        final ContentValues ret = new ContentValues();
        final Cursor startAmountCursor = database.query("start_amount", new String[]{column}, null, null, null, null, null);
        if (startAmountCursor.moveToFirst() && !startAmountCursor.isNull(0)) {
            final Cursor dayRecordCursor = database.query("day_record", null, "_id=?", new String[]{startAmountCursor.getString(0)}, null, null, null);
            if (dayRecordCursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(dayRecordCursor, ret);
            }
            dayRecordCursor.close();
        }
        startAmountCursor.close();
        return ret;
    }

}

/*
 * Registers the app's periodic and one-shot alarms with AlarmManager, each alarm starting one of
 * the services through a PendingIntent. onReceive calls scheduleAlarms on boot completion or on a
 * MAIN action, and scheduleAlarms schedules all six tasks. The one-shot notification services then
 * call the public scheduleNext methods to chain the following alarm. Each task has its own request
 * code and uses FLAG_CANCEL_CURRENT, so scheduling a task again replaces its previous
 * PendingIntent instead of adding a second alarm. Data-driven tasks take their dates from the
 * scheduler data source and get a fixed hour of day from the constants.
 */
package cz.brirarex.redalc.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.TaskSchedulerDataSource;
import cz.brirarex.redalc.services.CloseDayService;
import cz.brirarex.redalc.services.ComputeWhoTestResultService;
import cz.brirarex.redalc.services.DoctorAppointmentNotificationService;
import cz.brirarex.redalc.services.NoDataFilledService;
import cz.brirarex.redalc.services.RiskDayNotificationService;
import cz.brirarex.redalc.services.SendDoctorReportService;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class TaskScheduler extends BroadcastReceiver {

    /**
     * Request codes for PendingIntent.getService; each task needs a distinct value so the
     * PendingIntents of different tasks never replace one another.
     */
    private static final int TASK_RISK_DAY_NOTIFICATION = 4;
    private static final int TASK_CLOSE_DAY = 3;
    private static final int TASK_WHO_RISK_COMPUTATION = 2;
    private static final int TASK_DOCTOR_NOTIFICATION = 1;
    private static final int TASK_NO_DATA_FILLED = 5;
    private static final int TASK_DOCTOR_APPOINTMENT_NOTIFICATION = 6;

    /**
     * Hours of day (0-23) at which tasks fire, plus repeat intervals in days: 28 for the WHO test
     * and 14 for the doctor report, multiplied by INTERVAL_DAY when scheduled.
     */
    public static final int CLOSE_DAY_HOURS = 6;
    public static final int WHOTEST_HOURS = 11;
    public static final int WHOTEST_INTERVAL = 4 * 7;
    public static final int REPORT_INTERVAL = 2 * 7;
    public static final int DOCTOR_REPORT_HOURS = 11;
    public static final int RISK_DAY_HOURS = 15;
    public static final int NO_DATA_FILLED_HOURS = 22;



    private static TaskSchedulerDataSource getDataSource(Context ctx){
        return DataSourceFactory.getDataSource(TaskSchedulerDataSource.class, ctx);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms registered with AlarmManager do not survive a reboot, so boot completion triggers
        // a full reschedule; an intent with the MAIN action reschedules the same way.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals(Intent.ACTION_MAIN)) {

            //schedule alarms
            scheduleAlarms(context);
        }
    }


    /*
    * Scheduling public methods
    * */
    public static void scheduleAlarms(Context ctx){
        Log.d(BroadcastReceiver.class.getName(), "Scheduling alarms");
        AlarmManager mgr = getAlarmManager(ctx);

        // Each call registers an independent alarm under its own request code, so no call depends
        // on another having run.
        scheduleCloseDay(mgr, ctx);
        scheduleSendDoctorReport(mgr, ctx);
        scheduleComputeWhoRisk(mgr, ctx);
        scheduleNextRiskDay(mgr, ctx);
        scheduleNoDataFilledReminder(mgr, ctx);
        scheduleNextDoctorAppointment(mgr, ctx);
    }

    public static void scheduleNextCloseDay(Context ctx){
        scheduleCloseDay(getAlarmManager(ctx), ctx);
    }

    private static void scheduleCloseDay(AlarmManager mgr, Context ctx) {
        Intent intent = new Intent(ctx, CloseDayService.class);
        PendingIntent pendingIntent = PendingIntent.getService(ctx, TASK_CLOSE_DAY, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long time = getNextMillisAt(CLOSE_DAY_HOURS);
        Log.i(BroadcastReceiver.class.getName(),"Sheduling close day alarm on " + new Date(time));
        // The first run is the next 06:00 (see getNextMillisAt), then roughly daily; RTC_WAKEUP
        // wakes the device so the previous day is closed even while it sleeps.
        mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static void scheduleComputeWhoRisk(AlarmManager mgr, Context ctx){
        // A null date means no WHO test day is pending; no alarm is set, and any earlier alarm for
        // this request code is left as it was.
        Date d = getDataSource(ctx).getNextWhoTestDay();

        if(d != null){
            d = DateHelper.withHours(d, WHOTEST_HOURS);
            Log.i(TaskScheduler.class.getName(), "Scheduling WHO test computing on " + d);

            Intent intent = new Intent(ctx, ComputeWhoTestResultService.class);
            // The date travels as a formatted string, which ComputeWhoTestResultService parses
            // back and uses as the end of its seven-day window.
            intent.putExtra(ComputeWhoTestResultService.INTENT_DATE, DateHelper.formatDate(d));
            PendingIntent pendingIntent = PendingIntent.getService(ctx, TASK_WHO_RISK_COMPUTATION, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Repeats every 28 days from 11:00 on the returned date; the interval is inexact, so
            // the system may shift delivery.
            mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), AlarmManager.INTERVAL_DAY*WHOTEST_INTERVAL, pendingIntent);
        }
        else{
            Log.i(TaskScheduler.class.getName(), "No next day for who test found");
        }
    }

    private static void scheduleSendDoctorReport(AlarmManager mgr, Context ctx) {
        Date d = getDataSource(ctx).getNextDoctorReportDay();

        if(d != null) {
            d = DateHelper.withHours(d, DOCTOR_REPORT_HOURS);
            Log.i(TaskScheduler.class.getName(), "Scheduling sending doctor report on " + d);
            Intent intent = new Intent(ctx, SendDoctorReportService.class);
            PendingIntent pendingIntent = PendingIntent.getService(ctx, TASK_DOCTOR_NOTIFICATION, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Repeats every 14 days from 11:00 on the returned date; a null date leaves the alarm
            // unscheduled.
            mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), AlarmManager.INTERVAL_DAY * REPORT_INTERVAL, pendingIntent);
        } else{
            Log.i(TaskScheduler.class.getName(), "No next day for doctor report found");
        }
    }

    /**
     * RiskDayNotificationService calls this after each notification to chain the next one-shot
     * alarm.
     */
    public static void scheduleNextRiskDay(Context ctx) {
        scheduleNextRiskDay(getAlarmManager(ctx), ctx);
    }

    private static AlarmManager getAlarmManager(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Daily reminder at the next 22:00; plain RTC does not wake the device, so an alarm that falls
     * due during sleep is delivered when the device next wakes.
     */
    public static void scheduleNoDataFilledReminder(AlarmManager mgr, Context ctx) {
        long millis = getNextMillisAt(NO_DATA_FILLED_HOURS);
        Log.i(TaskScheduler.class.getName(), "Scheduling next fill data reminder on " + new Date(millis));
        Intent intent = new Intent(ctx, NoDataFilledService.class);
        PendingIntent pendingIntent = PendingIntent.getService(ctx, TASK_NO_DATA_FILLED, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mgr.setInexactRepeating(AlarmManager.RTC, millis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static void scheduleNextRiskDay(AlarmManager mgr, Context ctx) {

        Date d = getDataSource(ctx).getNextRiskDay();
        if(d != null) {
            d = DateHelper.withHours(d, RISK_DAY_HOURS);
            Log.i(TaskScheduler.class.getName(), "Scheduling risk day notification on " + d);
            Intent intent = new Intent(ctx, RiskDayNotificationService.class);
            PendingIntent pendingIntent = PendingIntent.getService(ctx, TASK_RISK_DAY_NOTIFICATION, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // A one-shot alarm, not a repeating one: the next risk day is read from the data
            // source each time, so the service reschedules after firing.
            mgr.set(AlarmManager.RTC, d.getTime(), pendingIntent);
        } else {
            Log.i(TaskScheduler.class.getName(), "No risk day found for notification");
        }
    }

    /**
     * DoctorAppointmentNotificationService calls this after each reminder; once the two-day
     * reminder is past, the next call picks the two-hour reminder of the same appointment.
     */
    public static void scheduleNextDoctorAppointment(Context ctx) {
        scheduleNextDoctorAppointment(getAlarmManager(ctx), ctx);
    }

    private static void scheduleNextDoctorAppointment(AlarmManager mgr, Context ctx) {
        Intent intent = new Intent(ctx, DoctorAppointmentNotificationService.class);
        // The fixed action, the service class and the request code identify this PendingIntent;
        // the type extra is not part of that match, so each new reminder replaces the previous
        // one.
        intent.setAction("doctorAppointmentNotification");
        Long triggerAtMillis = null;

        Date now = new Date();
        // Skips an appointment whose two-hour reminder is past, so the next one gets its reminders.
        Date d = getDataSource(ctx).getNextDoctorAppointment(DateHelper.plusHours(2, now));
        if(d != null) {


            Date twoDaysNotifyDate = DateHelper.plusDays(-2, d);
            Date twoHoursNotifyDate = DateHelper.plusHours(-2, d);

            // Picks the earliest reminder still ahead. Example: for an appointment on Friday at
            // 10:00 and now Wednesday at 12:00, the two-day mark (Wednesday 10:00) is past and the
            // two-hour mark (Friday 08:00) is ahead, so the two-hour reminder is scheduled.
            if(now.before(twoDaysNotifyDate)) {
                Log.i(TaskScheduler.class.getName(), "Scheduling doctor appointment in two days notification on " + twoDaysNotifyDate);
                intent.putExtra(DoctorAppointmentNotificationService.TYPE_NAME, DoctorAppointmentNotificationService.TWO_DAYS_NOTIFICATION);
                triggerAtMillis = twoDaysNotifyDate.getTime();
            } else if (now.before(twoHoursNotifyDate)) {
                Log.i(TaskScheduler.class.getName(), "Scheduling doctor appointment in two hours notification on " + twoHoursNotifyDate);
                intent.putExtra(DoctorAppointmentNotificationService.TYPE_NAME, DoctorAppointmentNotificationService.TWO_HOURS_NOTIFICATION);
                triggerAtMillis = twoHoursNotifyDate.getTime();
            } else {
                Log.i(TaskScheduler.class.getName(), "No doctor appointment found for notification - doctor appointment is too close");
            }
        } else {
            Log.i(TaskScheduler.class.getName(), "No doctor appointment found for notification");
        }

        // Created even when nothing will be scheduled: FLAG_CANCEL_CURRENT cancels any earlier
        // PendingIntent for this task, so a stale reminder no longer fires.
        PendingIntent pendingIntent = PendingIntent.getService(ctx, TASK_DOCTOR_APPOINTMENT_NOTIFICATION, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if(triggerAtMillis != null) {
            mgr.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
        }
    }

    // next occurrence of the given full hour, today or tomorrow
    private static long getNextMillisAt(int hours) {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A current hour equal to the target counts as passed. Example with hours 6: at 14:30 the
        // day advances, giving tomorrow 06:00; at 05:59 the result is today 06:00; at 06:10 it is
        // tomorrow 06:00.
        if (cal.get(Calendar.HOUR_OF_DAY) >= hours) {
            cal.add(Calendar.DATE, 1);
        }
        // The hour is set only after the comparison above, which needs the current hour; minutes,
        // seconds and milliseconds were already zeroed.
        cal.set(Calendar.HOUR_OF_DAY, hours);
        return cal.getTimeInMillis();
    }
}

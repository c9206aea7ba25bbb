package cz.brirarex.redalc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.DatabaseHelper;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DailyConsumationDataSource;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.TargetAmountDataSource;
import cz.brirarex.redalc.scheduling.TaskScheduler;
import cz.brirarex.redalc.util.DateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Job 14: the alarms TaskScheduler sets, and the services their pending intents start.
 */
public class BackgroundTasksTest extends AppTestCase {

	private final Date today = new Date();

	private TargetAmountDataSource days;

	@Before
	public void noon() {
		// Before every alarm hour but the 06:00 one.
		atLocalTime(12, 0);
		days = DataSourceFactory.getDataSource(TargetAmountDataSource.class, context());
	}

	@Test
	public void alarmsFromDashboardAndBootRunTheirServices() throws Exception {
		// A 5-week plan without start amounts: Mondays are risk days, a report in 14 days, the WHO
		// test in 28. The week before the test 4 beers a day
		// (40 g, medium risk for a man); the test day itself, which does not count, 10 drinks.
		days.prepareDays(context(), 20, 35, true);
		Date whoDay = DateHelper.plusDays(28, today);
		for (int i = 1; i <= 7; i++) {
			days.saveAmount(DateHelper.formatDate(DateHelper.plusDays(-i, whoDay)), 0, 0, 4, 0);
		}
		days.saveAmount(DateHelper.formatDate(whoDay), 0, 0, 0, 10);
		Date yesterday = DateHelper.plusDays(-1, today);
		days.saveAmount(DateHelper.formatDate(yesterday), 0, 1, 0, 0);
		DataSourceFactory.getDataSource(DailyConsumationDataSource.class, context())
				.saveDoctorAppointment(DateHelper.withHours(DateHelper.plusDays(3, today), 10));
		// The next Monday after today.
		int toMonday = (Calendar.MONDAY + 6 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) % 7 + 1;

		launchApp();
		// The appointment's reminder two days ahead of it.
		String expected = "CloseDayService=" + at(1, TaskScheduler.CLOSE_DAY_HOURS)
				+ " ComputeWhoTestResultService=" + at(28, TaskScheduler.WHOTEST_HOURS)
				+ " DoctorAppointmentNotificationService=" + at(1, 10)
				+ " NoDataFilledService=" + at(0, TaskScheduler.NO_DATA_FILLED_HOURS)
				+ " RiskDayNotificationService=" + at(toMonday, TaskScheduler.RISK_DAY_HOURS)
				+ " SendDoctorReportService=" + at(14, TaskScheduler.DOCTOR_REPORT_HOURS) + " ";
		assertEquals(expected, times());

		// After a reboot the receiver sets the same alarms.
		Map<String, ScheduledAlarm> alarms = alarms();
		for (ScheduledAlarm alarm : alarms.values()) {
			alarmManager().cancel(alarm.operation);
		}
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(expected, times());

		fire(alarms.get("CloseDayService"));
		assertTrue(DataSourceFactory.getDataSource(DailyConsumationDataSource.class, context()).getDayFlags(yesterday).isClosed());
		fire(alarms.get("SendDoctorReportService"));
		fire(alarms.get("ComputeWhoTestResultService"));
		assertEquals(3, whoStatus(whoDay));
		fire(alarms.get("NoDataFilledService"));
		// The chained services set their next alarm again.
		alarmManager().cancel(alarms.get("RiskDayNotificationService").operation);
		alarmManager().cancel(alarms.get("DoctorAppointmentNotificationService").operation);
		fire(alarms.get("RiskDayNotificationService"));
		fire(alarms.get("DoctorAppointmentNotificationService"));
		assertEquals(expected, times());

		String texts = texts(R.string.notification_report_sent, R.string.notification_who_test_computed_text,
				R.string.notification_no_data_filled_text, R.string.notification_risk_day_text,
				R.string.notification_doctor_appointment_in_two_days_text);
		assertEquals(texts, notificationTexts().toString());
		assertEquals(texts, messageTexts().toString());
		// Three of them open the calendar; a tap on each still opens its screen.
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			notification.contentIntent.send();
		}
	}

	@Test
	public void tooCloseAppointmentIsSkippedAndPushOffSavesOnlyTheMessage() throws Exception {
		// Today's appointment at 13:30 is too close for a reminder; it must not hide tomorrow's.
		DailyConsumationDataSource appointments = DataSourceFactory.getDataSource(DailyConsumationDataSource.class, context());
		Calendar soon = Calendar.getInstance();
		soon.set(Calendar.HOUR_OF_DAY, 13);
		soon.set(Calendar.MINUTE, 30);
		appointments.saveDoctorAppointment(soon.getTime());
		appointments.saveDoctorAppointment(DateHelper.withHours(DateHelper.plusDays(1, today), 10));
		TaskScheduler.scheduleAlarms(context());
		ScheduledAlarm reminder = alarms().get("DoctorAppointmentNotificationService");
		assertEquals(at(1, 8).getTime(), reminder.triggerAtTime);

		// With notifications off only the message is saved; something logged today: no reminder.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("cfg_push", false).commit();
		fire(reminder);
		days.saveAmount(DateHelper.formatDate(today), 0, 0, 1, 0);
		run(new Intent(context(), NoDataFilledService.class));
		assertEquals("[]", notificationTexts().toString());
		assertEquals(texts(R.string.notification_doctor_appointment_in_two_hours_text), messageTexts().toString());
	}

	private Date at(int daysAhead, int hours) {
		return DateHelper.withHours(DateHelper.plusDays(daysAhead, today), hours);
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The scheduled alarms by the simple name of the service they start.
	 */
	private Map<String, ScheduledAlarm> alarms() {
		Map<String, ScheduledAlarm> alarms = new TreeMap<>();
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", ""), alarm);
		}
		return alarms;
	}

	private String times() {
		StringBuilder times = new StringBuilder();
		for (Map.Entry<String, ScheduledAlarm> alarm : alarms().entrySet()) {
			times.append(alarm.getKey()).append('=').append(new Date(alarm.getValue().triggerAtTime)).append(' ');
		}
		return times.toString();
	}

	private void fire(ScheduledAlarm alarm) throws Exception {
		run(shadowOf(alarm.operation).getSavedIntent());
	}

	/**
	 * Creates the service the intent names and hands it the intent, as Android does.
	 */
	private void run(Intent intent) throws Exception {
		Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
		IntentService service = Robolectric.buildService(type, intent).create().get();
		Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, intent);
		settle();
	}

	private long whoStatus(Date day) {
		DatabaseHelper helper = new DatabaseHelper(context());
		long status = DatabaseUtils.longForQuery(helper.getReadableDatabase(), "select compute_who_test_status from day where date = ?",
				new String[] { DateHelper.formatDate(day) });
		helper.close();
		return status;
	}

	private String texts(int... ids) {
		Set<String> texts = new TreeSet<>();
		for (int id : ids) {
			texts.add(context().getString(id));
		}
		return texts.toString();
	}
}

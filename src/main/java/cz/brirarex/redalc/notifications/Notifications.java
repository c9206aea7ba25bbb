package cz.brirarex.redalc.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.activities.CalendarActivity;
import cz.brirarex.redalc.activities.MainActivity;
import cz.brirarex.redalc.activities.MessagesActivity;
import cz.brirarex.redalc.activities.PersonalDataActivity;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MessagesDataSource;

/**
 * Contains methods for simplifying working with notifications.
 *
 */
public class Notifications {

	/** ID of notification that the report for doctor has been sent. */
	private static final int DOCTOR_REPORT_SEND = 1;

	/** ID of notification that the WHO test has been computed. */
	private static final int WHO_TEST_COMPUTED_ID = 2;

	/** ID of notification that the day is risky */
	private static final int RISK_DAY_ID = 3;

	/** ID of notification that the doctor's email couldn't be validated because of network error */
	private static final int DOCTOR_EMAIL_IOERROR = 4;

	/** ID of notification that the doctor's email is invalid */
	private static final int DOCTOR_EMAIL_INVALID = 5;

	/** Displayed to the user when no data has been filled yet */
	private static final int NO_DATA_FILLED = 6;

	/** Displayed to the user as notification about appointment to doctor. */
	private static final int DOCTOR_APPOINTMENT = 7;

	/** Displayed to the user when he gets custom message from his doctor */
	private static final int DOCTOR_MESSAGE = 8;

	/** Displayed to the user when play services are not available */
	private static final int PLAY_SERVICES_UNAVAILABLE = 9;

	/**
	 * Lock for initializing of {@link #messagesDataSource}.
	 */
	private static final Object messagesDataSourceLock = new Object();

	/** Data source for storing text messages from doctor */
	private static volatile MessagesDataSource messagesDataSource = null;

	/**
	 * Gets data source for saving text messages from doctor.
	 *
	 * @param ctx Context which can be used by data source if it is not created yet.
	 * @return The data source.
	 */
	private static MessagesDataSource getMessagesDataSource(Context ctx) {
		// Double-checked initialization: the first check skips locking once set, the second inside
		// the lock stops two threads from both creating a data source. The field is volatile, so the
		// unlocked read sees only a fully created data source.
		if (messagesDataSource == null) {
			synchronized (messagesDataSourceLock) {
				if (messagesDataSource == null) {
					messagesDataSource = DataSourceFactory.getDataSource(MessagesDataSource.class, ctx);
				}
			}
		}

		return messagesDataSource;
	}

	/**
	 * Gets notification manager instance for given context.
	 *
	 * @param ctx Context.
	 * @return Notification manager instance for given context.
	 */
	private static NotificationManager getNotificationManager(Context ctx) {
		return (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Checks whether notifications should be displayed.
	 *
	 * @param ctx Context.
	 * @return True if notifications should be displayed, false otherwise.
	 */
	private static boolean sendNotifications(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Notifications are on unless the user turned off "cfg_push"; messages are still saved
		// either way.
		return prefs.getBoolean("cfg_push", true);
	}

	/**
	 * Shows notification that user has sent daily report to doctor.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showSendDoctorReportNotification(Context ctx) {
		Resources res = ctx.getResources();
		showNotificationAndSaveMessage(ctx, res.getString(R.string.notification_report_sent_title), res.getString(R.string.notification_report_sent), DOCTOR_REPORT_SEND, MainActivity.class);
	}

	/**
	 * Hides doctor's report notifications.
	 *
	 * @param ctx Context in which is the notification displayed.
	 */
	public static void hideDoctorReportNotification(Context ctx) {
		getNotificationManager(ctx).cancel(DOCTOR_REPORT_SEND);
	}

	/**
	 * Shows notification that user has just computed the WHO formula.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showWhoTestComputed(Context ctx) {
		Resources res = ctx.getResources();
		showNotificationAndSaveMessage(ctx, res.getString(R.string.notification_who_test_computed_title), res.getString(R.string.notification_who_test_computed_text), WHO_TEST_COMPUTED_ID, CalendarActivity.class);
	}

	/**
	 * Shows notification that user has just been informed about risky day.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showRiskDayNotification(Context ctx) {
		Resources res = ctx.getResources();
		showNotificationAndSaveMessage(ctx, res.getString(R.string.notification_risk_day_title), res.getString(R.string.notification_risk_day_text), RISK_DAY_ID, CalendarActivity.class);
	}

	/**
	 * Shows notification that doctor's email could not be validated by server
	 * because we couldn't connect to server.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showDoctorEmailValidationFailedNoInternet(Context ctx) {
		Resources res = ctx.getResources();
		showNotificationAndSaveMessage(ctx, res.getString(R.string.notification_doctor_email_validation_failed), res.getString(R.string.notification_doctor_email_validation_networkerror), DOCTOR_EMAIL_IOERROR, PersonalDataActivity.class);
	}

	/**
	 * Shows notification that doctor's email is invalid.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showDoctorEmailValidationFailedInvalidEmail(Context ctx) {
		Resources res = ctx.getResources();
		showNotificationAndSaveMessage(ctx, res.getString(R.string.notification_doctor_email_validation_failed), res.getString(R.string.notification_doctor_email_validation_invalid), DOCTOR_EMAIL_INVALID, PersonalDataActivity.class);
	}

	/**
	 * Shows notification that no data has been filled yet.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showNoDataFilledYet(Context ctx) {
		Resources res = ctx.getResources();
		showNotificationAndSaveMessage(ctx, res.getString(R.string.notification_no_data_filled_title), res.getString(R.string.notification_no_data_filled_text), NO_DATA_FILLED, MainActivity.class);
	}

	/**
	 * Shows notification that user has doctor appointment in two days.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showDoctorAppointmentInTwoDays(Context ctx) {
		showDoctorAppointment(ctx, R.string.notification_doctor_appointment_in_two_days_text);
	}

	/**
	 * Shows notification that user has doctor appointment in two hours.
	 *
	 * @param ctx Context in which we should show the notification.
	 */
	public static void showDoctorAppointmentInTwoHours(Context ctx) {
		showDoctorAppointment(ctx, R.string.notification_doctor_appointment_in_two_hours_text);
	}

	/**
	 * Shows notification that user has doctor appointment at some date.
	 *
	 * @param ctx Context in which we should show the notification.
	 * @param textId Resource id of message that will be used in notification.
	 */
	private static void showDoctorAppointment(Context ctx, int textId) {
		Resources res = ctx.getResources();
		showNotificationAndSaveMessage(ctx, res.getString(R.string.notification_doctor_appointment_title), res.getString(textId), DOCTOR_APPOINTMENT, CalendarActivity.class);
	}

	/**
	 * Shows notification and saves the message to local storage.
	 *
	 * @param ctx Context.
	 * @param title Title of notification.
	 * @param message Text of notification (and message in messages activity)
	 * @param notificationId ID of notification to display.
	 * @param targetViewClass Class of activity that will be displayed when user clicks on the notification.
	 */
	private static void showNotificationAndSaveMessage(Context ctx, String title, String message, int notificationId, Class<?> targetViewClass) {
		// show notification
		if (sendNotifications(ctx)) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setSmallIcon(R.drawable.notification);
			builder.setAutoCancel(true);
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			// creates the intent that will be started when user clicks on notification
			// in menu bar
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
			// MainActivity always sits at the bottom of the back stack, so pressing back from the
			// target screen returns to the main menu.
			stackBuilder.addNextIntent(new Intent(ctx, MainActivity.class));

			// from every notification the back button leads to main menu
			if (!targetViewClass.equals(MainActivity.class)) stackBuilder.addNextIntent(new Intent(ctx, targetViewClass));
			// FLAG_UPDATE_CURRENT with request code 0 updates any earlier pending intent for the same
			// target, so an older notification's tap uses the newest target stack.
			builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

			// autoCancel removes the notification once the user taps it.
			getNotificationManager(ctx).notify(notificationId, builder.build());
		}

		// and save the message to local storage
		getMessagesDataSource(ctx).saveTextMessage(message);
	}

	/**
	 * Shows {@link #DOCTOR_MESSAGE} notification and saves it's text to local
	 * data source.
	 *
	 * @param ctx Context in which the notification will be displayed.
	 * @param message Text of message to save to local storage.
	 */
	public static void showDoctorPushMessage(Context ctx, String message) {
		showNotificationAndSaveMessage(ctx, ctx.getResources().getString(R.string.notification_doctor_message), message, DOCTOR_MESSAGE, MessagesActivity.class);
	}

	/**
	 * Shows notification that Play services are unavailable, but there is recovery (required update/enable action).
	 *
	 * @param ctx Context.
	 * @param pendingIntent Intent that will be sent so that screen allowing
	 * user to resolve this error is displayed (when user clicks on notification).
	 */
	public static void showPlayServicesNotAvailableRecoverable(Context ctx, PendingIntent pendingIntent) {
		Resources res = ctx.getResources();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setContentTitle(res.getString(R.string.notification_play_services_error_title));
		builder.setContentText(res.getString(R.string.notification_play_services_recoverable_error_message));
		builder.setSmallIcon(R.drawable.notification);
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// Tapping opens the Play services resolution screen instead of an app activity, and this
		// message is not saved to local storage, unlike the fatal variant.
		builder.setContentIntent(pendingIntent);

		getNotificationManager(ctx).notify(PLAY_SERVICES_UNAVAILABLE, builder.build());
	}

	/**
	 * Shows notification that Play services are unavailable and there is no recovery possible at all (app will
	 * not receive push messages from doctor).
	 *
	 * @param ctx Context.
	 */
	public static void showPlayServicesNotAvailableFatal(Context ctx) {
		Resources res = ctx.getResources();
		// Shares the PLAY_SERVICES_UNAVAILABLE ID with the recoverable variant, so either one
		// replaces the other.
		showNotificationAndSaveMessage(ctx,
				res.getString(R.string.notification_play_services_error_title),
				res.getString(R.string.notification_play_services_fatal_error_message),
				PLAY_SERVICES_UNAVAILABLE,
				MessagesActivity.class
		);
	}
}

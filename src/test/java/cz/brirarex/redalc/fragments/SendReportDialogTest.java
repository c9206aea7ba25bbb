/*
 * Tests the report dialog that the dashboard shows on a report day. Each test starts a
 * DoctorBackend on the port of cfg_services_url and stores the doctor's e-mail in preferences. It
 * logs days through SendDoctorReportDataSource, marks a day with send_report_day_status 1, opens
 * the app and presses the dialog's buttons. The outcome is read straight from SQLite: 3 after a
 * sent report, 2 after Don't send or a report with too few days, and 1 still after a refused one.
 */
package cz.brirarex.redalc.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.DatabaseHelper;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.activities.MainActivity;
import cz.brirarex.redalc.backend.shared.dto.DailyReport;
import cz.brirarex.redalc.backend.shared.dto.Doctor;
import cz.brirarex.redalc.backend.shared.dto.Patient;
import cz.brirarex.redalc.backend.shared.dto.PatientRegistration;
import cz.brirarex.redalc.backend.shared.dto.Report;
import cz.brirarex.redalc.backend.stub.DoctorBackend;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.SendDoctorReportDataSource;
import cz.brirarex.redalc.notifications.GcmNotificationReceiver;
import cz.brirarex.redalc.util.DateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Job 13: the dashboard offers the report to the doctor from 11:00 once a report day has come,
 * and Send posts it to the doctor's backend (the stand-in).
 */
public class SendReportDialogTest extends AppTestCase {

	/**
	 * The backend accepts this doctor, and it is also the e-mail stored under cfg_doctor_email.
	 */
	private static final String DOCTOR = "known@doctor.cz";

	/**
	 * Taken once per test instance, so the logged days, the marked report day and the status
	 * queries all use the same date.
	 */
	private final Date today = new Date();

	private DoctorBackend backend;

	private SendDoctorReportDataSource days;

	@Before
	public void afternoonWithBackend() throws Exception {
		// When the dashboard offers the report.
		atLocalTime(14, 0);
		// The app builds its requests from cfg_services_url, so the backend listens on that URL's
		// port.
		backend = new DoctorBackend(URI.create(context().getString(R.string.cfg_services_url)).getPort(), Arrays.asList(DOCTOR));
		backend.start();
		// commit writes synchronously, so the e-mail is in place before the app is launched.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("cfg_doctor_email", DOCTOR).commit();
		days = DataSourceFactory.getDataSource(SendDoctorReportDataSource.class, context());
	}

	@After
	public void restore() {
		// Runs even when a test fails, so the port is free for the next test.
		backend.stop();
	}

	@Test
	public void sendPostsTheReportMarksTheDaySentAndCloses() throws Exception {
		// A registration on the backend is needed for the report to be accepted; the last test
		// skips it and gets a refusal.
		GcmNotificationReceiver.updateServerRegistration(context(),
				new PatientRegistration(new Patient("Eva", "Nova", null, Patient.Gendre.FEMALE), new Doctor(DOCTOR)));
		// Six logged days in the last 14 (1..6 beers) and today's report day.
		log(0, 5);
		days.setReportStatusForDay(DateHelper.formatDate(today), 1);

		AlertDialog dialog = offeredReport();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the asynchronous send finish before the dialog and the stored status are checked.
		settle();

		assertFalse(dialog.isShowing());
		assertEquals(3, status(today));
		Report report = backend.getReports().get(0);
		List<Integer> amounts = new ArrayList<>();
		for (DailyReport day : report.getDailyReports()) {
			amounts.add(day.getDayAmount());
		}
		// Sorted because the test does not rely on the order of the daily reports.
		Collections.sort(amounts);
		assertEquals(Arrays.asList(10, 20, 30, 40, 50, 60), amounts);

		// Back while yesterday's report is on its way: it is still sent and marked.
		log(6, 6);
		Date yesterday = DateHelper.plusDays(-1, today);
		days.setReportStatusForDay(DateHelper.formatDate(yesterday), 1);
		dialog = offeredReport();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Back is pressed after Send has started; the report must still arrive and the day must
		// still be marked.
		dialog.onBackPressed();
		settle();
		assertEquals(2, backend.getReports().size());
		assertEquals(3, status(yesterday));
	}

	@Test
	public void dontSendAfterARotationMarksTheOfferedDayAsTooShort() {
		// Only today is logged, which is too little data for a report.
		log(0, 0);
		days.setReportStatusForDay(DateHelper.formatDate(today), 1);
		// Built through an ActivityController and not through launchApp, so the activity can be
		// recreated like on a rotation.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// With one logged day the positive button shows the error and leaves the dialog open, and
		// that dialog is what the system restores.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// recreate destroys and rebuilds the activity the way a configuration change does.
		main.recreate();
		// The dialog the system restored, before the dashboard offers the report again.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, status(today));
	}

	@Test
	public void tooFewDaysAndARefusedReportShowTheirTexts() throws Exception {
		// Three logged days: today and the two before it.
		log(0, 2);
		days.setReportStatusForDay(DateHelper.formatDate(today), 1);
		AlertDialog dialog = offeredReport();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(context().getString(R.string.notification_report_send_dialog_error_notenoughdata), errorText(dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, status(today));

		// Yesterday's report with six days, but the patient never registered: the server refuses it.
		Date yesterday = DateHelper.plusDays(-1, today);
		// Together with the days 1 and 2 back logged above, this gives yesterday's window the six
		// days 1 to 6 back.
		log(3, 6);
		days.setReportStatusForDay(DateHelper.formatDate(yesterday), 1);
		dialog = offeredReport();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// After a refusal the dialog stays open so the user can retry, and the day stays at status
		// 1.
		assertTrue(dialog.isShowing());
		assertEquals(context().getString(R.string.notification_report_send_dialog_error_message), errorText(dialog));
		assertTrue(backend.getReports().isEmpty());
		assertEquals(1, status(yesterday));
	}

	/**
	 * Logs i + 1 beers on the day i days back, for each i in the range.
	 */
	private void log(int fromDaysBack, int toDaysBack) {
		// Both ends of the range are included, so log(0, 0) logs one day.
		for (int i = fromDaysBack; i <= toDaysBack; i++) {
			days.saveAmount(DateHelper.formatDate(DateHelper.plusDays(-i, today)), 0, 0, i + 1, 0);
		}
	}

	private AlertDialog offeredReport() throws Exception {
		launchApp();
		// This is the most recent dialog shown, so it depends on launchApp having shown the report
		// offer last.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String errorText(AlertDialog dialog) {
		// The error area must be visible before its text means anything.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.report_dialog_error).getVisibility());
		return ((TextView) dialog.findViewById(R.id.report_dialog_error_text)).getText().toString();
	}

	private long status(Date day) {
		// A new helper is opened for each query and closed in finally, so no handle stays open
		// between checks.
		DatabaseHelper helper = new DatabaseHelper(context());
		try {
			// longForQuery throws SQLiteDoneException when no row has that date.
			return DatabaseUtils.longForQuery(helper.getReadableDatabase(),
					"select send_report_day_status from day where date = ?", new String[] { DateHelper.formatDate(day) });
		} finally {
			helper.close();
		}
	}
}

/*
 * Changes the doctor's e-mail through the two screens that offer it, Settings and the
 * personal-data form, and captures the service intent each one starts. It then runs
 * ValidateDoctorEmailService by hand against a DoctorBackend on the port of cfg_services_url. On
 * success the preferences hold cfg_doctor_email_valid and a cfg_user_id the backend knows. On
 * failure the e-mail and the user id are removed, and the error text appears both as a
 * notification and as a saved message.
 */
package cz.brirarex.redalc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.activities.PreferencesActivity;
import cz.brirarex.redalc.backend.shared.dto.PatientRegistration;
import cz.brirarex.redalc.backend.stub.DoctorBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.util.Arrays;

/**
 * Job 12: a change of the doctor's e-mail in Settings or in the personal-data form registers the
 * patient with the doctor's backend (the stand-in, on the port of cfg_services_url).
 */
public class ValidateDoctorEmailTest extends AppTestCase {

	/**
	 * Both doctors are on the backend's accepted list, so a switch from one to the other is valid.
	 */
	private static final String DOCTOR = "known@doctor.cz";

	private static final String OTHER_DOCTOR = "other@doctor.cz";

	private DoctorBackend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new DoctorBackend(URI.create(context().getString(R.string.cfg_services_url)).getPort(), Arrays.asList(DOCTOR, OTHER_DOCTOR));
		backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void settingsAndPersonalDataFormRegisterWithKnownDoctors() throws Exception {
		validate(changeInSettings(DOCTOR));
		// The first name is null because the Settings path sends no personal data.
		int id = assertRegistered(DOCTOR, null);

		// A registered patient's new doctor updates the registration the server gave.
		validate(changeInForm("Eva", OTHER_DOCTOR));
		// The same id shows that the existing registration was updated and no new one was created.
		assertEquals(id, assertRegistered(OTHER_DOCTOR, "Eva"));
	}

	@Test
	public void unknownDoctorAndNoServerAreReportedAndClearTheEmail() throws Exception {
		// This address is not on the backend's list, so validation reports it as invalid.
		validate(changeInForm("Eva", "stranger@doctor.cz"));
		assertFailed(R.string.notification_doctor_email_validation_invalid);

		// With the backend stopped the request cannot connect, so the network-error text is
		// expected instead.
		backend.stop();
		validate(changeInSettings(DOCTOR));
		assertFailed(R.string.notification_doctor_email_validation_networkerror);
	}

	private Intent changeInSettings(String email) throws Exception {
		PreferencesActivity settings = (PreferencesActivity) openFromDrawer(launchApp(), R.string.settings_button);
		// Clears the services started while the app opened, so the next started service is the one
		// this change triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// Tap the e-mail row, type into its dialog and press OK, as the user does.
		settings.getListView().performItemClick(null, 0, 0);
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditTextPreference) settings.findPreference("cfg_doctor_email")).getEditText().setText(email);
		// OK saves the typed text to the preference, and the save starts the validation service.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Returns null if no service was started, and validate then fails on it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private Intent changeInForm(String firstName, String email) throws Exception {
		Activity main = launchApp();
		// On a fresh install this button leads to the personal-data form.
		main.findViewById(R.id.header_start_reduction_button).performClick();
		Activity form = follow(main);
		((TextView) form.findViewById(R.id.personal_data_first_name)).setText(firstName);
		((TextView) form.findViewById(R.id.personal_data_last_name)).setText("Nova");
		((TextView) form.findViewById(R.id.personal_data_doctor_email)).setText(email);
		// Cleared just before Next, so services started while the form opened are not returned.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		form.findViewById(R.id.next_personal_data_button).performClick();
		// Next opens a confirmation dialog, and its positive button submits the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private void validate(Intent intent) {
		assertEquals(ValidateDoctorEmailService.class.getName(), intent.getComponent().getClassName());
		// The service is created and onHandleIntent is called directly on this thread. No worker
		// thread is involved, so the work is done when the call returns.
		ValidateDoctorEmailService service = Robolectric.buildService(ValidateDoctorEmailService.class, intent).create().get();
		service.onHandleIntent(intent);
		settle();
	}

	private int assertRegistered(String doctor, String firstName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
		assertTrue(prefs.getBoolean("cfg_doctor_email_valid", false));
		// The user id stored in preferences must be a key in the backend's registrations.
		PatientRegistration registration = backend.getRegistrations().get(prefs.getInt("cfg_user_id", -1));
		assertEquals(doctor, registration.getDoctor().getEmail());
		assertEquals(firstName, registration.getPatient().getFirstName());
		return registration.getId();
	}

	private void assertFailed(int text) {
		String expected = context().getString(text);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
		// contains returning false means the key was removed and not just set to an empty value.
		assertFalse(prefs.contains("cfg_doctor_email"));
		assertFalse(prefs.contains("cfg_user_id"));
		assertTrue(notificationTexts().contains(expected));
		assertTrue(messageTexts().contains(expected));
	}
}
